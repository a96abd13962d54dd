// Stand-in for the Fyber SDK's start builder (com.fyber.Fyber: with(appId, activity).withSecurityToken(token).start()). No Fyber service here: start() does nothing.
package com.fyber;

import android.app.Activity;

/** Fyber start-up builder. */
public class Fyber {
    private Fyber() {
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber();
    }

    public Fyber withSecurityToken(String token) {
        return this;
    }

    /** start(): there is no offer service to start here. */
    public void start() {
    }
}
