// Stand-in for the Facebook SDK's ShareDialog (com.facebook.share.widget.ShareDialog, facebook-share), under the obfuscated names the code uses. It can never show here.
package p1;

import android.app.Activity;

import com.facebook.internal.FacebookDialogBase;

/** The share dialog; static {@code q(Class)} = canShow(Class). */
public class a_2 extends FacebookDialogBase {
    public a_2(Activity activity) {
        super(activity);
    }

    /** canShow(contentType): no Facebook app or web dialog is reachable here. */
    public static boolean q(Class<?> contentType) {
        // Unlike the SDK, this is never true.
        return false;
    }
}
