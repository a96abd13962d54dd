/*
 * Builds one Retrofit instance on first use, and every service call in these files goes through
 * it. Its client has 60-second read and connect timeouts, retries on connection failure, an HTTP
 * logging interceptor and TLS set up from the platform's default trust store. addLogging and
 * configureTls are public so that SharedHttpClient applies the same setup. Responses are parsed
 * with Gson, services may return RxJava 2 types, and callbacks of enqueued calls run on the main
 * looper.
 */
package app.auth;

import okhttp3.OkHttpClient;

import com.telvevel.logocore.models.config.ConfigManager;

import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the shared Retrofit instance and the HTTP client setup it uses.
 */
public abstract class RetrofitFactory {

    /**
     * Built once, so the base URL and the debug flag are read only at that time.
     */
    private static Retrofit retrofit;

    /**
     * Adds HTTP logging interceptor to the client builder; bodies are logged in debug builds.
     */
    public static void addLogging(OkHttpClient.Builder httpClient) {
        okhttp3.logging.HttpLoggingInterceptor loggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor();
        if (ConfigManager.getInstance().isDebug()) {
            // Outside debug the interceptor keeps OkHttp's default level, which logs nothing.
            loggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);
        }
        httpClient.addInterceptor(loggingInterceptor);
    }

    /**
     * Sets up TLS on the client builder with the platform's default trust store.
     */
    public static void configureTls(OkHttpClient.Builder httpClient) {
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            // init with a null KeyStore selects the system trust store, and the first trust
            // manager of the default factory is used for both the SSL context and the client.
            X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[] { trustManager }, null);
            httpClient.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
        } catch (Exception ex) {
            // Any setup failure is rethrown unchecked, so building the client fails.
            throw new RuntimeException(ex);
        }
    }

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            Converter.Factory gsonConverterFactory = GsonConverterFactory.create();
            CallAdapter.Factory rxAdapter = RxJava2CallAdapterFactory.create();

            retrofit = new Retrofit.Builder()
                    .addConverterFactory(gsonConverterFactory)
                    .addCallAdapterFactory(rxAdapter)
                    .client(buildClient())
                    .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                    .baseUrl(ConfigManager.getInstance().getApiBaseUrl())
                    .build();
        }
        return retrofit;
    }

    private static OkHttpClient buildClient() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.readTimeout(60, TimeUnit.SECONDS);
        httpClient.connectTimeout(60, TimeUnit.SECONDS);
        httpClient.retryOnConnectionFailure(true);

        // Use centralized logging and TLS setup
        addLogging(httpClient);
        configureTls(httpClient);

        return httpClient.build();
    }
}
