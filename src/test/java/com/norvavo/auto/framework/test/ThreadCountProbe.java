package com.norvavo.auto.framework.test;

import org.testng.annotations.Test;

/**
 * A suite's only class, for HandlersTest to see what ParallelBeforeSuite makes of the suite.
 */
public class ThreadCountProbe extends ParallelBeforeSuite {

    /**
     * Empty: only what the run makes of the suite is checked.
     */
    @Test
    public void runs() {
    }
}
