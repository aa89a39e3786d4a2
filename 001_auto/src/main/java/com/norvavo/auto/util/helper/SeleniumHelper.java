package com.norvavo.auto.util.helper;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.Capabilities;

public final class SeleniumHelper {

    /** logger. */
    private static final Logger logger = LogManager.getLogger();

    /** Object that processes Gson JSON strings into JSON objects. */
    private static final Gson gson = new Gson();

    /** The jackson JSON object mapper, used here to compare two JSON objects irregardless of order. */
    private static final ObjectMapper jackson = new ObjectMapper();

    private static final String SELENIUM_STATUS_FIELD = "status";

    private static final String SELENIUM_STATE_FIELD = "state";

    /**
     * Selenium error status values.
     */
    public static final int SELENIUM_ERROR_NO_SUCH_ELEMENT = 7;

    public static final int SELENIUM_ERROR_NO_SUCH_FRAME = 8;

    public static final int SELENIUM_ERROR_ELEMENT_NOT_VISIBLE = 11;

    public static final int SELENIUM_ERROR_INVALID_ELEMENT_STATE = 12;

    public static final int SELENIUM_ERROR_ELEMENT_NOT_SELECTABLE = 15;

    public static final int SELENIUM_ERROR_NO_SUCH_WINDOW = 23;

    /** status codes that represent expected errors. */
    private static final Set<Integer> EXPECTED_ERROR_STATUSES = new HashSet<>();

    /** requests that resulted in states that represent expected errors. */
    private static final Set<String> EXPECTED_ERROR_STATES = new HashSet<>();

    static {
        // Expected-error sets are filled once at class load and never changed afterwards, so later
        // reads need no locking.
        EXPECTED_ERROR_STATUSES.add(SELENIUM_ERROR_NO_SUCH_ELEMENT);
        EXPECTED_ERROR_STATUSES.add(SELENIUM_ERROR_NO_SUCH_FRAME);
        EXPECTED_ERROR_STATUSES.add(SELENIUM_ERROR_ELEMENT_NOT_VISIBLE);
        EXPECTED_ERROR_STATUSES.add(SELENIUM_ERROR_INVALID_ELEMENT_STATE);
        EXPECTED_ERROR_STATUSES.add(SELENIUM_ERROR_ELEMENT_NOT_SELECTABLE);
        EXPECTED_ERROR_STATUSES.add(SELENIUM_ERROR_NO_SUCH_WINDOW);

        EXPECTED_ERROR_STATES.add("no such element");
        EXPECTED_ERROR_STATES.add("no such alert");
    }

    private SeleniumHelper() {
        // No instantiation for you!
    }

    /**
     * Compare two Selenium capabilities objects.
     *  @param expected The expected {@link Capabilities}.
     * @param actual The actual {@link Capabilities}.
     * @return True if equal. False if not.
     */
    public static boolean equal(Capabilities actual, Capabilities expected) {
        // Same reference, including both null, counts as equal before any serialization cost.
        if (actual == expected) {
            return true;
        }
        if (actual == null || expected == null) {
            return false;
        }

        // Both sides go through Gson and then Jackson so nested maps compare structurally,
        // ignoring object key order.
        String jsonStr1 = gson.toJson(actual.asMap());
        String jsonStr2 = gson.toJson(expected.asMap());

        try {
            JsonNode json1 = jackson.readTree(jsonStr1);
            JsonNode json2 = jackson.readTree(jsonStr2);
            return json1.equals(json2);
        } catch (JsonProcessingException e) {
            logger.warn("Failed when comparing selenium capabilities: ", e);
            return false;
        }
    }

    /**
     * Check to see if the given JSON response contains a "state" field
     * indicating a suppressed error.  This differs from the
     * {@link #isSuppressedResponse(JsonElement)} method in that this method
     * does not use expensive JSON parsing if the JSON response does not
     * contain a state indicator for a suppressed error.
     *
     * @param rawData The Selenium JSON response body as a string.
     * @return True if this is a suppressed error response.
     */
    public static boolean isSuppressedResponse(String rawData) {
        if (StringUtils.isEmpty(rawData)) {
            return false;
        }

        // Plain substring match on the exact compact form "state":"no such element"; any
        // whitespace around the colon means no match, so this stays a cheap pre-check.
        return EXPECTED_ERROR_STATES
            .stream()
            .anyMatch(item -> rawData.contains("\"" + SELENIUM_STATE_FIELD + "\":\"" + item + "\""));
    }

    /**
     * Test to check if response indicates an application error.
     *
     * @param json The JSON parsed response data.
     * @return True if the response represents a benign error.
     * False otherwise.
     */
    public static boolean isSuppressedResponse(JsonElement json) {
        JsonObject jsonObject;
        try {
            // Arrays, primitives and JSON null are not objects, so they can never be suppressed
            // responses.
            jsonObject = json.getAsJsonObject();
        } catch (IllegalStateException ise) {
            return false;
        }

        // First check to see if the status is an expected error.
        JsonElement status = jsonObject.get(SELENIUM_STATUS_FIELD);
        // A present numeric status decides the result on its own; the state field is consulted
        // only when status is missing or not an integer.
        if (status != null) {
            try {
                // For example status 7 returns true, while status 0 returns false without checking
                // state.
                return EXPECTED_ERROR_STATUSES.contains(status.getAsInt());
            } catch (Exception e) {
                // A non-numeric status falls through to the state check instead of failing.
                logger.debug("Unexpected JSON status in status field: "
                    + status);
            }
        }

        // Next check to see if the state is an expected error state.
        JsonElement state = jsonObject.get(SELENIUM_STATE_FIELD);
        // A state that is an object or array makes getAsString throw, which propagates to the
        // caller.
        if (state != null) {
            return EXPECTED_ERROR_STATES.contains(state.getAsString());
        }

        // Was not status or state indicating a suppressed error.
        return false;
    }
}
