package com.norvavo.auto.util.applausepublicapi;

import com.norvavo.auto.config.EnvironmentConfigurationManager;
import com.norvavo.auto.util.CommonOkhttpInterceptor;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.function.Supplier;

import okhttp3.OkHttpClient;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The class to get common http client to work with Applause public API.
 * This class also adds API key authorization and error handling to all the requests
 *
 */
public enum ApplausePublicApiClient {
  /**
   * No constants: the enum only holds static members and can never be instantiated.
   */
  ;

  private static final Logger logger = LogManager.getLogger(ApplausePublicApiClient.class);

  /**
   * Not cached: every getClient() call builds a fresh OkHttpClient and Retrofit proxy and reads
   * the configured base URL again.
   */
  private static final Supplier<ApplausePublicApi> instance = () -> {
    /* Configure API key authorization and error handling for all the requests */
    OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
    // The API key is read on each request. Interceptors run in the order added, so the key is set
    // before the error handler sees the call.
    httpClient.addInterceptor(chain -> CommonOkhttpInterceptor.apiKeyAuthChain(chain,
        EnvironmentConfigurationManager.get().apiKey()));
    httpClient.addInterceptor(chain -> CommonOkhttpInterceptor.errorHandlerChain(chain, "Build-service"));
    OkHttpClient client = httpClient.build();

    /* Gson object will be used instead of default gson, it maps snake_case fields in Json-response for api calls */
    Gson gson = new GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        .create();

    /* Following line creates the Retrofit client */
    return new Retrofit.Builder()
        .baseUrl(EnvironmentConfigurationManager.get().applausePublicApiUrl())
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addConverterFactory(ScalarsConverterFactory.create())
        .client(client)
        .build().create(ApplausePublicApi.class);
  };

  public static ApplausePublicApi getClient() {
    /* Return instance of Applause public API client */
    return instance.get();
  }
}
