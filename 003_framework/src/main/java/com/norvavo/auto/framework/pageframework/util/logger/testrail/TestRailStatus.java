/*
 * Maps TestRail result status ids 1 to 5 to named constants in both directions: getValue gives the
 * id written into result bodies, and fromInt turns an id back into a constant.
 */
package com.norvavo.auto.framework.pageframework.util.logger.testrail;

public enum TestRailStatus
{
    PASSED(1),
    BLOCKED(2),
    UNTESTED(3),
    RETEST(4),
    FAILED(5);

    private int status;

    TestRailStatus(int value)
    {
        this.status = value;
    }

    /**
     * Any id outside 1 to 5 throws a RuntimeException; for example, fromInt(6) throws while
     * fromInt(5) returns FAILED.
     */
    public static TestRailStatus fromInt(int statusInt)
    {
        switch (statusInt)
        {
            case 1:
                return TestRailStatus.PASSED;

            case 2:
                return TestRailStatus.BLOCKED;

            case 3:
                return TestRailStatus.UNTESTED;

            case 4:
                return TestRailStatus.RETEST;

            case 5:
                return TestRailStatus.FAILED;

            default:
                throw new RuntimeException("Invalid TestRail status code: " + statusInt);
        }
    }

    public int getValue()
    {
        return status;
    }
}
