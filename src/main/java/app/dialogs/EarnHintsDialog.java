package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.context.R;
import app.ui.EarnHintsViewManager;

/**
 * The earn-hints shop: the hint count, the in-app purchases and the list of offers that earn
 * hints. The offers are run by {@link EarnHintsViewManager}; the dialog closes when an offer opens
 * another screen.
 */
public class EarnHintsDialog extends BaseDialog {
    private EarnHintsViewManager viewManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setDialogCancelable(true);
        View view = inflater.inflate(R.layout.dialog_earn_hints, container, false);
        viewManager = new EarnHintsViewManager(getActivity(), view);
        viewManager.init(this::dismissAllowingStateLoss);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (viewManager != null) {
            viewManager.release();
            viewManager = null;
        }
        super.onDestroyView();
    }
}
