package app.db;

/**
 * Keys for the change tracking of the content database.
 */
public final class DatabaseProvider {
    /** Key of the logo content changes: the time of the last content sync. */
    public static final int LOGO_CHANGES = 0;

    /**
     * The class holds constants only, and the private constructor keeps it from being
     * instantiated.
     */
    private DatabaseProvider() {
    }
}
