/*
 * Wraps REST Assured GET, POST, PATCH and DELETE calls built from a caller's RequestSpecification,
 * and requires each response status to be below 400. Any exception or failed status check is
 * rethrown as a RuntimeException that keeps the cause, so callers deal with one unchecked type.
 * Only read returns data, turning the body into the given class; the other three ignore the
 * response body.
 */
package com.norvavo.auto.util.helper;

import static io.restassured.RestAssured.given;
import static org.hamcrest.Matchers.lessThan;

import io.restassured.specification.RequestSpecification;

import org.apache.http.HttpStatus;

public class JsonHelper {

    private JsonHelper() {
    }

    /**
     * Gets result from URL while also undergoing some verification on the response
     *
     * @param requestSpecification Basic specification for URL
     * @param resultType Type of result expected from response
     * @param <T>  The type of result expected
     * @return The T object with results from a query on the API
     */
     @SuppressWarnings("SameParameterValue")
    public static <T> T read(RequestSpecification requestSpecification, Class<T> resultType) {
        // AssertionError is caught too because a failed status check throws an Error, which
        // catching Exception alone would miss.
        try {
            // Request and response are both logged in full; a 404 fails the status check, so the
            // body is never extracted.
            return given(requestSpecification).log().all()
                    .get()
                    .then().log().all()
                    .statusCode(lessThan(HttpStatus.SC_BAD_REQUEST))
                    .extract()
                    .body().as(resultType);
        } catch (Exception | AssertionError e) {
            throw new RuntimeException("JSON read threw exception",e);
        }
    }

     @SuppressWarnings("SameParameterValue")
    public static void post(RequestSpecification requestSpecification) {
        try {
            // The request is sent with a JSON content type, and its response body is ignored once
            // the status passes.
            given(requestSpecification)
                    .contentType("application/json").log().all()
                    .post()
                    .then().log().all()
                    .statusCode(lessThan(HttpStatus.SC_BAD_REQUEST));
        } catch (Exception | AssertionError e) {
            throw new RuntimeException("JSON post threw exception", e);
        }
    }

     @SuppressWarnings("SameParameterValue")
    public static void update(RequestSpecification requestSpecification) {
        try {
            // Unlike post, only the response is logged here, not the request.
            given(requestSpecification)
                    .contentType("application/json")
                    .when().patch()
                    .then().log().all()
                    .statusCode(lessThan(HttpStatus.SC_BAD_REQUEST));
        } catch (Exception | AssertionError e) {
            throw new RuntimeException("JSON update threw exception", e);
        }
    }

     @SuppressWarnings("SameParameterValue")
    public static void delete(RequestSpecification requestSpecification) {
        try {
            given(requestSpecification)
                    .contentType("application/json")
                    .when().delete()
                    .then().log().all()
                    .statusCode(lessThan(HttpStatus.SC_BAD_REQUEST));
        } catch (Exception | AssertionError e) {
            throw new RuntimeException("JSON delete threw exception", e);
        }
    }

}
