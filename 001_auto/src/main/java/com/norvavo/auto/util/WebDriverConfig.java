/*
 * Holds the settings for one WebDriver session. Gson fills the driver type, factory key and
 * capabilities from JSON by their serialized names, and code sets the other fields. Lombok
 * generates getters and setters, and the setters return this so calls can be chained.
 */
package com.norvavo.auto.util;

import com.norvavo.auto.data.enums.DriverType;
import com.norvavo.auto.data.enums.RunType;
import com.google.gson.annotations.SerializedName;

import java.net.URL;
import java.util.Locale;
import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

import org.openqa.selenium.MutableCapabilities;

@Data
@Accessors(chain = true)
public class WebDriverConfig {
    @SerializedName("driver_type")
    private String driverTypeString;

    @SerializedName("factory_key")
    private String factoryKey;

    @SerializedName("caps")
    private Map<String, Object> caps;

    private String osName;
    private RunType runType;
    private String clientSessionId;
    private URL url;
    private boolean enabled = true;

    public DriverType getDriverType() {
        // Example: "chrome" becomes CHROME. A string with no matching constant makes valueOf
        // throw, and a null string fails on toUpperCase.
        return DriverType.valueOf(driverTypeString.toUpperCase(Locale.ENGLISH));
    }

    public MutableCapabilities getDesiredCapabilities(){
        // The cleaning step works on the stored caps map itself before wrapping it, so each call
        // touches the same map.
        new CustomCapsDeserializer().removeIntLikeDoublesFromCaps(caps);
        return new MutableCapabilities(caps);
    }
}
