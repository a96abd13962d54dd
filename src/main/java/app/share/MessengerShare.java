package app.share;

import app.core.Toaster;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import app.context.SecondaryResourceIds;
import app.core2.Strings;

/**
 * Sends the invite text straight to Facebook Messenger ("com.facebook.orca") and reports
 * completion through request code 1126.
 */
public class MessengerShare {
    private static final int REQUEST_CODE = 1126;

    private Activity activity;
    private ShareManager.CompletionListener completionListener;

    public MessengerShare(Activity activity) {
        this.activity = activity;
    }

    /** Only a RESULT_OK for this helper's request counts as a completed share. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The listener is read once, so clearListener cannot null it between the check and the
        // call.
        ShareManager.CompletionListener listener = completionListener;
        // Other request codes and a cancelled share are ignored, and the listener is kept.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && listener != null) {
            listener.onComplete();
        }
    }

    public void clearListener() {
        completionListener = null;
    }

    /** The message is the share template filled with the sender and the app name, then the link. */
    public void share(String senderName, String appLinkUrl, ShareManager.CompletionListener listener) {
        if (activity == null) {
            return;
        }
        // The template's first format argument is the sender and the second is the app name. The
        // link follows on its own line.
        String text = String.format(Strings.getString(SecondaryResourceIds.shareMessageFormat), senderName,
                Strings.getString(SecondaryResourceIds.appName)) + "\n" + appLinkUrl;
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .setPackage("com.facebook.orca")
                .putExtra(Intent.EXTRA_TEXT, text);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
            // The listener is stored only once Messenger has launched. If it is not installed, the
            // toast shows and any earlier listener stays.
            completionListener = listener;
        } catch (ActivityNotFoundException e) {
            Toaster.showToast(activity, "Messenger has not been installed.");
        }
    }
}
