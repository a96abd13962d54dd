/*
 * Prompt dialog that needs a LogoViewHolder passed in through setViewHolder before it is shown.
 * Without one, onCreateView dismisses the dialog, reports an IllegalStateException to Crashlytics
 * and returns no view.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import adapters.LogoViewHolder;

public abstract class LogoDialogBase extends PromptDialog {
    /**
     * The tag uses LogoHolderDialog's simple name, not this class's name.
     */
    public static final String TAG = LogoHolderDialog.class.getSimpleName();

    protected LogoViewHolder viewHolder;

    public void setViewHolder(LogoViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The holder exists only in a field set by the caller, so any instance shown without
        // setViewHolder ends up here.
        if (viewHolder == null) {
            dismissAllowingStateLoss();
            final String message = this + " : LogoViewHolder instance is null";
            FirebaseCrashlytics.getInstance().recordException(new IllegalStateException(message));
            return null;
        }

        return rootView;
    }
}
