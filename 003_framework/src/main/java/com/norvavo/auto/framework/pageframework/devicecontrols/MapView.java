package com.norvavo.auto.framework.pageframework.devicecontrols;

import com.norvavo.auto.framework.pageframework.util.logger.LogController;

import io.appium.java_client.MobileElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Control for google maps or apple maps
 *
 */
public class MapView extends BaseDeviceControl {

    /**
     * Initialize logger
     */
    private LogController logger = new LogController(MapView.class);

    public MapView(String selector) {
        super(selector);
    }

    /**
     * Uses the children MobileElement to create the MapLoction object
     *
     * @param maxElements is the maximum number of elements to select
     * @return ArrayList <MapLocation> is the list of locations on the map
     */
    public ArrayList<MapLocation> getElements(int maxElements) {
        // Markers whose text is "Current Location" are skipped so only real places are returned.
        String current = "Current Location";
        List<MobileElement> locations = element.findElementsByClassName("UIAElement");
        logger.info(Integer.toString(locations.size()));
        ArrayList<MapLocation> elements = new ArrayList<>(locations.size());

        logger.info(String.format("Getting list of elements from map with selector [%s].", selector.toString()));
        // Up to maxElements entries are checked, e.g. 3 checks indexes 0 to 2; skipped or hidden
        // ones still count toward the limit.
        for (int i = 0; i < maxElements && i <= (locations.size() - 1); i++) {
            if (!locations.get(i).getText().equals(current)) {
                if (locations.get(i).isDisplayed()) {

                    String id = locations.get(i).getText();
                    // Each location is built from its text as its selector, which looks the
                    // element up again.
                    MapLocation mapLocation = new MapLocation(id);
                    elements.add(mapLocation);
                    logger.info(String.format("Added the element: [%s].", locations.get(i).getText()));
                }
            }
        }
        return elements;
    }

    /**
     * Gets the first element on the map and returns it
     *
     * @return MapLocation is the location on the map
     */
    public MapLocation getFirstElement() {
        // Index 0 is used unless it is the current location marker, then index 1; an empty list or
        // a single marker throws.
        int index = 0;
        String current = "Current Location";
        List<MobileElement> locations = element.findElementsByClassName("UIAElement");

        logger.info("Returning the first element from the map");
        if (!locations.get(index).getText().equals(current)) {
          String id = locations.get(index).getText();
          return new MapLocation(id);
        } else {
          index = 1;
          String id = locations.get(index).getText();
          return new MapLocation(id);
        }
    }

}
