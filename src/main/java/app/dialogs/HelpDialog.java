/*
 * Info dialog that shows a fixed help title with the help message as its subtitle. It keeps the
 * default button and has no image or click action; newInstance takes no arguments.
 */
package app.dialogs;

import app.context.SecondaryResourceIds;
import app.core2.Strings;

public class HelpDialog extends InfoDialogFragment {

    @Override
    public String getTitleText() {
        return Strings.getString(SecondaryResourceIds.helpTitle);
    }

    @Override
    public String getSubtitleText() {
        return Strings.getString(SecondaryResourceIds.helpMessage);
    }

    public static HelpDialog newInstance() {
        HelpDialog dialogFragment = new HelpDialog();
        return dialogFragment;
    }
}
