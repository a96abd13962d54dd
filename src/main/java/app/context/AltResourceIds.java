package app.context;

/** Generated resource id constants. */
public abstract class AltResourceIds {

    /**
     * Suffix rule again, with upper bits 0x7F0B: 0x7F0B0000 (2131427328) + 0x16 (22) = 2131427350.
     * These can never equal a ResourceIds value.
     */
    public static final int ID_7F0B0016 = 2131427350;
    public static final int ID_7F0B0017 = 2131427351;
    public static final int ID_7F0B0020 = 2131427360;

    // packTypesView is a float item (1 list, 2 grid, 3 linear layout); the others are text sizes.
    public static final int packTypesView = R.dimen.pack_types_view;
    public static final int answer_key_text_size = R.dimen.answer_key_text_size;
    public static final int keyboard_key_text_size = R.dimen.keyboard_key_text_size;
}
