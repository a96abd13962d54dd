/*
 * Retrofit callback for MatchesApi.fetchMatchesFindBy. On success only the opponent matches list
 * goes to the AuthCallback, and errors are handled against the activity stored in the MatchesApi
 * that made the call.
 */
package app.auth;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.models.responses.MatchesResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class MatchesFindByCallback implements Callback<MatchesResponse> {

    final AuthManager.AuthCallback callback;
    final MatchesApi matchesApi;

    /**
     * The parameter named activity is the calling MatchesApi; its activity field is read when the
     * callback runs.
     */
    MatchesFindByCallback(MatchesApi activity, AuthManager.AuthCallback callback) {
        this.matchesApi = activity;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call<MatchesResponse> call, Throwable t) {
        ErrorHandler.handleFailure(matchesApi.activity, t, callback);
        FirebaseCrashlytics.getInstance().recordException(t);
    }

    @Override
    public void onResponse(Call<MatchesResponse> call,
                           Response<MatchesResponse> response) {
        if (response.isSuccessful()) {
            MatchesResponse matchesResponse = response.body();
            callback.onSuccess(matchesResponse.getOpponentMatches());
        } else {
            ErrorHandler.handleResponse(matchesApi.activity, response, callback);
        }
    }
}
