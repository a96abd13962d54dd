/*
 * Retrofit callback for MatchesApi.fetchMatches. A successful response is logged with its opponent
 * match count and passed whole to the AuthCallback, and other responses and failures go to
 * ErrorHandler, with failures also recorded to Crashlytics.
 */
package app.auth;

import app.core2.Logger;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.models.responses.MatchesResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class MatchesCallback implements Callback<MatchesResponse> {

    final AuthManager.AuthCallback callback;
    final Context context;

    MatchesCallback(AuthManager.AuthCallback callback, Context ctx) {
        this.callback = callback;
        this.context = ctx;
    }

    @Override
    public void onFailure(Call<MatchesResponse> call, Throwable t) {
        ErrorHandler.handleFailure(context, t, callback);
        FirebaseCrashlytics.getInstance().recordException(t);
    }

    @Override
    public void onResponse(Call<MatchesResponse> call,
                           Response<MatchesResponse> response) {
        if (response.isSuccessful()) {
            MatchesResponse secondDuelResponse = response.body();
            // The log reads getOpponentMatches().size(), so a successful response needs a body
            // that holds that list.
            Logger.debug(MatchesApi.TAG, "Response size: " + secondDuelResponse.getOpponentMatches().size());
            callback.onSuccess(secondDuelResponse);
        } else {
            ErrorHandler.handleResponse(context, response, callback);
        }
    }
}
