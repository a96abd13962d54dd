/*
 * Sends a formatted text message with the app link straight to the WhatsApp package. It reports
 * completion to a listener only when the result arrives with request code 1125 and RESULT_OK; any
 * other code, including a cancel, leaves the listener uncalled.
 */
package app.share;

import app.core.Toaster;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import app.context.SecondaryResourceIds;
import app.core2.Strings;

public class WhatsAppShare {
    private Activity activity;
    private ShareManager.CompletionListener completionListener;

    public WhatsAppShare(Activity activity) {
        this.activity = activity;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 1125) {
            ShareManager.CompletionListener listener = this.completionListener;
            if (listener != null) listener.onComplete();
        }
    }

    public void clearListener() {
        completionListener = null;
    }

    public void share(String messageTemplate, String appLinkUrl, ShareManager.CompletionListener listener) {
        if(activity == null)
            return;

        // Same message as GenericShare: the template and app name go into the format string, with
        // the link on a new line.
        String s = String.format(Strings.getString(SecondaryResourceIds.shareMessageFormat), messageTemplate, Strings.getString(SecondaryResourceIds.appName));
        s += "\n" + appLinkUrl;

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.setPackage("com.whatsapp");
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, s);
        try {
            activity.startActivityForResult(sendIntent, 1125);
            // Stored only after the activity starts, so a missing app leaves any earlier listener
            // in place.
            completionListener = listener;
        }
        catch (ActivityNotFoundException e) {
            // Thrown when nothing handles the WhatsApp package, so a fixed English toast is shown
            // instead.
            Toaster.showToast(activity, "WhatsApp have not been installed.");
        }
    }
}
