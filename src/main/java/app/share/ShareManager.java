/*
 * Groups a WhatsApp, a Messenger and a generic share handler built on the same activity, so the
 * host can forward activity results and clear listeners in one call each.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;

public class ShareManager {
    private WhatsAppShare whatsAppShare;
    private MessengerShare messengerShare;
    private GenericShare genericShare;

    public ShareManager(Activity activity) {
        whatsAppShare = new WhatsAppShare(activity);
        messengerShare = new MessengerShare(activity);
        genericShare = new GenericShare(activity);
    }

    public GenericShare getGenericShare() {
        return genericShare;
    }

    public MessengerShare getMessengerShare() {
        return messengerShare;
    }

    public WhatsAppShare getWhatsAppShare() {
        return whatsAppShare;
    }

    /**
     * Every result goes to all three handlers in this order; GenericShare reacts to 1127 and
     * WhatsAppShare to 1125 with RESULT_OK, ignoring the rest.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        whatsAppShare.onActivityResult(requestCode, resultCode, data);
        messengerShare.onActivityResult(requestCode, resultCode, data);
        genericShare.onActivityResult(requestCode, resultCode, data);
    }

    public void clearListeners() {
        whatsAppShare.clearListener();
        messengerShare.clearListener();
        genericShare.clearListener();
    }

    public interface ShareManagerProvider {
        ShareManager getShareManager();
    }

    public interface CompletionListener {
        void onComplete();
    }
}
