package com.telvevel.logocore.models.responses;

import com.telvevel.logocore.models.sync.MCGameData;
import com.telvevel.logocore.models.user.User;

/**
 * Reply of the multiple-choice progress upload: the server's user and its pack list.
 */
public class MCGameDataResponse {
    private User user;
    /**
     * Has no fallback, so either getter returns null when the reply lacked that field.
     */
    private MCGameData data;

    public User getUser() {
        return user;
    }

    public MCGameData getData() {
        return data;
    }
}
