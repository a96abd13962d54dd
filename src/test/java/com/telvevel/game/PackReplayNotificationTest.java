/*
 * Plays a multiple-choice pack to a non-perfect result, asks for the retake wait to be cut, and
 * checks the alarm scheduled for the pack-replay reminder and its trigger time. It then runs the
 * receiver with the alarm's saved intent, checks the posted notification, and relaunches the app
 * from its tap intent to find the logged open. It depends on the multiple-choice helpers for
 * opening and answering the pack.
 */
package com.telvevel.game;

import static com.telvevel.game.PlayJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import app.ui.PlayFragment;

import com.telvevel.logocore.helpers.NotificationPublisher;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.sync.GameData;
import com.telvevel.logocore.models.sync.MCGameData;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.user.User;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

/**
 * Shortening a multiple-choice pack's retake wait (no video is ready, so the cut is
 * granted at once) schedules the pack-replay reminder for when the wait ends; shown and tapped,
 * it opens the app, which logs the tap.
 */
@RunWith(RobolectricTestRunner.class)
public class PackReplayNotificationTest {

    /**
     * Clears the app, game data, user and configuration so that later tests start from a fresh
     * state.
     */
    @After
    public void forget() throws Exception {
        AppLauncher.close();
        GameData.getInstance().reset();
        User.getInstance().reset();
        AppLauncher.resetConfig();
        // The packs showed their hints bubble: a later test's packs may show it at once again.
        Field last = PlayFragment.class.getDeclaredField("lastHintTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    @Test
    public void cutWaitSchedulesTheReplayReminderAndItsTapOpensTheApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Pack pack = MultipleChoiceJobsTest.openPack();
        // Four right answers out of six leave the pack short of perfect, so reopening it meets a
        // retake wait rather than a retry offer.
        MultipleChoiceJobsTest.answer(pack, 4);
        tap("c");
        tap("pack 1");
        tap("title");
        AppLauncher.settle(4000); // the penalty slides in and out

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent fired = null;
        long at = 0;
        // The reminder is picked out by the "notification_id" extra in each alarm's saved intent;
        // the last match wins.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getIntExtra("notification_id", 0) == 31001) {
                fired = intent;
                at = alarm.getTriggerAtMs();
            }
        }
        assertNotNull(fired);
        // The remaining wait is scaled by 1000 to match the alarm's millisecond trigger time; it
        // must be shorter than the full interval, which shows the cut took effect.
        long left = MCGameData.calcRetakeAvailableIn(pack.getPid()) * 1000;
        assertTrue(left < ConfigManager.getInstance().getPackRetryInterval() * 1000L);
        // The trigger must fall within 5 seconds of now plus the remaining wait: with 1,800,000 ms
        // left, it must lie between now+1,795,000 and now+1,805,000.
        assertTrue(Math.abs(at - System.currentTimeMillis() - left) < 5000);

        // Calls the receiver directly with the saved intent, as the alarm would when it fires.
        new NotificationPublisher().onReceive(app, fired);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(31001);
        assertTrue(shadowOf(shown).getContentTitle().toString().contains("pack 1"));
        AppLauncher.close();
        // The logs are cleared before the relaunch, so only lines written after the notification
        // tap can satisfy the check.
        ShadowLog.clear();
        AppLauncher.start(shadowOf(shown.contentIntent).getSavedIntent());
        assertEquals("MainActivity", AppLauncher.top().getClass().getSimpleName());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AbTestListener")) {
            // Any one matching log entry is enough to set the flag.
            logged |= item.msg.startsWith("notification_open_local {notification=Pack Replay}");
        }
        assertTrue(logged);
    }
}
