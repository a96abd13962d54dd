/*
 * Shows the offline-mode explanation, with the manual pack download limit filled into the text and
 * an optional toggle button. The factory stores whether the button is shown. Each tap flips the
 * app-wide offline setting, logs an analytics event when the mode was just turned on, notifies a
 * parent fragment that implements the listener, and then relabels the button.
 */
package app.dialogs;

import android.os.Bundle;

import com.telvevel.logocore.models.config.ConfigManager;

import app.context.PrimaryResourceIds;
import app.context.SecondaryResourceIds;
import app.core2.Strings;

import app.config.AppConfig;
import app.analytics.Analytics;

public class OfflineModeDialog extends ContentDialog {
    public static final String TAG = "D0";

    /**
     * Implemented by the parent fragment that hosts this dialog, so it can refresh itself after a
     * toggle.
     */
    public interface OfflineModeListener {
        void onOfflineModeChanged();
    }

    public static OfflineModeDialog newInstance(boolean showToggleButton) {
        OfflineModeDialog dialog = new OfflineModeDialog();
        Bundle args = new Bundle();
        args.putBoolean("showToggleButton", showToggleButton);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public String getButtonText() {
        // Reads the current mode every time it is called, so the label always matches the setting
        // at that moment.
        return AppConfig.getInstance().isOfflineMode() ? Strings.getString(SecondaryResourceIds.textOfflineOn) : Strings.getString(SecondaryResourceIds.textOfflineOff);
    }

    @Override
    public int getStubLayoutResId() {
        return PrimaryResourceIds.layoutOfflineModeStub;
    }

    @Override
    public String getContentText() {
        // For a limit of 3, "[limit]" becomes "3" and "[pack_object_plural]" becomes the localized
        // plural of the pack noun.
        return Strings.getString(SecondaryResourceIds.textManualLimit)
                .replace("[limit]", ConfigManager.getInstance().getPackManualDownloadLimit() + "")
                .replace("[pack_object_plural]", Strings.getString(SecondaryResourceIds.packObjectPlural));
    }

    @Override
    public String getTitleText() {
        return Strings.getString(SecondaryResourceIds.textOfflineTitle);
    }

    @Override
    public boolean showButton() {
        // Reads the flag written by newInstance.
        return getArguments().getBoolean("showToggleButton");
    }

    @Override
    public void onActionClicked() {
        // Toggles first and then reads the new state, so the event is only logged when this tap
        // turned offline mode on.
        AppConfig.getInstance().toggleOfflineMode();
        if (AppConfig.getInstance().isOfflineMode()) {
            if (getActivity() != null) {
                Analytics.logEvent(getActivity(), "offline_mode_enabled");
            }
        }
        // Dialogs shown from an activity or from a parent that does not implement the listener
        // still toggle, but no one is told.
        if (getParentFragment() instanceof OfflineModeListener) {
            ((OfflineModeListener)getParentFragment()).onOfflineModeChanged();
        }
        // Relabels the button by hand, because the view was labeled when it was created and the
        // mode has changed since.
        actionButton.setText(getButtonText());
    }
}
