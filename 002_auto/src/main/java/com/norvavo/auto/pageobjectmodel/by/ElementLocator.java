package com.norvavo.auto.pageobjectmodel.by;

import com.norvavo.auto.util.driverManager.DriverManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchElementException;

/**
 * Stores locators for an element
 */
public class ElementLocator {
    /**
     * Used only to report a value request on an empty locator set.
     */
    private static Logger logger = LogManager.getLogger(ElementLocator.class);

    private List<By> locators = new ArrayList<By>();
    private String description;
    private By[] byLocatorArray;
    private int index;

    /**
     * The list is a copy but byLocatorArray keeps the caller's array, so later changes to that
     * array show in getAllLocators and getLocatorValue, not in the list-based methods.
     */
    public ElementLocator(By[] byLocators, String description, int index) {
        locators.addAll(Arrays.asList(byLocators));
        this.description = description;
        this.byLocatorArray = byLocators;
        this.index = index;
    }

    public ElementLocator(By byLocator, String description, int index) {
        this(new By[]{byLocator}, description, index);
    }

    public ElementLocator(By[] byLocators, String description) {
        this(byLocators, description, 0);
    }

    public ElementLocator(By byLocator, String description) {
        this(byLocator, description, 0);
    }

    /**
     * Fetches default locator for an Element
     *
     * @return {@link By} default locator
     */
    public By getDefaultLocator() {
        // Fails loudly rather than returning null, so callers always get a usable locator or an
        // error naming the element.
        if (locators.size() == 0) {
            throw new RuntimeException(String.format(
                    "Tried to fetch locators for [%s] from an empty ElementLocators object.",
                    description));
        }
        return locators.get(0);
    }

    /**
     * Fetches every defined locator for an Element
     *
     * @return {@link By} all locators
     */
    public By[] getAllLocators() {
        return byLocatorArray;
    }

    /**
     * Fetches every locator as a string for an Element
     *
     * @return String all locators in a string
     */
    public String getAllLocatorsAsString() {
        String value = "";
        for (By locator : locators) {
            value = value + locator.toString() + ", ";
        }
        // Drops the trailing ", "; e.g. two locators give "A, B, " trimmed to "A, B". An empty set
        // returns "".
        if (value.length() > 2) {
            return value.substring(0, value.length() - 2);
        }

        return value;
    }

    /**
     * Fetches a specific locator
     *
     * @param position int position of a locator
     * @return {@link By} locator
     */
    public By getLocatorAtPosition(int position) {
        // Positions past the end return null instead of throwing; a negative position still throws
        // from get.
        if (locators.size() < position + 1) {
            return null;
        }
        return locators.get(position);
    }

    /**
     * Fetches a description on an Element
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Get the index of this element reference.
     */
    public int getIndex() {
        return index;
    }

    @Override
    public String toString() {
        String value = "Element Locator description : [" + description + "]. \n";
        int count = 0;

        for (By locator : locators) {
            value = value + "Locator [" + (count++) + "] - [" + locator.toString() + "]. \n";
        }

        return value;
    }


    //get "By.xpath" from "By.xpath: /"; "By.cssSelector" from "By.cssSelector: a"; etc...
    public static String getLocatorClass(By locator) {
        // Splits at the first colon; e.g. "By.xpath: /a" gives "By.xpath".
        return locator.toString().split(":")[0].trim();
    }

    //get locator body from "By.xpath: /asdf/sdfd"; get text after first ":", or index of ":"+2 to end of string
    public static String getLocatorValue(By locator) {
        String loc = locator.toString();
        // Assumes ": " follows the class name; e.g. "By.id: foo" gives "foo". A toString with no
        // colon starts at index 1 and drops the first character.
        return loc.substring(loc.indexOf(":") + 2, loc.length());
    }

    public String getLocatorValue() {
        // Counts the list, but the cases below read byLocatorArray, which may differ if the caller
        // changed its array.
        switch (getLocatorCount()) {
            case 0:
                logger.error("Cannot get locator value from an empty ElementLocator object.");
                return null;
            case 1:
                return getLocatorValue(getAllLocators()[0]);
            default:
                // Use the first locator that finds an element, falling back to the first one
                for (By locator : getAllLocators()) {
                    try {
                        DriverManager.getDriver().findElement(locator);
                        return getLocatorValue(locator);
                    } catch (NoSuchElementException ex) {
                        // try the next locator
                    }
                }
                // When no locator matches, the first is still returned, so a value is returned
                // whenever at least one locator exists.
                return getLocatorValue(getAllLocators()[0]);
        }
    }

    /**
     * Get locator count.
     *
     * @return number of locators
     */
    public int getLocatorCount() {
        return locators.size();
    }
}
