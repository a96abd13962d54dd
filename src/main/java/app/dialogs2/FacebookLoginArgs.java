/*
 * Analytics parameters for a Facebook login from the login screen, passed by LoginDialog to
 * Analytics.logEvent.
 */
package app.dialogs2;

import java.util.HashMap;

class FacebookLoginArgs extends HashMap {
        final LoginDialog loginDialog;

        FacebookLoginArgs(LoginDialog loginDialog) {
            this.loginDialog = loginDialog;
            put("channel", "facebook");
            put("source", "login_screen");
        }
    }
