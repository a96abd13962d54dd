/*
 * Info dialog reporting how many hints were used. The amount is passed and formatted as in
 * EarnedHintsDialog, with its own title and no image override.
 */
package app.dialogs;

import app.core2.Strings;
import android.os.Bundle;

public class HintsUsedDialog extends InfoDialogFragment {
    public static String hintsAmountKey = "hintsAmount";

    public static HintsUsedDialog newInstance(int amount) {
        HintsUsedDialog frag = new HintsUsedDialog();
        Bundle args = new Bundle();
        args.putInt(hintsAmountKey, amount);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public int getExtraLayoutRes() {
        return app.context.PrimaryResourceIds.dialogHintsContent;
    }

    @Override
    public String getSubtitleText() {
        // An amount of 1 picks the singular string; 0 (also the value when there are no arguments)
        // or 5 picks the plural, and "[amount]" becomes that number.
        int hintsAmount = 0;
        if (getArguments() != null) {
            hintsAmount = getArguments().getInt(hintsAmountKey);
        }

        String text = app.core2.Strings.getString(hintsAmount == 1 ? app.context.SecondaryResourceIds.hintsAmountSingular : app.context.SecondaryResourceIds.hintsAmountPlural);
        return text.replace("[amount]", "" + hintsAmount);
    }

    @Override
    public String getTitleText() {
        return app.core2.Strings.getString(app.context.SecondaryResourceIds.hintsUsedTitle);
    }
}
