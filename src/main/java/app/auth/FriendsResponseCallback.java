/*
 * Retrofit callback for AuthManager.loadFriendsStats: on success the friends list is saved to
 * AppState first and then given to the AuthCallback. Non-successful responses and failures go to
 * ErrorHandler, and failures here are not recorded to Crashlytics.
 */
package app.auth;

import app.core2.AppState;

import android.content.Context;

import com.telvevel.logocore.models.responses.FriendsResponse;
import com.telvevel.logocore.models.types.Friend;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class FriendsResponseCallback implements Callback<FriendsResponse> {

    final AuthManager.AuthCallback callback;
    final Context context;

    FriendsResponseCallback(AuthManager.AuthCallback callback, Context ctx) {
        this.callback = callback;
        this.context = ctx;
    }

    @Override
    public void onFailure(Call<FriendsResponse> call, Throwable t) {
        ErrorHandler.handleFailure(context, t, callback);
    }

    @Override
    public void onResponse(Call<FriendsResponse> call, Response<FriendsResponse> response) {
        if (response.isSuccessful()) {
            ArrayList<Friend> friendsList = response.body().getFriendsList();
            AppState.saveFriends(friendsList);
            callback.onSuccess(friendsList);
        } else {
            ErrorHandler.handleResponse(context, response, callback);
        }
    }
}
