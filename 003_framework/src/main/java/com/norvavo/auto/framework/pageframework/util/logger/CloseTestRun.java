package com.norvavo.auto.framework.pageframework.util.logger;

/**
 * Command-line entry point that logs the closing result of a test run, passing the first two arguments on to
 * {@link AtomLogger#logClosingRunResult}.
 */
public class CloseTestRun {
    public static void main(String[] args){
        AtomLogger logger_ = new AtomLogger();
        // Needs at least two arguments; with fewer, args[1] throws ArrayIndexOutOfBoundsException
        // before anything is logged.
        logger_.logClosingRunResult(args[0], args[1]);
    }
}
