package app.context;

/**
 * Menu resource ids.
 */
public abstract class MenuIds {

    /**
     * This is a menu resource id for MenuInflater.inflate, not the id of a menu item.
     */
    public static final int menu_matches = R.menu.menu_matches;
}
