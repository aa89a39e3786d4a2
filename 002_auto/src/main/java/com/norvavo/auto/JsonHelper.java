/*
 * Static helpers send one HTTP request each (GET, POST, PATCH or DELETE) through RestAssured,
 * built from a caller-supplied RequestSpecification. Every call asserts that the response status
 * is below 400. Any Exception or AssertionError is rewrapped in a RuntimeException. Only read
 * returns data, mapping the body onto the requested type. The class holds no state, so calls need
 * no order.
 */
package com.norvavo.auto;

import io.restassured.RestAssured;
import io.restassured.specification.RequestSpecification;

import org.apache.http.HttpStatus;
import org.hamcrest.Matchers;

/**
 * The type Json helper.
 */
public class JsonHelper {
    /**
     * Read object.
     *
     * @param <T>                 the type parameter
     * @param requestSpecification the request specification
     * @param resultType          the result type
     * @return the object
     */
    public static <T> T read(RequestSpecification requestSpecification, Class<T> resultType) {
        try {
            // The status check runs before extraction, so a 404 fails without any attempt to map
            // its body onto resultType.
            return RestAssured.given(requestSpecification).log().all()
                    .get()
                    .then()
                    .log().all()
                    .statusCode(Matchers.lessThan(HttpStatus.SC_BAD_REQUEST))
                    .extract()
                    .body()
                    .as(resultType);
        } catch (Exception | AssertionError other) {
            // A failed status matcher throws AssertionError, which is an Error and not an
            // Exception, so both must be caught to wrap every failure with its cause.
            throw new RuntimeException("JSON read threw exception", other);
        }
    }

    /**
     * Post.
     *
     * @param requestSpecification the request specification
     */
    public static void post(RequestSpecification requestSpecification) {
        try {
            // The JSON content type is applied after the spec, and the response body is discarded.
            // Statuses up to 399 pass, including redirects.
            RestAssured.given(requestSpecification)
                    .contentType("application/json")
                    .log().all()
                    .post()
                    .then()
                    .log().all()
                    .statusCode(Matchers.lessThan(HttpStatus.SC_BAD_REQUEST));
        } catch (Exception | AssertionError other) {
            throw new RuntimeException("JSON post threw exception", other);
        }
    }

    /**
     * Update.
     *
     * @param requestSpecification the request specification
     */
    public static void update(RequestSpecification requestSpecification) {
        try {
            // Sends PATCH. Unlike read and post, only the response is logged, not the request.
            RestAssured.given(requestSpecification)
                    .contentType("application/json")
                    .when()
                    .patch()
                    .then()
                    .log().all()
                    .statusCode(Matchers.lessThan(HttpStatus.SC_BAD_REQUEST));
        } catch (Exception | AssertionError other) {
            throw new RuntimeException("JSON update threw exception", other);
        }
    }

    /**
     * Delete.
     *
     * @param requestSpecification the request specification
     */
    public static void delete(RequestSpecification requestSpecification) {
        try {
            // Also sets a JSON content type, although this call adds no body itself. Only the
            // response is logged.
            RestAssured.given(requestSpecification)
                    .contentType("application/json")
                    .when()
                    .delete()
                    .then()
                    .log().all()
                    .statusCode(Matchers.lessThan(HttpStatus.SC_BAD_REQUEST));
        } catch (Exception | AssertionError other) {
            throw new RuntimeException("JSON delete threw exception", other);
        }
    }
}
