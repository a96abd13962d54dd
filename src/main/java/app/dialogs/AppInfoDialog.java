/*
 * Shows app and user information in a content dialog, with an action button that copies the same
 * information to the clipboard as text. onCreateView lets ContentDialog build the base view, then
 * creates an AppInfo from the app config and the current user and fills four text views from it.
 * The button handler reads the appInfo stored at that point, so it depends on onCreateView having
 * run.
 */
package app.dialogs;

import app.config.AppConfig;
import app.config.AppInfo;
import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import app.context.SecondaryResourceIds;
import app.core2.AppUtils;
import app.core2.Strings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.views.LTextView;

public class AppInfoDialog extends ContentDialog {

    /**
     * Created in onCreateView and read again by onActionClicked when the text is copied.
     */
    private AppInfo appInfo;

    @Override
    public String getButtonText() {
        return Strings.getString(SecondaryResourceIds.appInfoButton);
    }

    @Override
    public int getStubLayoutResId() {
        return PrimaryResourceIds.appInfoContent;
    }

    @Override
    public String getTitleText() {
        return Strings.getString(SecondaryResourceIds.appInfoTitle);
    }

    @Override
    public boolean showButton() {
        return true;
    }

    @Override
    public void onActionClicked() {
        if(getActivity() != null) {
            // Skipped when the fragment is detached, since the clipboard call needs the activity;
            // prefixing the empty string turns the value into a String.
            AppUtils.copyToClipboard(getActivity(), "App Info", "" + appInfo.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View baseView = super.onCreateView(inflater, container, savedInstanceState);

        // These ids are looked up in the view returned by super.onCreateView, so they must exist
        // in the view ContentDialog builds, and each must be an LTextView or the cast throws.
        TextView titleView = (LTextView)baseView.findViewById(ResourceIds.appInfoTitle);
        TextView mainTextView = (LTextView)baseView.findViewById(ResourceIds.appInfoText);
        TextView textView1 = (LTextView) baseView.findViewById(ResourceIds.appInfoDetails);
        TextView textView2 = (LTextView) baseView.findViewById(ResourceIds.appInfoExtra);

        appInfo = new AppInfo(AppConfig.getInstance(), User.getInstance());
        titleView.setText(appInfo.getTitle());
        mainTextView.setText(appInfo.getText());

        // The details and extra lines are optional; when either is null, its view keeps the text
        // it already has in the layout.
        if (appInfo.getDetails() != null) {
            textView1.setText(appInfo.getDetails());
        }

        if (appInfo.getExtra() != null) {
            textView2.setText(appInfo.getExtra());
        }

        return baseView;
    }
}
