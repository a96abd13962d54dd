/*
 * Content dialog with a takedown layout, title and one always-shown button. Tapping the button
 * starts an email through AppUtils with a takedown subject line.
 */
package app.dialogs;

import app.context.PrimaryResourceIds;
import app.context.SecondaryResourceIds;
import app.core2.AppUtils;
import app.core2.Strings;

public class TakedownRequestDialog extends ContentDialog{

    @Override
    public int getStubLayoutResId() {
        return PrimaryResourceIds.layoutTakedown;
    }

    @Override
    public boolean showButton() {
        return true;
    }

    @Override
    public String getButtonText() {
        return Strings.getString(SecondaryResourceIds.textTakedownButton);
    }

    @Override
    public String getTitleText() {
        return Strings.getString(SecondaryResourceIds.textTakedownTitle);
    }

    @Override
    public void onActionClicked() {
        // Passes the current activity, which is null if the fragment is detached.
        AppUtils.sendEmailWithInfo(getActivity(), "Takedown Request", false);
    }
}
