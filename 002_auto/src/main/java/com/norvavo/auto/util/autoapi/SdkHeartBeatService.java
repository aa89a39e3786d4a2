package com.norvavo.auto.util.autoapi;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Tells the automation API at a fixed interval that the session's SDK is still alive. Runs on a
 * daemon thread, so it never keeps the JVM up; starting it again while it runs does nothing.
 */
public class SdkHeartBeatService {
    private static Logger logger = LogManager.getLogger(SdkHeartBeatService.class);
    private static final long INTERVAL_SECONDS = 30;
    private final Long sessionId;
    private final AutoApi autoApi;
    private ScheduledExecutorService executor;

    public SdkHeartBeatService(Long sessionId, AutoApi autoApi) {
        this.sessionId = sessionId;
        this.autoApi = autoApi;
    }

    /**
     * Synchronized with the null check, so a second start, from any thread, adds no second
     * schedule.
     */
    public synchronized void startAsync() {
        if (executor != null) {
            return;
        }
        executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "sdk-heartbeat-" + sessionId);
            thread.setDaemon(true);
            return thread;
        });
        // The first beat is sent at once, then every 30 seconds; a slow beat delays the next one
        // rather than overlapping it.
        executor.scheduleAtFixedRate(this::beat, 0, INTERVAL_SECONDS, TimeUnit.SECONDS);
    }

    private void beat() {
        try {
            if (!autoApi.sdkHeartbeat(sessionId).join().isSuccessful()) {
                logger.warn("Heartbeat for session {} was refused.", sessionId);
            }
        } catch (RuntimeException e) {
            logger.warn("Heartbeat for session {} failed: {}", sessionId, e.getMessage());
        }
    }
}
