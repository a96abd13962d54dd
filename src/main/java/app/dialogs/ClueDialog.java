/*
 * Shows one clue in the content-dialog layout, with no action button. The clue number and text are
 * stored in the fragment arguments. The title is a string resource in which every "[num]" is
 * replaced by the number, so clue 3 puts "3" there.
 */
package app.dialogs;

import app.core2.Strings;
import android.os.Bundle;

public class ClueDialog extends ContentDialog {
    public static ClueDialog newInstance(int clueNum, String clue) {
        ClueDialog dlg = new ClueDialog();
        Bundle b = new Bundle();
        b.putInt("clueNum", clueNum);
        b.putString("clue", clue);
        dlg.setArguments(b);

        return dlg;
    }

    @Override
    public int getStubLayoutResId() {
        return app.context.PrimaryResourceIds.dialogClueContent;
    }

    @Override
    public String getContentText() {
        // Arguments exist only when the dialog is built through newInstance; a dialog made with
        // the bare constructor throws here.
        return getArguments().getString("clue");
    }

    @Override
    public String getTitleText() {
        int clueNum = getArguments().getInt("clueNum");
        String header = app.core2.Strings.getString(app.context.SecondaryResourceIds.clueTitle);
        return header.replace("[num]", "" + clueNum);
    }

    @Override
    public boolean showButton() {
        return false;
    }
}
