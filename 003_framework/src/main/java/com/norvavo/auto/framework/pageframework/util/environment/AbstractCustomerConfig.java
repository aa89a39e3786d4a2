/*
 * Holds customer and product identifiers as public static strings and declares one abstract setter
 * per identifier, leaving how each value gets set to subclasses.
 */
package com.norvavo.auto.framework.pageframework.util.environment;

import com.norvavo.auto.framework.pageframework.util.logger.LogController;

public abstract class AbstractCustomerConfig {

    private static LogController logger = new LogController(AbstractCustomerConfig.class);

    /**
     * These fields are static, so all subclasses and callers share a single copy of each value.
     * Each one stays null until something assigns it.
     */
    public static String buildId;
    public static String webProductId;
    public static String androidProductId;
    public static String iosProductId;
    public static String companyId;

    private static EnvironmentUtil env;


    static {
        env = EnvironmentUtil.getInstance();


    }

    public abstract void setWebProductId();

    public abstract void setAndroidProductId();

    public abstract void setIOSProductId();

    public abstract void setBuildId();

    public abstract void setCompanyId();


}
