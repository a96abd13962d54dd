// Stand-in for the Facebook SDK's ShareDialog (com.facebook.share.widget.ShareDialog, facebook-share). It can never show here.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.FacebookDialogBase;

/** The share dialog. */
public class ShareDialog extends FacebookDialogBase {
    public ShareDialog(Activity activity) {
        super(activity);
    }

    /** canShow(contentType): no Facebook app or web dialog is reachable here. */
    public static boolean canShow(Class<?> contentType) {
        return false;
    }
}
