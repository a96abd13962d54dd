package app.notifications;

import java.util.ArrayList;
import java.util.List;

import app.context.R;
import app.core2.Strings;

/**
 * One of the evening bonus-hint reminders (notification 20001): on the given day after the
 * reminders were scheduled, tapping it awards hintCount hints. Each day has its own request code,
 * so each alarm stands apart.
 */
public class NotificationItem {
    private static final int[] DAYS = {1, 3, 7};
    private static final int[] HINTS = {2, 3, 5};
    private static final int REQUEST_CODE_BASE = 20100;

    public int day;
    public int requestCode;
    /** Hints awarded on tap; 0 for a day that has no reminder. */
    public int hintCount;

    /** The reminder of that day. */
    public NotificationItem(int day) {
        this.day = day;
        this.requestCode = REQUEST_CODE_BASE + day;
        for (int i = 0; i < DAYS.length; i++) {
            if (DAYS[i] == day) {
                hintCount = HINTS[i];
            }
        }
    }

    /** Every reminder, to schedule or cancel them all. */
    public static List<NotificationItem> getAll() {
        List<NotificationItem> items = new ArrayList<>();
        for (int day : DAYS) {
            items.add(new NotificationItem(day));
        }
        return items;
    }

    public String getTitle() {
        return Strings.getString(R.string.bonus_hints_notification_title);
    }

    public String getContent() {
        return Strings.getString(R.string.bonus_hints_notification_content).replace("[amount]", String.valueOf(hintCount));
    }
}
