/*
 * Asks the player to confirm revealing a logo for a configured hint cost. On confirm it calls
 * handler on the logo holder.
 */
package app.dialogs;

import com.telvevel.logocore.models.config.ConfigManager;

import adapters.LogoViewHolder;

import app.context.SecondaryResourceIds;
import app.core2.Strings;

public class RevealHintDialog extends LogoDialogBase {
    public static final String TAG = "F";

    public static RevealHintDialog newInstance(LogoViewHolder holder) {
        RevealHintDialog dialog = new RevealHintDialog();
        dialog.setViewHolder(holder);
        return dialog;
    }

    @Override
    public String getBodyText() {
        // Only a cost of exactly 1 takes the singular word, so a cost of 3 fills "[hints_amount]"
        // with "3 " followed by the plural word.
        String revealType = Strings.getString(
                ConfigManager.getInstance().getRevealCost() == 1 ? SecondaryResourceIds.textRevealSingular : SecondaryResourceIds.textRevealPlural
        );
        return Strings
                .getString(SecondaryResourceIds.textRevealHintBody)
                .replace("[hints_amount]", ConfigManager.getInstance().getRevealCost() + " " + revealType);
    }

    @Override
    public String getTitleText() {
        return Strings.getString(SecondaryResourceIds.textRevealHintTitle);
    }

    @Override
    public void onPositiveClicked() {
        // With no holder, confirming only dismisses through PromptDialog.
        if (viewHolder == null) return;
        viewHolder.handler();
    }
}
