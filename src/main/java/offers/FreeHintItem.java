package offers;

import app.context.DrawableIds;
import app.context.R;
import app.core2.AppUtils;
import app.core2.Strings;

import com.telvevel.logocore.models.config.ConfigManager;

/**
 * Offer 25, the periodic free hint: it can be claimed once per period, and gives the configured
 * periodic hints. The time of the last claim is kept in the offers' preferences.
 */
public class FreeHintItem extends Offer implements CountdownItem {
    /** Time between two free hints. */
    private static final long PERIOD_MS = 3 * 60 * 60 * 1000L;
    private static final String LAST_CLAIM_KEY = "25_last";

    public FreeHintItem(OffersManager manager) {
        super(manager, 25, 1, DrawableIds.ic_hints_doubled, Strings.get(R.string.free_hint_title), ConfigManager.getInstance().getPeriodicHintsAmount());
    }

    @Override
    public long getRemainingMillis() {
        // With no stored claim the key reads 0, so the first free hint is ready at once.
        long readyAt = manager.prefs.getLong(LAST_CLAIM_KEY, 0L) + PERIOD_MS;
        // Never negative. Once the 3 h (10,800,000 ms) have passed, it reads 0 and can be claimed
        // again.
        return Math.max(0L, readyAt - System.currentTimeMillis());
    }

    @Override
    public String getTimerText() {
        return AppUtils.formatDurationCompact(getRemainingMillis());
    }

    /** Always earned; whether it can be claimed is up to the timer. */
    @Override
    public boolean isCompleted() {
        return true;
    }

    /** Claimed for the current period until the timer runs out. */
    @Override
    public boolean isClaimed() {
        return getRemainingMillis() > 0;
    }

    /** Starts the next period and gives the hints. */
    @Override
    public void claim() {
        // The claim time is written before the hints are awarded, so isClaimed() is true right
        // away.
        manager.prefsEditor.putLong(LAST_CLAIM_KEY, System.currentTimeMillis());
        manager.prefsEditor.apply();
        manager.awardHints(this);
    }

    @Override
    public void performAction() {
        onClicked();
    }
}
