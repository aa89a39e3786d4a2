/*
 * Maps three window-size tiers to "WIDTHxHEIGHT" strings, one for PC and one for Mac, set at
 * construction and read back by the getters.
 */
package com.norvavo.auto.framework.pageframework.util.drivers;

public enum BrowserDimensionsEnum {
    LARGE("1920x1080", "1920x1440"),
    MEDIUM("1386x768", "1376x1032"),
    /**
     * Both platforms use the same size here.
     */
    SMALL("1024x768", "1024x768");
    
    private String pcDimension = null;
    private String macDimension = null;
    
    
    private BrowserDimensionsEnum(String pcDim, String macDim) {
        this.pcDimension = pcDim;
        this.macDimension = macDim;
    }    
    
    
    public String getPCDimension() {
        return this.pcDimension;
    }
    
    
    public String getMacDimension() {
        return this.macDimension;
    }

}
