/*
 * Asks for extra Facebook publish permissions. The permission names travel in the arguments, and a
 * positive tap passes them to the activity's login backend. Declining, or cancelling the Facebook
 * flow, records in AppState that the prompt was seen. A Facebook error is logged and sent to
 * Crashlytics, and nothing is done on success.
 */
package app.dialogs;

import app.core.LoginPresenter;

import app.core2.AppState;
import app.core2.Logger;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import app.context.SecondaryResourceIds;
import app.core2.Strings;

public class PermissionsDialog extends PromptDialog {
    public static PermissionsDialog newInstance(ArrayList<String> permissions) {
        PermissionsDialog fragment = new PermissionsDialog();
        Bundle args = new Bundle();
        args.putStringArrayList("permissions",permissions);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * The activity must implement LoginPresenter.PresenterHolder; any other activity fails with
     * ClassCastException on the cast.
     */
    private void requestLoginPermissions(final Activity activity, ArrayList<String>permissions)
    {
        ((LoginPresenter.PresenterHolder) activity).getPresenter().getBackend().requestPublishPermissions(activity, permissions, new FacebookCallback<LoginResult>() {
            // Cancelling the Facebook flow has the same effect as tapping the negative button.
            public void onCancel()
            {
                AppState.markPermissionsPrompted();
            }
            public void onError(FacebookException exception)
            {
                // "BasicDialog" is used as the log tag.
                Logger.error("BasicDialog", exception.getMessage());
                FirebaseCrashlytics.getInstance().recordException(exception);
            }
            public void onSuccess(LoginResult loginResult)
            {
            }
        });
    }

    @Override
    public String getNegativeText() {
        return Strings.getString(SecondaryResourceIds.stringIdQ);
    }

    @Override
    public String getPositiveText() {
        return Strings.getString(SecondaryResourceIds.stringIdP);
    }

    @Override
    public String getBodyText() {
        return Strings.getString(SecondaryResourceIds.stringIdN1);
    }

    @Override
    public String getTitleText() {
        return Strings.getString(SecondaryResourceIds.stringIdM1);
    }

    @Override
    public void onNegativeClicked() {
        AppState.markPermissionsPrompted();
    }

    @Override
    public void onPositiveClicked() {
        // When the fragment has no activity, no request is sent.
        if(getActivity() != null)
        {
            ArrayList<String> permissions = getArguments().getStringArrayList("permissions");
            requestLoginPermissions(getActivity(),permissions);
        }
    }
}
