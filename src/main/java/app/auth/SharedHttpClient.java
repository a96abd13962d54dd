package app.auth;

import Y4.x_2;

import java.util.concurrent.TimeUnit;

/**
 * Lazily created HTTP client shared by its callers.
 */
public abstract class SharedHttpClient {

    /**
     * Created on first call and reused; the null check is not synchronized, so concurrent first
     * calls may each build a client.
     */
    private static x_2 client;

    public static x_2 getClient() {
        if (client == null) {
            x_2.b_2 builder = new x_2.b_2();
            builder.k(15, TimeUnit.SECONDS);
            builder.d(15, TimeUnit.SECONDS);
            builder.o(15, TimeUnit.SECONDS);
            builder.l(true);

            // Same logging and TLS setup as RetrofitFactory
            RetrofitFactory.addLogging(builder);
            RetrofitFactory.configureTls(builder);

            client = builder.b();
            // Caps the dispatcher at five concurrent requests per host for this shared client.
            client.k().m(5);
        }
        return client;
    }
}
