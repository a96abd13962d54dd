package app.dialogs2;

import app.context.SecondaryResourceIds;
import app.core.Toaster;
import app.core2.Strings;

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
     * The dialog has no error view: a failure is shown as the default error and the dialog,
     * whose list would stay behind the spinner, closes.
     */
    @Override
    public void onFailure(Call call, Throwable th) {
        if (this.fragment.getActivity() != null) {
            Toaster.showError(this.fragment.getActivity(), Strings.getString(SecondaryResourceIds.DEFAULT_ERROR));
            this.fragment.dismissFragment();
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Unsuccessful responses fail as onFailure does. A successful response with a null body
        // would throw.
        if (response.isSuccessful()) {
            this.fragment.showMatches(((OpponentMatchesResponse) response.body()).getMatches());
        } else {
            onFailure(call, null);
        }
    }
}
