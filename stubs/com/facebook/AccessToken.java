// Stand-in for the Facebook SDK's AccessToken (com.facebook.android:facebook-core). No one can log in to Facebook here: the current token is an empty, expired one.
package com.facebook;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** A Facebook access token. */
public class AccessToken {
    /** The token held while nobody is logged in: empty, no permissions, already expired. */
    static final AccessToken LOGGED_OUT = new AccessToken("", Collections.<String>emptySet(), 0L);

    /**
     * Starts as the empty, expired token; the SDK's getCurrentAccessToken gives null when nobody
     * is logged in.
     */
    private static AccessToken current = LOGGED_OUT;

    private final String token;
    private final Set<String> permissions;
    private final long expiresAtMillis;

    public AccessToken(String token, Set<String> permissions, long expiresAtMillis) {
        this.token = token;
        this.permissions = new HashSet<>(permissions);
        this.expiresAtMillis = expiresAtMillis;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** isCurrentAccessTokenActive(): a current token that has not expired. */
    public static boolean isCurrentAccessTokenActive() {
        return current != null && !current.isExpired();
    }

    /** setCurrentAccessToken(): null means logged out (the empty, expired token). */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token != null ? token : LOGGED_OUT;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAtMillis;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
