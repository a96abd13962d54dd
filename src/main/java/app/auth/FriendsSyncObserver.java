/*
 * Observer for the Facebook friends update sent by AuthManager.updateFacebookFriends. Completion
 * reports success with no value and posts the friends-updated event, while errors go through
 * ErrorHandler and to Crashlytics. onNext is left to StatsSubscriber, so the response body itself
 * is not used here.
 */
package app.auth;

import app.core2.AppEvent;
import app.core2.EventBus;
import app.core2.StatsSubscriber;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

class FriendsSyncObserver extends StatsSubscriber {

    final AuthManager.AuthCallback callback;
    final Context context;

    FriendsSyncObserver(AuthManager.AuthCallback callback, Context ctx) {
        this.callback = callback;
        this.context = ctx;
    }

    @Override
    public void onComplete() {
        super.onComplete();
        if (callback != null) {
            callback.onSuccess(null);
        }
        EventBus.post(AppEvent.FACEBOOK_FRIENDS_DATA_UPDATED);
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        ErrorHandler.handleFailure(context, e, callback);
        FirebaseCrashlytics.getInstance().recordException(e);
    }
}
