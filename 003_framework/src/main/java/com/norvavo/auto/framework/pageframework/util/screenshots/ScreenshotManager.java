/*
 * Base class that gives each screenshot manager a shared RunUtil instance, whose run id prefixes
 * the saved file names.
 */
package com.norvavo.auto.framework.pageframework.util.screenshots;

import com.norvavo.auto.framework.pageframework.util.drivers.RunUtil;

public class ScreenshotManager {

    //***** FIELDS *****//
    protected RunUtil runUtil = RunUtil.getInstance();

    //***** METHODS *****//
    public void storeScreenshotToAtom(String screenshotUrl, String description) {
    }
}
