package com.telvevel.logocore.models.responses;

import com.telvevel.logocore.models.sync.KBGameData;
import com.telvevel.logocore.models.user.User;

/**
 * Reply of the keyboard-mode progress upload: the server's user and its merged progress.
 */
public class KBGameDataResponse {
    private User user;
    /**
     * Has no fallback, so either getter returns null when the reply lacked that field.
     */
    private KBGameData data;

    public User getUser() {
        return user;
    }

    public KBGameData getData() {
        return data;
    }
}
