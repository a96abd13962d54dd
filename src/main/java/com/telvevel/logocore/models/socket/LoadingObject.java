package com.telvevel.logocore.models.socket;

import java.util.ArrayList;

/**
 * Socket payload of "startLoading": the match's rounds, whose images the client downloads.
 */
public class LoadingObject {
    /**
     * Null if the payload had no logos. There is no empty-list fallback.
     */
    private ArrayList<LogoObject> logos;

    public ArrayList<LogoObject> getLogos() {
        return logos;
    }
}
