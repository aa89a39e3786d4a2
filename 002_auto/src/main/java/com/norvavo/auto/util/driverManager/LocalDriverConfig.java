/*
 * Holds one local driver configuration read from JSON by Gson, which fills the private fields by
 * reflection; the getters only expose them, and absent keys leave fields null.
 */
package com.norvavo.auto.util.driverManager;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Class that represents the contents of a local driver configuration.
 */
@SuppressWarnings("unused")
public class LocalDriverConfig {
    @SerializedName("driver_type") private String driverType;
    @SerializedName("factory_key") private String factoryKey;

    /**
     * No SerializedName here, so Gson matches this field by its own name.
     */
    private String manufacturer;

    @SerializedName("caps") private Map<String, String> caps;

    public String getDriverType() {
        return driverType;
    }

    public String getFactoryKey() {
        return factoryKey;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public Map<String, String> getCaps() {
        return caps;
    }

}
