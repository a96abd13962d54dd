package app.share;

import android.content.Context;

/**
 * Start-up hook of sharing, run from Game.init. Shared images are the logo files already on
 * disk, handed out through FileUris, so there is nothing to prepare.
 */
public final class ShareHelper {
    private ShareHelper() {
    }

    /**
     * This does nothing; the class comment explains why.
     */
    public static void init(Context context) {
    }
}
