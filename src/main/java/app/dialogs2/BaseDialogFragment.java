/*
 * Base for dialog fragments: when the view is created it removes the dialog's title, gives its
 * window a transparent background and makes it non-cancelable, and on start it applies a window
 * animation that subclasses can replace. The dialog reference taken in onCreateView stays in a
 * field until onDestroy, so setDismissable and onStart depend on onCreateView having run first.
 * showSafely wraps show so that an IllegalStateException is logged, reported to Crashlytics and
 * turned into a false result. show itself logs and returns without showing when given a null
 * manager.
 */
package app.dialogs2;

import app.core2.AppUtils;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.FragmentManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.context.StyleIds;
import app.core2.Logger;

public class BaseDialogFragment extends androidx.fragment.app.DialogFragment {

    public static final String TAG = "a";

    /**
     * Window animation style applied in onStart; it is the shared dialog animation until
     * setWindowAnimation replaces it.
     */
    private int windowAnimation = StyleIds.dialogAnimation;

    /**
     * Assigned from getDialog in onCreateView and cleared in onDestroy, so it is null outside that
     * span.
     */
    protected Dialog dialog;

    public BaseDialogFragment() {
        // Keeps this instance across activity re-creation, so fields such as windowAnimation
        // survive a configuration change.
        setRetainInstance(true);
    }

    protected int getWindowAnimation() {
        return windowAnimation;
    }

    protected void setDismissable(boolean dismissable) {
        setCancelable(dismissable);
        // Reads the dialog field, so this must be called after onCreateView has assigned it; an
        // earlier call throws a NullPointerException.
        dialog.setCanceledOnTouchOutside(dismissable);
    }

    protected void setWindowAnimation(int windowAnimation) {
        this.windowAnimation = windowAnimation;
    }

    /**
     * Returns false only when show threw IllegalStateException, for example after the host saved
     * its state. Because show returns normally on a null manager, that case also yields true.
     */
    public boolean showSafely(FragmentManager manager, String dialogTag) {
        try {
            show(manager, dialogTag);
            Logger.debug("TestMatchInvite","Dialog show should be working: "+dialogTag);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
            Logger.debug("TestMatchInvite","Dialog show failed: "+dialogTag);
            return false;
        }

        return true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the dialog that DialogFragment has already created, for later use by
        // setDismissable and onStart.
        dialog = getDialog();
        // The title feature has to be requested before the dialog's content is set, which is why
        // this runs here rather than in onStart.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        // Non-cancelable by default; subclasses that want other behaviour change it after calling
        // super.
        setCancelable(false);

        // Returns no view: subclasses call super for the window setup, then inflate and return
        // their own layout.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dialog = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppUtils.emptyViewHook(getView());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so a value set through setWindowAnimation takes effect the next
        // time the dialog starts.
        dialog.getWindow().setWindowAnimations(getWindowAnimation());
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Logs and returns instead of passing a null manager on to the superclass.
        if (manager == null) {
            Log.e(TAG, "show: FragmentManager null");
            return;
        }
        super.show(manager, tag);
    }
}
