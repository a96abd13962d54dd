package navigation;

import app.matches.MatchesFragment;

/**
 * Shared multiplayer navigation names: the listener the matches list tells when it starts a
 * match, and the tag the match list screen is added under.
 */
public final class Navigation {

    /** The tag of the match list screen (MPPlayFragment adds MatchesFragment under it). */
    public static final String matchHistoryTag = MatchesFragment.class.getSimpleName();

    private Navigation() {
    }

    /** Told when a match is started from the matches list. */
    public interface Callback {
        /**
         * Carries no match details, so an implementation learns only that a match was started.
         */
        void onMatchStarted();
    }
}
