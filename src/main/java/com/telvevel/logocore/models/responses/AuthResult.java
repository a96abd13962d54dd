package com.telvevel.logocore.models.responses;

import com.telvevel.logocore.models.user.User;

/**
 * What a finished sign-in hands to its callback: the user and whether it is another user than
 * before.
 */
public class AuthResult {
    /**
     * Both fields are final, so a result never changes once built. The caller decides userChanged.
     */
    private final User user;
    private final boolean userChanged;

    public AuthResult(User user, boolean userChanged) {
        this.user = user;
        this.userChanged = userChanged;
    }

    public User getUser() {
        return user;
    }

    public boolean isUserChanged() {
        return userChanged;
    }
}
