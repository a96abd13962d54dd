/*
 * Asks the player to confirm taking a hint for a logo, with the body text and cost depending on
 * how many hints were already used. The factory stores the used count in the arguments.
 * getBodyText reads it into a field, and onPositiveClicked reads that field later, so the body
 * text has to be built before the button can be pressed. On confirm, multiple-choice mode also
 * charges the hint through AppState, and the holder always moves to its next hint.
 */
package app.dialogs;

import android.os.Bundle;

import com.telvevel.logocore.models.config.ConfigManager;

import adapters.LogoViewHolder;

import app.context.SecondaryResourceIds;
import app.core2.AppState;
import app.core2.Strings;

public class HintDialog extends LogoDialogBase {
    public static final String TAG = RevealHintDialog.class.getSimpleName();

    /**
     * Only set by getBodyText; until then it stays 0, so onPositiveClicked would act as if this
     * were the first hint.
     */
    private int usedCount;

    public static HintDialog newInstance(LogoViewHolder holder, int usedCount) {
        HintDialog self = new HintDialog();
        self.setViewHolder(holder);
        Bundle args = new Bundle();
        args.putInt("usedCount", usedCount);
        self.setArguments(args);
        return self;
    }

    @Override
    public String getBodyText() {
        usedCount = getArguments().getInt("usedCount");
        String bodyText;
        // A count of 0 picks the first-hint text and the first-hint cost; any other count,
        // including 2 or more, picks the second-hint text and cost.
        if (usedCount == 0) {
            bodyText = ConfigManager.getInstance().isMultipleChoiceMode() ?
                    Strings.getString(SecondaryResourceIds.textHintsFirstMC) :
                    Strings.getString(SecondaryResourceIds.textHintsFirst);
            // The cost is turned into text by concatenating it with an empty string, so a cost of
            // 5 replaces the placeholder with "5".
            bodyText = bodyText.replace("[hints_amount]", ConfigManager.getInstance().getFirstHintCost() + "");
        } else {
            bodyText = ConfigManager.getInstance().isMultipleChoiceMode() ?
                    Strings.getString(SecondaryResourceIds.textHintsSecondMC) :
                    Strings.getString(SecondaryResourceIds.textHintsSecond);
            bodyText = bodyText.replace("[hints_amount]", ConfigManager.getInstance().getSecondHintCost() + "");
        }
        return bodyText;
    }

    @Override
    public String getTitleText() {
        return Strings.getString(SecondaryResourceIds.textHintTitle);
    }

    @Override
    public void onPositiveClicked() {
        if (viewHolder == null) return;
        // Only multiple-choice mode charges here: a count of 0 uses the free hint, 1 uses a paid
        // hint, and higher counts charge nothing.
        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            if (usedCount == 0) {
                AppState.useFreeHint();
            } else if (usedCount == 1) {
                AppState.useHint();
            }
        }
        // Runs in both modes once a holder is present; with no holder the confirm does nothing,
        // and PromptDialog still dismisses.
        viewHolder.useNextHint();
    }
}
