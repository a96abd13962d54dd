package com.telvevel.logocore.models.responses;

import com.telvevel.logocore.models.user.User;

/**
 * Reply of a sign-in or sign-out: the server's user and the session token.
 */
public class AuthResponse {
    private User user;
    private String authToken;

    public User getUser() {
        return user;
    }

    public String getAuthToken() {
        return authToken;
    }

    @Override
    public String toString() {
        // Prints only the user's id, not the whole user. A null user prints as null.
        return "AuthResponse{user=" + (user != null ? user.getId() : null) + ", authToken='" + authToken + "'}";
    }
}
