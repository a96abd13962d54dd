package com.telvevel.logocore.models;

import java.io.Serializable;

/**
 * A message the match server sends over the socket ("serverMessage"): code, title, text and the
 * action to take ("exitMp" or "none").
 */
public class ServerMessage implements Serializable {
    /**
     * Serializable: renaming or retyping these fields changes the serialized form of stored or
     * passed messages.
     */
    private int code;
    private String title;
    private String message;
    private String action;

    public int getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    /** Never null: "none" when the server sent no action. */
    public String getAction() {
        return action != null ? action : "none";
    }
}
