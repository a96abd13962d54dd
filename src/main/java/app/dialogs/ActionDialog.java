/*
 * Supplies a prompt dialog's title, body and button labels from string resources, and passes a
 * click on the positive button to a listener the caller may set. With no listener set, the
 * positive click calls nothing.
 */
package app.dialogs;

import app.core2.Strings;
import app.common.CommonStrings;

public class ActionDialog extends PromptDialog {
    private ActionListener listener;

    @Override
    public String getNegativeText() {
        return app.core2.Strings.getString(CommonStrings.negativeButton);
    }

    @Override
    public String getPositiveText() {
        return app.core2.Strings.getString(app.context.SecondaryResourceIds.actionPositive);
    }

    @Override
    public String getBodyText() {
        return app.core2.Strings.getString(app.context.SecondaryResourceIds.actionBody);
    }

    @Override
    public String getTitleText() {
        return app.core2.Strings.getString(app.context.SecondaryResourceIds.actionTitle);
    }

    @Override
    public void onPositiveClicked() {
        // The listener stays null until setListener is called, so a positive click before that is
        // ignored instead of throwing.
        if (listener != null) {
            listener.onAction();
        }
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public interface ActionListener {
        void onAction();
    }
}
