package com.norvavo.auto.log4j2CustomAppenders;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the log lines written through the ServerSide appender until the test listener flushes them.
 */
public final class LogOutputSingleton {
    private static final LogOutputSingleton instance = new LogOutputSingleton();
    /**
     * Guarded by this object's lock. put and flush are the only methods that touch it.
     */
    private final List<String> lines = new ArrayList<>();

    private LogOutputSingleton() {
    }

    public static LogOutputSingleton getInstance() {
        return instance;
    }

    public synchronized void put(String line) {
        lines.add(line);
    }

    /**
     * @return the lines held so far, which are removed from the queue
     */
    public synchronized List<String> flush() {
        // The caller gets a copy it can use while new lines are queued. Copying and clearing
        // happen under the same lock, so no line is lost between them.
        List<String> flushed = new ArrayList<>(lines);
        lines.clear();
        return flushed;
    }
}
