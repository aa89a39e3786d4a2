package com.norvavo.auto.util.autoapi;

import com.norvavo.auto.data.environment.EnvironmentConfigurationManager;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the automation API at autoApiUrl, sending apiKey with every call.
 */
public class AutoApiClient {

    public static AutoApi getClient() {
        EnvironmentConfigurationManager env = EnvironmentConfigurationManager.getInstance();
        // Without apiKey the header is still sent, with an empty value.
        String apiKey = Optional.ofNullable(env.getProp("apiKey")).orElse("");
        // Each call may wait up to two minutes between reads of its answer.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(2, TimeUnit.MINUTES)
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("X-Api-Key", apiKey).build()))
                .build();
        // A LOCAL run may have no autoApiUrl; the client is then built but never called.
        String baseUrl = Optional.ofNullable(env.getProp("autoApiUrl")).orElse("http://localhost/");
        // Retrofit rejects a base URL whose path does not end with "/". A new client is built on
        // every call.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(AutoApi.class);
    }
}
