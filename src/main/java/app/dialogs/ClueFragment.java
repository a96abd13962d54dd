/*
 * A confirmation dialog for using a clue on a logo: its title and body come from localized
 * strings, and confirming passes the clue number, which newInstance keeps in the fragment
 * arguments, to the view holder's useClue.
 */
package app.dialogs;

import android.os.Bundle;

import adapters.LogoViewHolder;

import app.context.SecondaryResourceIds;
import app.core2.Strings;

public class ClueFragment extends LogoDialogBase {
    public static final String TAG = RevealHintDialog.class.getSimpleName();

    public static ClueFragment newInstance(LogoViewHolder viewHolder, int clueNum) {
        ClueFragment result = new ClueFragment();
        result.setViewHolder(viewHolder);

        Bundle args = new Bundle();
        args.putInt("clueNum", clueNum);
        result.setArguments(args);

        return result;
    }

    @Override
    public String getTitleText() {
        // The "[object_lower]" placeholder in the hint title is replaced with the string stored
        // under objectLower.
        return Strings.getString(SecondaryResourceIds.hintTitle).replace("[object_lower]", Strings.getString(SecondaryResourceIds.objectLower));
    }

    @Override
    public String getBodyText() {
        return Strings.getString(SecondaryResourceIds.clueBody);
    }

    @Override
    public void onPositiveClicked() {
        // Without a view holder there is nothing to apply the clue to, so confirming does nothing.
        if (viewHolder == null) {
            return;
        }

        int clueNum = getArguments().getInt("clueNum");
        viewHolder.useClue(clueNum);
    }
}
