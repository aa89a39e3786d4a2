package com.norvavo.auto.pageobjectmodel.factory;

import com.norvavo.auto.pageobjectmodel.annotation.Locate;
import com.norvavo.auto.pageobjectmodel.base.LocatedBy;
import com.norvavo.auto.pageobjectmodel.by.ByExtended;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.openqa.selenium.By;

/**
 * The Bys an element is looked up with, in the order they are tried. A locator built from a
 * {@link Locate} keeps its strings, so it can be formatted with arguments later.
 */
public class Locator {
    /**
     * values and strategies are parallel lists: the string at index i is turned into a By by the
     * strategy at the same index, so both must always grow together.
     */
    private final List<String> values = new ArrayList<>();
    private final List<Function<String, By>> strategies = new ArrayList<>();

    public Locator(By by) {
        // A null string marks a locator built from a By; it keeps the lists aligned, and format
        // leaves it unformatted.
        values.add(null);
        strategies.add(ignored -> by);
    }

    public Locator(Locate locate) {
        // The order of these calls is the order the Bys are tried.
        add(locate.id(), By::id);
        add(locate.css(), By::cssSelector);
        add(locate.xpath(), By::xpath);
        add(locate.name(), By::name);
        add(locate.className(), By::className);
        add(locate.tagName(), By::tagName);
        add(locate.linkText(), By::linkText);
        add(locate.jQuery(), ByExtended::JQuery);
        add(locate.accessibilityId(), ByExtended::AccessibilityId);
        add(locate.androidUIAutomator(), LocatedBy::androidUIAutomator);
        add(locate.iOSNsPredicate(), LocatedBy::iOSNsPredicate);
        add(locate.iOSClassChain(), ByExtended::IOSClassChain);
    }

    private Locator() {
    }

    private void add(String value, Function<String, By> strategy) {
        // An empty annotation attribute means that strategy is not used.
        if (!value.isEmpty()) {
            values.add(value);
            strategies.add(strategy);
        }
    }

    public List<By> getBys() {
        List<By> bys = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            bys.add(strategies.get(i).apply(values.get(i)));
        }
        return Collections.unmodifiableList(bys);
    }

    /**
     * Returns a copy whose strings are formatted with the arguments; a locator made from a By has
     * no string and is kept as it is.
     */
    public Locator format(Object... formatArgs) {
        Locator formatted = new Locator();
        for (int i = 0; i < values.size(); i++) {
            String value = values.get(i);
            // For example, "//div[@id='%s']" formatted with "main" gives "//div[@id='main']".
            formatted.values.add(value == null ? null : String.format(value, formatArgs));
            formatted.strategies.add(strategies.get(i));
        }
        return formatted;
    }

    @Override
    public String toString() {
        return getBys().stream().map(By::toString).collect(Collectors.joining(", ", "[", "]"));
    }
}
