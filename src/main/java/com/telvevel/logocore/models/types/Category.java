package com.telvevel.logocore.models.types;

/**
 * A logo category from the "categories" section of the content sync: its id and its name, shown
 * in share texts and on the category ribbon of a logo.
 */
public class Category {
    private int cid;
    private String name;

    /**
     * Saved with CONFLICT_REPLACE, so a later sync row that conflicts with a stored one replaces
     * it.
     */
    public Category(int cid, String name) {
        this.cid = cid;
        this.name = name;
    }

    public int getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }
}
