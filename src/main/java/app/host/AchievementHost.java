package app.host;

/**
 * An activity whose ads wait while an achievement is announced.
 */
public interface AchievementHost {

    /** The activity's ad queue. */
    Queue getQueue();

    /** Something that can hold its ads back. */
    interface Queue {
        void pause();
    }
}
