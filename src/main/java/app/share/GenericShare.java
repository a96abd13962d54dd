/*
 * Shares a formatted text message and link through the system chooser. When a result comes back
 * with request code 1127, it tells the stored listener the share finished.
 */
package app.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import app.context.SecondaryResourceIds;
import app.core2.Strings;

public class GenericShare {
    private Activity activity;
    private ShareManager.CompletionListener completionListener;

    public GenericShare(Activity activity) {
        this.activity = activity;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code counts here, including a cancel, and the listener stays set after
        // firing.
        if (requestCode == 1127) {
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

        // The format string receives the caller's template first and the app name second, and the
        // link goes on its own line.
        String s = String.format(Strings.getString(SecondaryResourceIds.shareMessageFormat), messageTemplate, Strings.getString(SecondaryResourceIds.appName));
        s += "\n" + appLinkUrl;

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Your turn");
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, s);
        // If no chooser can start, the listener is not stored and the user sees nothing.
        try {
            activity.startActivityForResult(Intent.createChooser(sendIntent, "Share via"), 1127);
            completionListener = listener;
        }
        catch (ActivityNotFoundException e) {
        }
    }
}
