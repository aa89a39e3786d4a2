/*
 * Driver context that also builds a page object of type T through ComponentFactory, passing itself
 * and any extra arguments, and reports PAGE_OBJECT as its type.
 */
package com.norvavo.auto.integrations.context;

import com.norvavo.auto.data.enums.ContextType;
import com.norvavo.auto.pageobjectmodel.base.BaseComponent;
import com.norvavo.auto.pageobjectmodel.factory.ComponentFactory;
import com.norvavo.auto.util.WebDriverConfig;

import java.nio.file.Path;
import java.time.Duration;

import lombok.Getter;

import org.openqa.selenium.WebDriver;

@Getter
public final class PageObjectContext<T extends BaseComponent> extends DriverContext {
    private T pageObjectModel;

    public PageObjectContext(WebDriver driver, WebDriverConfig driverConfig, Duration timeout,
                             Duration pollingInterval, Path outputPath, Class<T> pageObjectClass, Object... args) {
        super(driver, driverConfig, timeout, pollingInterval, outputPath);
        // With a null class, no page object is built and pageObjectModel stays null.
        if (pageObjectClass != null) {
            // The cast to T is unchecked at runtime because of type erasure, so a wrong type shows
            // up only when the object is used.
            this.pageObjectModel = (T) ComponentFactory.create(pageObjectClass, this, args);
        }
    }

    @Override
    public ContextType getContextType() {
        return ContextType.PAGE_OBJECT;
    }
}
