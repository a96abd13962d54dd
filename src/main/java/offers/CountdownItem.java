package offers;

/**
 * An offer with a timer: the earn-hints list shows its countdown, and the play screen schedules
 * its "ready" tooltip from the time left.
 */
public interface CountdownItem {
    /** The countdown as shown on the row; "" when no timer runs (the offer is ready). */
    String getTimerText();

    /** Milliseconds until the offer is ready; 0 when it is. */
    long getRemainingMillis();
}
