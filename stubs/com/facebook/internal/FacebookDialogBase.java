// Stand-in for the Facebook SDK's FacebookDialogBase (com.facebook.android:facebook-common). No Facebook dialog can open here.
package com.facebook.internal;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

/** Base of the SDK dialogs. */
public abstract class FacebookDialogBase {
    private FacebookCallback<?> callback;

    /**
     * The activity is ignored here; the SDK's dialog keeps it to show from.
     */
    protected FacebookDialogBase(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<?> callback, int requestCode) {
        this.callback = callback;
    }

    /** show(content): the dialog cannot open, which the callback hears as an error. */
    public void show(Object content) {
        if (callback != null) {
            callback.onError(new FacebookException("Facebook dialog is not available"));
        }
    }
}
