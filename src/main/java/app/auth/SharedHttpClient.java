/*
 * Builds one OkHttpClient on first use and returns that same client afterwards. It has 15-second
 * read, connect and write timeouts, connection retry, the logging and TLS setup from
 * RetrofitFactory, and at most 5 concurrent requests per host.
 */
package app.auth;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

/**
 * Lazily created HTTP client shared by its callers.
 */
public abstract class SharedHttpClient {

    /**
     * Separate from the client inside RetrofitFactory, which has its own 60-second timeouts.
     */
    private static OkHttpClient client;

    public static OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.readTimeout(15, TimeUnit.SECONDS);
            builder.connectTimeout(15, TimeUnit.SECONDS);
            builder.writeTimeout(15, TimeUnit.SECONDS);
            builder.retryOnConnectionFailure(true);

            // Same logging and TLS setup as RetrofitFactory
            RetrofitFactory.addLogging(builder);
            RetrofitFactory.configureTls(builder);

            client = builder.build();
            client.dispatcher().setMaxRequestsPerHost(5);
        }
        return client;
    }
}
