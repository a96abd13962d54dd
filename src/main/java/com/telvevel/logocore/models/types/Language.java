package com.telvevel.logocore.models.types;

/**
 * A content language from the "languages" section of the content sync. The alphabet holds the
 * upper-case letters of the language, because answers are compared upper-cased.
 */
public class Language {
    private String id;
    private String name;
    /**
     * Upper-case letters only; a lower-case letter here would never match an upper-cased answer.
     */
    private String alphabet;
    /**
     * True for right-to-left scripts.
     */
    private boolean rtl;

    public Language(String id, String name, String alphabet, boolean rtl) {
        this.id = id;
        this.name = name;
        this.alphabet = alphabet;
        this.rtl = rtl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The letters of the language (the callers' spelling). */
    public String getAlphbet() {
        return alphabet;
    }

    public boolean isRTL() {
        return rtl;
    }
}
