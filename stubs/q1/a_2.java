// Stand-in for the Fyber SDK's start builder (com.fyber.Fyber: with(appId, activity).withSecurityToken(token).start()), under the obfuscated name the code uses. No Fyber service here: start() does nothing.
package q1;

import android.app.Activity;

/** Fyber start-up builder: {@code c} = with, {@code d} = withSecurityToken, {@code b} = start. */
public class a_2 {
    private a_2() {
    }

    /** with(appId, activity). */
    public static a_2 c(String appId, Activity activity) {
        return new a_2();
    }

    /** withSecurityToken(token). */
    public a_2 d(String token) {
        return this;
    }

    /** start(): there is no offer service to start here. */
    public void b() {
    }
}
