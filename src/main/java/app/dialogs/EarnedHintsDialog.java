/*
 * Info dialog announcing earned hints. newInstance stores the amount in the arguments, and the
 * subtitle uses the singular string for exactly 1 and the plural string otherwise, with "[amount]"
 * replaced by the number. The image appears only when the layout config enables it.
 */
package app.dialogs;

import app.core2.Strings;
import android.os.Bundle;

import com.telvevel.logocore.models.LayoutConfig;

public class EarnedHintsDialog extends InfoDialogFragment {
    public static String hintsAmountKey = "hintsAmount";

    public static EarnedHintsDialog newInstance(int amount) {
        EarnedHintsDialog frag = new EarnedHintsDialog();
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
    public int getImageRes() {
        // Returns 0 when the layout config turns the image off.
        int res = 0;
        if (LayoutConfig.isDialogHintsEarnedWithImage()) {
            res = app.context.DrawableIds.hintsEarned;
        }
        return res;
    }

    @Override
    public String getSubtitleText() {
        // With no arguments the amount stays 0, which selects the plural string and puts "0" in
        // place of "[amount]".
        int hintsAmount = 0;
        if (getArguments() != null) {
            hintsAmount = getArguments().getInt(hintsAmountKey);
        }

        String text = app.core2.Strings.getString(hintsAmount == 1 ? app.context.SecondaryResourceIds.hintsAmountSingular : app.context.SecondaryResourceIds.hintsAmountPlural);
        return text.replace("[amount]", "" + hintsAmount);
    }

    @Override
    public String getTitleText() {
        return app.core2.Strings.getString(app.context.SecondaryResourceIds.hintsEarnedTitle);
    }
}
