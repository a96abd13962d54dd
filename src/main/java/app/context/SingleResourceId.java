package app.context;

// Generated resource identifier.
public abstract class SingleResourceId {

    /**
     * This is the only value in this class. As a constant it is inlined into callers, so changing
     * it needs those callers recompiled.
     */
    public static final int ID = 2131623937;

}
