/*
 * Supplies the texts of a compact confirm prompt to PromptDialog and passes a tap on the positive
 * button to a ConfirmCallback. The body text is built by replacing the [pack_object_plural_lower]
 * placeholder, and the positive label by String.format with a second string as its argument.
 */
package app.dialogs;

import app.context.SecondaryResourceIds;
import app.core2.Strings;

public class ConfirmDialog extends PromptDialog {
    public static ConfirmDialog newInstance(ConfirmCallback callback) {
        ConfirmDialog fragment = new ConfirmDialog();
        fragment.setCallback(callback);
        return fragment;
    }



    /**
     * Set only through newInstance or setCallback, and kept in this field rather than in the
     * arguments Bundle.
     */
    private ConfirmCallback callback;

    @Override
    public boolean isCompactLayout() {
        return true;
    }

    @Override
    public String getNegativeText() {
        return Strings.getString(SecondaryResourceIds.stringIdE5);
    }

    @Override
    public String getPositiveText() {
        return String.format(Strings.getString(SecondaryResourceIds.stringIdF5),Strings.getString(SecondaryResourceIds.stringIdLowN4));
    }

    @Override
    public String getBodyText() {
        return Strings.getString(SecondaryResourceIds.stringIdC5).replace("[pack_object_plural_lower]",Strings.getString(SecondaryResourceIds.stringIdO4));
    }

    @Override
    public String getTitleText() {
        return Strings.getString(SecondaryResourceIds.stringIdG5);
    }

    /**
     * With no callback set, the tap is ignored, so the dialog can be shown without one.
     */
    @Override
    public void onPositiveClicked() {
        if(callback != null)
            callback.onConfirm();
    }


    public void setCallback(ConfirmCallback callback)
    {
        this.callback = callback;
    }

    public interface ConfirmCallback
    {
        void onConfirm();
    }
}
