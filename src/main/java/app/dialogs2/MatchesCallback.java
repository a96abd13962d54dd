package app.dialogs2;

import com.telvevel.logocore.models.multiplayer.responses.OpponentMatchesResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps a strong reference to the fragment until the request completes.
 */
class MatchesCallback implements Callback {
    final MatchDetailsFragment fragment;

    MatchesCallback(MatchDetailsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Failures are ignored, so the loading spinner stays visible.
     */
    @Override
    public void onFailure(Call call, Throwable th) {
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Unsuccessful responses are dropped too. A successful response with a null body would
        // throw.
        if (response.isSuccessful()) {
            this.fragment.showMatches(((OpponentMatchesResponse) response.body()).getMatches());
        }
    }
}
