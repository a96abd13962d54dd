/*
 * Base for the app's dialog fragments: it keeps the instance across configuration changes, applies
 * a dialog theme in onCreate, removes the title and makes the window background transparent in
 * onCreateView, and sets the window animation in onStart. The `dialog` field is filled in
 * onCreateView and cleared in onDestroy, so setDialogCancelable and onStart depend on onCreateView
 * having run. Subclasses inflate their own views, because this onCreateView returns null.
 */
package app.dialogs;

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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class BaseDialog extends DialogFragment {
    protected Dialog dialog;
    /**
     * Window animation style applied in onStart; subclasses can change it with setThemeResId
     * before the dialog starts.
     */
    private int themeResId = app.context.StyleIds.dialogAnimation;

    public BaseDialog() {
        setRetainInstance(true);
    }

    protected int getThemeResId() {
        return this.themeResId;
    }

    protected void setThemeResId(int resId) {
        this.themeResId = resId;
    }

    /**
     * Needs `dialog` from onCreateView; calling it earlier throws a NullPointerException.
     */
    protected void setDialogCancelable(boolean cancelable) {
        this.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    /**
     * show can throw IllegalStateException, for example once the fragment manager has saved its
     * state; this catches it, reports it to Crashlytics and returns false instead of crashing.
     */
    public boolean showSafely(FragmentManager manager, String tag) {
        try {
            show(manager, tag);
            return true;
        } catch (java.lang.IllegalStateException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, app.context.StyleIds.dialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCanceledOnTouchOutside(false);
        // Non-cancelable by default; subclasses such as ContentDialog turn this back on after
        // calling super.
        setCancelable(false); // assume false until overridden by other dialogs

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
        View view = getView();
        AppUtils.emptyViewHook(view);
    }

    @Override
    public void onStart() {
        // `dialog` comes from onCreateView, so this assumes that method has already run.
        if (dialog.getWindow() != null)
            dialog.getWindow().setWindowAnimations(getThemeResId());

        super.onStart();
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        // A null manager is logged and ignored, so showSafely still returns true in that case.
        if (fm == null) {
            Log.e("BasicDialog", "show: FragmentManager null");
            return;
        }

        super.show(fm, tag);
    }
}
