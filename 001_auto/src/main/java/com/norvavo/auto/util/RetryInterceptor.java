/*
 * An OkHttp interceptor that resends a request while its response is not successful, up to a fixed
 * number of retries, and then returns the last response. Status codes below 500 get only a debug
 * line. Server errors that will be retried get a trace line. A server error that is still there
 * after the last try is checked against a suppression list and then logged as a warning, with the
 * body pretty-printed when it parses as JSON.
 */
package com.norvavo.auto.util;

import com.norvavo.auto.util.helper.OkHttpUtils;
import com.norvavo.auto.util.helper.SeleniumHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("NullableProblems")
class RetryInterceptor implements Interceptor {
    private static final Logger logger = LogManager.getLogger(RetryInterceptor.class);
    /**
     * This counts retries after the first attempt, so a request is sent at most six times.
     */
    private static final int MAX_TRIES = 5;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        int tries = 0;
        while (!response.isSuccessful() && tries < MAX_TRIES) {
            handleErrorResponse(response, request, true);
            // Each discarded response goes to cleanUpResponse before the next attempt, and only
            // the final response reaches the caller.
            OkHttpUtils.cleanUpResponse(response);
            // The copy is built from the chain's original request, so every retry sends the same
            // request.
            Request newRequest = chain.request().newBuilder().build();
            response = chain.proceed(newRequest);
            tries++;
        }
        // The final check passes willRetry as false, so a server error that is still failing is
        // logged in detail.
        handleErrorResponse(response, request, false);

        return response;
    }

    void handleErrorResponse(Response response, Request request, boolean willRetry) throws IOException {
        if (response.isSuccessful()) return;
        // Client errors such as 401 or 404 stop here whether or not a retry follows.
        if (response.code() < 500) {
            logger.debug(" Got error code " + response.code() + " in response. These are normal auth messages most of the time. Not logging details...");
            return;
        }

        if (willRetry) {
            logger.trace(" Got error code " + response.code() + " in response. Retrying...");
            return;
        }

        // The body's content is checked against the suppression list before it is parsed as JSON.
        // It is peeked, so the caller still reads the full body of the returned response.
        final String responseBody = response.peekBody(Long.MAX_VALUE).string();
        if (SeleniumHelper.isSuppressedResponse(responseBody))
            return;
        processResponse(request.url().toString(), response.code(), response.message(), responseBody);
    }

    void processResponse(String url, int code, String msg, String body) {
        JsonElement json;
        try {
            json = JsonParser.parseString(body);
        } catch (Exception e) {
            logger.debug("Error response body was not valid json, returning string instead");
            logResponse(url, code, msg, body);
            return;
        }

        // Suppression is checked a second time, this time against the parsed JSON, before anything
        // is logged.
        if (!SeleniumHelper.isSuppressedResponse(json)) {
            Gson gson = new GsonBuilder().setLenient().setPrettyPrinting().create();

            logResponse(url, code, msg, gson.toJson(json));
        }
    }

    void logResponse(String url, int code, String msg, String formattedBody) {
        logger.warn("{} - {} {} ({})", url, code, msg, formattedBody);
    }
}
