/*
 * Local driver settings read by Gson from snake_case JSON keys, with Lombok generating getters and
 * setters that return this.
 */
package com.norvavo.auto.util;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
class LocalDriverConfig {
    @SerializedName("driver_type")
    private String driverType;

    @SerializedName("factory_key")
    private String factoryKey;

    /**
     * Gson reads this field from the JSON key "manufacturer".
     */
    private String manufacturer;

    @SerializedName("caps")
    private Map<String, String> caps;
}
