/*
 * Follows the daily-puzzle reminders once the puzzle is unlocked from the start. The config values
 * are set before AppLauncher.start so the scheduling reads them. Every scheduled alarm is then
 * sorted by its notification_daily_assist extra: assist alarms must fall within the configured
 * hour, and main ones between 11:00 and 14:00 on their offset day. The day-1 main intent is passed
 * to NotificationPublisher, and tapping the posted notification must open the daily puzzle screen.
 */
package com.telvevel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.telvevel.logocore.helpers.NotificationPublisher;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.views.MainActivity;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * Once the daily puzzle is open, the start schedules a reminder for each coming day between
 * 11:00 and 14:00 and a free-letters one at the configured hour; a reminder's tap opens the puzzle.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyNotificationTest {

    @After
    public void tearDown() throws Exception {
        // Puts back the config values changed below, since the ConfigManager singleton would
        // otherwise keep them for later tests.
        AppLauncher.resetConfig();
    }

    @Test
    public void startSchedulesDailyRemindersAndTheTapOpensThePuzzle() throws Exception {
        // An unlock amount of 0 opens the daily puzzle for a player with no solved logos.
        ConfigManager.getInstance().setInt("daily_puzzle_unlock_amount", 0);
        ConfigManager.getInstance().setInt("daily_puzzle_assist_notification_time", 19);
        Context app = RuntimeEnvironment.getApplication();
        AppLauncher.start();
        // Lets work posted during start run, so the alarms are scheduled before they are read.
        AppLauncher.settle(1000);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent tomorrow = null;
        int mains = 0;
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            // Main and assist alarms alike must carry notification_id 21001.
            assertEquals(21001, fired.getIntExtra("notification_id", 0));
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            int minutes = at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE);
            int day = fired.getIntExtra("notification_day", -1);
            Calendar expected = Calendar.getInstance();
            expected.add(Calendar.DAY_OF_YEAR, day);
            // The default is true, so an intent without the extra is checked as an assist alarm.
            if (fired.getBooleanExtra("notification_daily_assist", true)) {
                // The window follows the hour set above: 19 gives 1140..1200 minutes, so 19:45
                // (1185) passes and 20:01 fails.
                assertTrue(at.getTime().toString(), minutes >= 19 * 60 && minutes <= 20 * 60);
            } else {
                assertTrue(at.getTime().toString(), minutes >= 11 * 60 && minutes <= 14 * 60);
                // Only main reminders are tied to their day offset; assist alarms get the time
                // check alone.
                assertEquals(expected.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
                mains++;
                if (day == 1) {
                    tomorrow = fired;
                }
            }
        }
        // Requires at least one main reminder, so a run with only assist alarms cannot pass the
        // loop unchecked.
        assertTrue(mains > 0);
        assertNotNull(tomorrow);

        new NotificationPublisher().onReceive(app, tomorrow);
        // Lets the publisher's posted work finish before the notification is looked up.
        AppLauncher.settle(1000);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(21001);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        AppLauncher.settle(2000);
        // The puzzle's request text shows only once the tap has opened the daily puzzle.
        assertEquals("Guess today's logo", ((TextView) AppLauncher.find("requestText")).getText().toString());
    }
}
