/*
 * Follows the bonus-hint reminders from scheduling to reward. AppLauncher.start schedules the
 * alarms, and the test reads them from the shadow AlarmManager, checking each one's evening time
 * and its day offset. It then passes the day-3 alarm's saved intent straight to
 * NotificationPublisher, as if the alarm had fired. The posted notification's tap intent launches
 * MainActivity, and User's hint count before and after must differ by exactly 3.
 */
package com.telvevel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.telvevel.logocore.helpers.NotificationPublisher;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.views.MainActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * While the daily puzzle is locked, the start schedules bonus-hint reminders on days 1, 3 and 7,
 * each between 19:00 and 21:00; the day-3 reminder, shown and tapped, gives 3 hints.
 */
@RunWith(RobolectricTestRunner.class)
public class BonusHintsNotificationTest {

    @Test
    public void startSchedulesEveningRemindersAndTheTapGivesHints() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppLauncher.start();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        // Exactly three alarms, so any other alarm set at start fails here before the per-alarm
        // checks run.
        assertEquals(3, scheduled.size());
        List<Integer> days = new ArrayList<>();
        Intent dayThree = null;
        Calendar today = Calendar.getInstance();
        for (ScheduledAlarm alarm : scheduled) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // Minutes since midnight, for example 20:30 gives 1230, inside 1140..1260; 21:00
            // itself passes, 21:01 (1261) fails.
            int minutes = at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE);
            assertTrue(at.getTime().toString(), minutes >= 19 * 60 && minutes <= 21 * 60);
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            // An intent without the extra gives -1, which fails the day-of-year check below.
            int day = fired.getIntExtra("notification_day", -1);
            days.add(day);
            // Cloning keeps today unchanged between iterations; adding to today itself would pile
            // up offsets (1, then 1+3, and so on).
            Calendar expected = (Calendar) today.clone();
            expected.add(Calendar.DAY_OF_YEAR, day);
            // Only the day of year is compared, which still holds across a year end because
            // Calendar.add rolls the year too.
            assertEquals(expected.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
            if (day == 3) {
                dayThree = fired;
            }
        }
        // With size 3 already asserted, containing 1, 3 and 7 means the days are exactly those, so
        // dayThree is set.
        assertTrue(days.toString(), days.containsAll(List.of(1, 3, 7)));

        new NotificationPublisher().onReceive(app, dayThree);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under id 20001; if the publisher posted it under another
        // id, this is null and the next line throws.
        Notification shown = shadowOf(manager).getNotification(20001);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // The count is taken before the activity starts, so the difference counts only what the
        // tap grants.
        int hints = User.getInstance().getHints();
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        AppLauncher.settle(1000);
        assertEquals(hints + 3, User.getInstance().getHints());
    }
}
