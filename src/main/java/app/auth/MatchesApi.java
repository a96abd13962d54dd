/*
 * Starts the multiplayer friends and matches requests. Each one waits for device info with the
 * advertising id, reads the auth token from AppState and enqueues a Retrofit call, and that call's
 * callback class turns the answer into an AuthCallback result or an ErrorHandler message. The
 * static methods take a context for error handling; fetchMatchesFindBy is an instance method
 * because its callback reads the stored activity instead.
 */
package app.auth;

import app.core2.ApiUrls;
import app.core2.AppState;

import android.app.Activity;
import android.content.Context;

import com.telvevel.logocore.helpers.network.MPNetworkService;
import com.telvevel.logocore.models.DeviceInfo;
import com.telvevel.logocore.models.multiplayer.responses.MPFriendsResponse;
import com.telvevel.logocore.models.responses.MatchesResponse;

import retrofit2.Call;

public class MatchesApi {

    public static final String TAG = "e";

    /**
     * Read by MatchesFindByCallback as the context for ErrorHandler; when null, fetchMatchesFindBy
     * sends nothing.
     */
    Activity activity;

    public MatchesApi(Activity callerActivity) {
        this.activity = callerActivity;
    }

    public static void fetchFriends(Context context, AuthManager.AuthCallback callback) {

        DeviceInfo.getInstanceWithAdvertisingId(deviceInfo -> {

            String authToken = AppState.getAuthToken();
            MPNetworkService networkService = RetrofitFactory.getRetrofit().create(MPNetworkService.class);

            Call<MPFriendsResponse> call = networkService.getFriends(ApiUrls.friendsUrl,
                    deviceInfo.toJsonString(),
                    authToken);

            call.enqueue(new FriendsCallback(callback, context));
        });
    }

    public static void fetchMatches(Context context, AuthManager.AuthCallback callback) {

        DeviceInfo.getInstanceWithAdvertisingId(deviceInfo -> {

            String authToken = AppState.getAuthToken();
            MPNetworkService networkService = RetrofitFactory.getRetrofit().create(MPNetworkService.class);

            Call<MatchesResponse> call = networkService.getMatches(ApiUrls.matchesUrl,
                    deviceInfo.toJsonString(),
                    authToken);

            call.enqueue(new MatchesCallback(callback, context));
        });
    }

    public void fetchMatchesFindBy(int offset, int limit, String field, final AuthManager.AuthCallback callback) {

        if(activity!= null) {
            DeviceInfo.getInstanceWithAdvertisingId(deviceInfo -> {

                String authToken = AppState.getAuthToken();
                MPNetworkService networkService = RetrofitFactory.getRetrofit().create(MPNetworkService.class);

                // Offset and limit go as strings; for example offset 20 and limit 10 become "20"
                // and "10".
                Call<MatchesResponse> call = networkService.getMatchesFindBy(ApiUrls.matchesFindByUrl,
                        deviceInfo.toJsonString(),
                        authToken, offset+"", limit+"", field);

                call.enqueue(new MatchesFindByCallback(this, callback));
            });

        }
    }
}
