package com.norvavo.auto.util.helper;

import retrofit2.Response;

public final class OkHttpUtils {

    private OkHttpUtils() {} // private because all methods are static

    /**
     * Use this method to clean up the response data  when I really don't care about the response and I just want to peacefully
     * move on with my life.
     * @param response the response returned by Retrofit
     */
    public static <T> void cleanUpResponse(Response<T> response) {
        // Only the error body is closed here; a successful body is left to the caller, and a null
        // response is ignored.
        if (response != null && response.errorBody() != null) {
            response.errorBody().close();
        }
    }

    public static void cleanUpResponse(okhttp3.Response response) {
        // Closing the whole response releases its body and connection; responses with no body are
        // left untouched.
        if (response != null && response.body() != null) {
            response.close();
        }
    }
}
