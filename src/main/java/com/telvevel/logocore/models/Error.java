package com.telvevel.logocore.models;

/**
 * A server error (REST error body or socket "serverError"): a code, the action the app takes
 * ("reauth", "none", "exitMp") and a message for the user.
 */
public class Error {
    private int code;
    private String action;
    private String friendlyMessage;

    public int getCode() {
        return code;
    }

    /** Never null: "none" when the server sent no action. */
    public String getAction() {
        return action != null ? action : "none";
    }

    public String getFriendlyMessage() {
        return friendlyMessage;
    }

    @Override
    public String toString() {
        // Prints the raw action, so a missing one shows as null here although getAction() returns
        // "none".
        return "Error{code=" + code + ", action='" + action + "', friendlyMessage='" + friendlyMessage + "'}";
    }
}
