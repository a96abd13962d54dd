/*
 * Retrofit callback for the multiplayer friends request started by MatchesApi.fetchFriends. A
 * successful response hands its friends list to the AuthCallback, a non-successful one goes to
 * ErrorHandler.handleResponse, and a transport failure goes to ErrorHandler.handleFailure and is
 * recorded to Crashlytics.
 */
package app.auth;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.models.multiplayer.responses.MPFriendsResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class FriendsCallback implements Callback<MPFriendsResponse> {

    /**
     * Passed to ErrorHandler, whose re-auth branches act only when it is a live BaseActivity.
     */
    final Context context;
    final AuthManager.AuthCallback callback;

    FriendsCallback(AuthManager.AuthCallback callback, Context ctx) {
        this.callback = callback;
        this.context = ctx;
    }

    @Override
    public void onFailure(Call<MPFriendsResponse> call, Throwable t) {
        ErrorHandler.handleFailure(context, t, callback);
        FirebaseCrashlytics.getInstance().recordException(t);
    }

    @Override
    public void onResponse(Call<MPFriendsResponse> call,
                           Response<MPFriendsResponse> response) {
        if (response.isSuccessful()) {
            MPFriendsResponse friendsResponse = response.body();
            callback.onSuccess(friendsResponse.getFriends());
        } else {
            ErrorHandler.handleResponse(context, response, callback);
        }
    }
}
