/*
 * Receives the friends fetch result for an InviteDialog: success shows the list after a delay, and
 * an error shows the message and stops loading.
 */
package app.dialogs2;

import app.auth.AuthManager;

import android.os.Handler;

import java.util.ArrayList;

class InviteListCallback implements AuthManager.AuthCallback {
    final InviteDialog owner;

    InviteListCallback(InviteDialog dialog) {
        this.owner = dialog;
    }

    public void showListDelayed(ArrayList tokens) {
        // The 200 ms post runs on the Looper of the thread that created this Handler.
        new Handler().postDelayed(() -> {
            owner.setLoading(false);
            owner.showInviteList(tokens);
        }, 200);
    }

    @Override
    public void onSuccess(Object data) {
        showListDelayed((ArrayList)data);
    }

    @Override
    public void onError(String message) {
        owner.showError(message);
        owner.setLoading(false);
    }


}
