/*
 * Sets and reads a slider as a level from 0 to 100, converting to each platform's format. iOS
 * takes a fraction and reports a value with one trailing character, and Android takes and reports
 * the plain number. Other platforms throw.
 */
package com.norvavo.auto.pageobjectmodel.elements;

import com.norvavo.auto.pageobjectmodel.base.BaseElement;
import com.norvavo.auto.pageobjectmodel.factory.LazyWebElement;
import com.norvavo.auto.util.driverManager.DriverManager;
import com.norvavo.auto.util.helper.EnvironmentHelper;

public class Slider extends BaseElement {

    public Slider(LazyWebElement element) {
        super(element);
    }

    public void setLevel(int level) {
        // Levels outside 0 to 100 are rejected before the driver is touched.
        if(level < 0 || level > 100){
            throw new IllegalArgumentException(String.format("Invalid Slider level [%d]. Level must be between 0 and 100.", level));
        }

        logger.info("Setting slider value to [" + Integer.toString(level) + "].");
        if (EnvironmentHelper.isiOS(DriverManager.getDriver())) {
            // iOS takes a fraction, so level 75 is sent as "0.75".
            element.sendKeys(Double.toString(level / 100.0));
        } else if (EnvironmentHelper.isAndroid(DriverManager.getDriver())) {
            element.sendKeys(Integer.toString(level));
        }
        else {
            throw new UnsupportedOperationException("Sliders are only supported on Android and iOS drivers.");
        }
    }

    public int getLevel() {
        if (EnvironmentHelper.isiOS(DriverManager.getDriver())) {
            String value = element.getAttribute("value");
            // Drops the last character of the iOS value before parsing, so "75%" gives 75.
            return Integer.parseInt(value.substring(0, value.length() - 1));
        } else if (EnvironmentHelper.isAndroid(DriverManager.getDriver())) {
            // Android text may hold a decimal, and the cast truncates it, so "42.9" gives 42.
            return (int)Double.parseDouble(element.getText());
        }
        else {
            throw new UnsupportedOperationException("Sliders are only supported on Android and iOS drivers.");
        }
    }
}
