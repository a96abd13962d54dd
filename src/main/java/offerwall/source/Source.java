/*
 * Origin tags whose toString returns a short code, e.g. OFFER_WALL prints "ofw".
 */
package offerwall.source;

public enum Source {
    OFFER_WALL("ofw"),
    UNKNOWN("unknown");

    private final String code;

    Source(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
