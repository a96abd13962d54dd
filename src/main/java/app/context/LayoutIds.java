/*
 * Holds R.layout ids for the pack-type screens in grid and list form and for the matches screen.
 * Unlike the abstract holders, it is final with a private constructor.
 */
package app.context;

/** Layout ids read by the pack-types and matches screens. */
public final class LayoutIds {

    public static final int fragment_pack_types_grid = R.layout.fragment_pack_types_grid;
    public static final int fragment_pack_types_list = R.layout.fragment_pack_types_list;
    public static final int layout_matches = R.layout.layout_matches;
    public static final int pack_type_expanded_item = R.layout.pack_type_expanded_item;
    /**
     * A separate layout from pack_type_expanded_item, not a flag on it.
     */
    public static final int pack_type_expanded_item_horizontal_progress = R.layout.pack_type_expanded_item_horizontal_progress;
    public static final int pack_type_grid_item = R.layout.pack_type_grid_item;
    public static final int pack_type_list_item = R.layout.pack_type_list_item;
    public static final int pack_types_header = R.layout.pack_types_header;

    private LayoutIds() {
    }
}
