/*
 * Analytics parameters for a guest login from the login screen, passed by LoginDialog to
 * Analytics.logEvent.
 */
package app.dialogs2;

import java.util.HashMap;

class GuestLoginArgs extends HashMap {
    final LoginDialog loginDialog;

    GuestLoginArgs(LoginDialog loginDialog) {
        this.loginDialog = loginDialog;
        put("channel", "guest");
        put("source", "login_screen");
    }
}
