package com.norvavo.auto.pageobjectmodel.elements;

import com.norvavo.auto.pageobjectmodel.base.BaseComponent;
import com.norvavo.auto.pageobjectmodel.base.BaseElement;
import com.norvavo.auto.pageobjectmodel.by.ElementLocator;
import com.norvavo.auto.pageobjectmodel.factory.PageObjectFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class serves as base list component model. This
 * class should be utilized by all components which contain list functionality.
 */
public abstract class ListComponent extends BaseComponent {
    private static Logger logger = LogManager.getLogger(ListComponent.class);
    protected List<BaseElement> rows = new ArrayList<>();
    private Class objClass;

    public ListComponent(ElementLocator elementLocator) {
        super(elementLocator);
    }


    /**
     * Gets number of loaded rows in cached list.
     *
     * @return Count of rows in cached list.
     */
    public int getLoadedRowCount() {
        if (rows == null) {
            return 0;
        }

        return rows.size();
    }

    /**
     * Get the first row in the list
     *
     * @return the first row in the list
     */
    public BaseElement getFirstRow() {
        // Throws IndexOutOfBoundsException when nothing is cached, for example before loadAllRows
        // runs or after it finds no rows.
        return rows.get(0);
    }

    /**
     * Gets row from cached list by row position.
     *
     * @param pos zero-based position of the row.
     * @return Desired row.
     */
    public <T extends BaseElement> T getRowByPosition(int pos) {
        if (rows == null) {
            throw new RuntimeException("Error: Attempting to fetch a row by position from an empty set of rows.");
        }

        // Only the upper bound is checked here; a negative pos reaches rows.get, which throws
        // IndexOutOfBoundsException.
        if (pos >= rows.size()) {
            throw new RuntimeException("Error: Attempting to fetch a row by position from a set of rows that is smaller then position.");
        }

        return (T) rows.get(pos);
    }


    /**
     * Gets everything currently in the menu and returns it
     *
     * @param objLocator ElementLocator for list rows.
     * @param clazz      class of the row objects to create.
     * @return The loaded rows.
     */
    public <T extends BaseElement> List<T> loadAllRows(ElementLocator objLocator, Class<T> clazz) {
        objClass = clazz;
        rows.clear();
        // getRowCount is evaluated again on every pass, so each iteration queries the page anew.
        // If rows appear or disappear during the loop, the number of rows built can differ from
        // the first count.
        for (int i = 0; i < getRowCount(objLocator); i++) {
            // Each row gets a copy of the list locator carrying index i, so row i resolves to the
            // i-th match of that same locator.
            ElementLocator newLocator = new ElementLocator(objLocator.getAllLocators(), objLocator.getDescription(), i);
            rows.add(PageObjectFactory.create(clazz, newLocator, this));
        }
        if (rows.size() == 0) {
            logger.debug(String.format("Could not find any rows using locator [%s].", objLocator.getAllLocatorsAsString()));
        }
        // This is the cached rows list itself, viewed as List<T>. A later loadAllRows clears and
        // refills that same list.
        return (List<T>) (List) rows;
    }

    /**
     * Gets count of rows in list based on supplied locator.
     *
     * @param objLocator ElementLocator for list rows.
     * @return Count of rows in the list container.
     */
    public int getRowCount(ElementLocator objLocator) {
        return getChildren(objLocator.getDefaultLocator(), ContainerElement.class).size();
    }

    /**
     * Waits for at least one row of the list to appear
     *
     * @return true if list is loaded
     */
    public boolean isListLoaded(ElementLocator objLocator) {
        logger.info("Waiting for list objects to appear");
        int waitCount = 0;
        try {
            // A failed or timed-out wait is only logged; the polling below decides the result.
            getSyncHelper().waitUntilElementPresent(objLocator);
        } catch (Exception e) {
            logger.debug("trying to get list element count threw exception, returning count of 0.", e);
        }
        {
            int objCount = getDriver().findElements(objLocator.getDefaultLocator()).size();
            // Poll every 250 ms, giving up after 60 attempts
            while (objCount == 0) {
                objCount = getDriver().findElements(objLocator.getDefaultLocator()).size();
                waitCount++;
                getSyncHelper().sleep(250L);
                if (waitCount > 60) {
                    return false;
                }
            }
        }
        return true;
    }

    public List<BaseElement> getLoadedRows() {
        return rows;
    }

}
