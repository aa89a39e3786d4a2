/*
 * Polls a remote API every two seconds for one session's thread requests and turns on each thread
 * that has newly been assigned, through the shared context manager. Requests are keyed by
 * client-side session id. The constructor sorts the starting list into a granted set, for requests
 * with an assigned thread, and a pending set, for requests without one. Each run fetches the
 * current list and compares it with both sets. It enables ids that have become assigned, moves
 * them from pending to granted, and logs and moves back any assigned ids that are now unassigned.
 * As a Guava scheduled service it polls only after the service is started.
 */
package com.norvavo.auto.integrations.system;

import com.norvavo.auto.integrations.ContextManager;
import com.norvavo.auto.util.autoapi.AutoApi;
import com.norvavo.auto.util.autoapi.AutoApiClient;
import com.norvavo.auto.util.autoapi.ThreadRequestDto;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.AbstractScheduledService;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import retrofit2.Response;

public class ThreadMonitor extends AbstractScheduledService {
    private final long sessionId;
    /**
     * These are mutable sets built by Collectors.toSet. After construction only runOneIteration
     * changes them.
     */
    private final Set<String> grantedThreads, pendingThreads;
    private final AutoApi autoApi = AutoApiClient.getClient();
    private final ContextManager contextManager = ContextManager.getInstance();
    private static final Logger logger = LogManager.getLogger(ThreadMonitor.class);

    /**
     * Example: if request a has a thread and request b does not, granted is {a} and pending is
     * {b}. Ids that start out granted are never passed to enableThreads.
     */
    public ThreadMonitor(long sessionId, List<ThreadRequestDto> initialThreads) {
        this.sessionId = sessionId;
        grantedThreads = initialThreads.stream()
                .filter(tr -> Objects.nonNull(tr.getThreadAssigned()))
                .map(tr -> tr.getClientSideSessionId())
                .collect(Collectors.toSet());
        pendingThreads = initialThreads.stream()
                .filter(tr -> Objects.isNull(tr.getThreadAssigned()))
                .map(tr -> tr.getClientSideSessionId())
                .collect(Collectors.toSet());
    }

    protected void runOneIteration() {
        // Blocks this scheduler thread until the request completes; with a fixed-rate schedule, a
        // slow call delays later runs rather than overlapping them. A failed request is logged and
        // polled again next iteration, so the service keeps running.
        Response<List<ThreadRequestDto>> response;
        try {
            response = autoApi.getThreadRequests(sessionId).join();
        } catch (CompletionException e) {
            logger.warn("Caught error in thread monitor: " + e.getMessage());
            return;
        }
        if (!response.isSuccessful()) {
            logger.warn("Caught error in thread monitor: " + response.errorBody());
            return;
        }
        List<ThreadRequestDto> threadRequests = response.body();

        // Copied so later updates to grantedThreads don't empty the set
        Set<String> newThreads = Sets.difference(
                threadRequests.stream().filter(tr -> Objects.nonNull(tr.getThreadAssigned()))
                        .map(tr -> tr.getClientSideSessionId()).collect(Collectors.toSet()),
                grantedThreads
        ).immutableCopy();

        // These are ids that are unassigned now but were not already pending, for instance a
        // thread taken back after it was granted.
        Set<String> removedThreads = Sets.difference(
                threadRequests.stream().filter(tr -> Objects.isNull(tr.getThreadAssigned()))
                        .map(tr -> tr.getClientSideSessionId()).collect(Collectors.toSet()),
                pendingThreads
        );

        // Such ids are only logged; no thread is disabled for them.
        if(removedThreads.size() > 0) logger.warn("Scheduler removed " + removedThreads.size() + ", but I con't do that yet!");

        // This call runs even when newThreads is empty, and the sets are updated only after it
        // returns.
        contextManager.enableThreads(newThreads);

        // Trace: granted {a}, pending {b}, and a poll where both are assigned give newThreads {b},
        // so b is enabled, granted becomes {a, b} and pending becomes empty.
        grantedThreads.addAll(newThreads);
        grantedThreads.removeAll(removedThreads);
        pendingThreads.addAll(removedThreads);
        pendingThreads.removeAll(newThreads);
    }

    protected Scheduler scheduler() {
        // The first run starts as soon as the service starts (zero delay), and then one run begins
        // every two seconds.
        return Scheduler.newFixedRateSchedule(0, 2, TimeUnit.SECONDS);
    }
}
