/*
 * Shows a titled dialog with a progress bar and a percentage label for pack downloads. Callers
 * create it, show it, push 0–100 values through setProgress, and close it with dismissIfShown.
 * onCreateView binds the views and sets the bar's range. onStart stretches the window to full
 * width.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import app.context.SecondaryResourceIds;
import app.core2.Strings;

public class ProgressDialog2 extends BaseDialog {
    private TextView percentText;
    private ProgressBar progressBar;

    public static ProgressDialog2 newInstance() {
        return new ProgressDialog2();
    }

    /**
     * Negative values are ignored. Calls made before onCreateView find null views and change
     * nothing, so that progress is lost. A value of 42 moves the bar to 42 of 100 and shows "42%".
     */
    public void setProgress(int progress) {
        if (progress < 0) return;
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
        if (percentText != null) {
            percentText.setText(progress + "%");
        }
    }

    /**
     * Does nothing when the dialog was never created or the fragment is no longer attached, so it
     * can be called more than once.
     */
    public void dismissIfShown() {
        if (dialog != null && isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.setCancelable(true);
        View view = inflater.inflate(PrimaryResourceIds.layoutProgressDialog, container, false);
        TextView title = view.findViewById(ResourceIds.progressTitle);
        title.setText(Strings.getString(SecondaryResourceIds.textProgress).replace("[pack_object]", Strings.getString(SecondaryResourceIds.packObject)));
        percentText = view.findViewById(ResourceIds.progressPercent);
        progressBar = view.findViewById(ResourceIds.progressBar);
        // The maximum of 100 makes setProgress values act as percentages.
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setMax(100);
        }
        return view;
    }

    @Override
    public void onStart () {
        super.onStart();
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
