/*
 * Names R.id view ids for the packs screen's drawer, container, lists and subheader parts as int
 * constants. Ids are shared by name across layouts, so any layout declaring the same id yields the
 * same value.
 */
package app.context;

/**
 * View ids of the packs screen.
 */
public abstract class ResId {

    public static final int drawer_layout = R.id.drawer_layout;
    public static final int fragment_container = R.id.fragment_container;
    public static final int menu_button = R.id.menu_button;
    public static final int packs_list = R.id.packs_list;
    public static final int subheader_badge = R.id.subheader_badge;
    public static final int subheader_icon = R.id.subheader_icon;
    public static final int subheader_score = R.id.subheader_score;
    public static final int subheader_stub = R.id.subheader_stub;
    public static final int subheader_text = R.id.subheader_text;
    public static final int tooltip_layout = R.id.tooltipLayout; // the play screen's one tooltip layer
    public static final int types_list = R.id.types_list;
}
