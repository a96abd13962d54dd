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
}
