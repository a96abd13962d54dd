/*
 * Dialog that only inflates a fixed info layout and attaches no listeners. Its theme and an
 * info-specific animation style are chosen in onCreate, before any view exists.
 */
package app.dialogs2;

import app.dialogs.BaseDialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.context.PrimaryResourceIds;
import app.context.StyleIds;

public class InfoDialogFragment extends BaseDialog {
    public static InfoDialogFragment newInstance() {
        return new InfoDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, hence onCreate; style 0 is
        // STYLE_NORMAL.
        setStyle(0, StyleIds.dialogTheme);
        setThemeResId(StyleIds.infoDialogAnimation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setDialogCancelable(true);
        View top = inflater.inflate(PrimaryResourceIds.infoDialog, container, false);
        return top;
    }
}
