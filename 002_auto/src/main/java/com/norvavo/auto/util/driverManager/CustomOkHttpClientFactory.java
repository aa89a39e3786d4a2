/*
 * Each client that Selenium asks this factory for is a new OkHttp client. All of them share one
 * connection pool and the same timeouts, and each adds one Authorization header value to every
 * request. cleanupIdleClients acts on that shared pool, so it affects connections from every
 * client this factory has built.
 */
package com.norvavo.auto.util.driverManager;

import java.net.URL;
import java.time.Duration;

import okhttp3.ConnectionPool;
import okhttp3.Credentials;

import org.openqa.selenium.remote.http.HttpClient;
import org.openqa.selenium.remote.internal.OkHttpClient;

/**
 * Selenium HTTP client factory for the automation API's Selenium proxy: every command carries the
 * proxy's basic-auth user and password, with the given connect and read timeouts.
 */
public class CustomOkHttpClientFactory implements HttpClient.Factory {
    /**
     * One pool for every client this factory builds, so their connections can be reused across
     * clients.
     */
    private final ConnectionPool pool = new ConnectionPool();
    private final Duration connectionTimeout;
    private final Duration readTimeout;
    private final String authorization;

    public CustomOkHttpClientFactory(Duration connectionTimeout, Duration readTimeout, String user, String password) {
        this.connectionTimeout = connectionTimeout;
        this.readTimeout = readTimeout;
        // Encoded once as "Basic " plus the Base64 form of "user:password", then reused for every
        // request.
        this.authorization = Credentials.basic(user, password);
    }

    @Override
    public HttpClient.Builder builder() {
        return new HttpClient.Builder() {
            @Override
            public HttpClient createClient(URL url) {
                okhttp3.OkHttpClient client = new okhttp3.OkHttpClient.Builder()
                        .connectionPool(pool)
                        .connectTimeout(connectionTimeout)
                        .readTimeout(readTimeout)
                        .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                                .header("Authorization", authorization).build()))
                        .build();
                // Wraps the configured OkHttp client in Selenium's client type, bound to the given
                // URL.
                return new OkHttpClient(client, url);
            }
        };
    }

    @Override
    public void cleanupIdleClients() {
        // Closes and drops the idle connections in the shared pool.
        pool.evictAll();
    }
}
