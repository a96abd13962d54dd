package rate.dialog;

/** Callbacks of the rate-us dialog. */
public final class RateUsCallbacks {
    /** Go to the store after a positive rating. */
    public static final int RESULT_RATE = 24;
    /** Send feedback after a low rating. */
    public static final int RESULT_FEEDBACK = 25;
    /** Closed with the close button. */
    public static final int RESULT_CLOSED = 0;

    private RateUsCallbacks() {
    }

    /** Receives the dialog's outcome. */
    public interface ResultListener {
        /**
         * result is RESULT_RATE, RESULT_FEEDBACK or RESULT_CLOSED, so these three values must stay
         * distinct.
         */
        void onResult(int result);
    }
}
