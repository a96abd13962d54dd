/*
 * Completes the user request from fetchUser: a successful response while the fragment's view is
 * active replaces the fragment's user, merges it into the singleton and dispatches an update.
 * Matches and the header load here only if no load has begun.
 */
package app.matches;

import com.telvevel.logocore.models.user.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UserFetchCallback implements Callback<User> {
    final MatchesFragment fragment;

    UserFetchCallback(MatchesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Call<User> call, Response<User> response) {
        if (fragment.isViewActive() && response.isSuccessful()) {
            fragment.user = response.body();
            User.getInstance().updateFrom(fragment.user);
            User.getInstance().dispatchUserUpdated();
            if (!fragment.dataLoaded) {
                fragment.dataLoaded = true;
                fragment.loadMatches();
                fragment.updateUserViews();
            }
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
    }
}
