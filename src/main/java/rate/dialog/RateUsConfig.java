package rate.dialog;

import java.io.Serializable;

/** Settings of one rate-us dialog, built by the rate-us controller from the remote config. */
public class RateUsConfig implements Serializable {
    /**
     * The class is Serializable, so any field added here must be serializable too. All fields are
     * public and set directly.
     */
    public String message;
    /** 1 or 2: a step of the older flows; 3: the stars can be tapped. */
    public int mode;
    /** Ratings with at least this many stars lead to the store; lower ones to feedback. */
    public int minPositiveRating;
    public boolean showConfirm;
    public String confirmButtonText;
    public boolean showFeedback;
    public String feedbackButtonText;
    public String feedbackEmail;
}
