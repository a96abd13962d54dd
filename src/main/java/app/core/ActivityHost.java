/*
 * Schedules and cancels the game's local push notifications through AlarmManager, and reacts when
 * the user opens one. Each notification kind has its own builder for trigger time, extras bundle
 * and request code: bonus hints, daily challenge main and assist, and pack replay. Every one of
 * them goes through scheduleAlarm as a broadcast to NotificationPublisher. onAppStart first
 * handles a tapped notification's intent. It then, on a background thread, schedules either daily
 * challenge alarms or bonus hint alarms, depending on whether the daily puzzle is unlocked.
 * Cancelling works by rebuilding a PendingIntent with the same request code and target.
 */
package app.core;

import app.notifications.NotificationItem;

import app.analytics.AbTestListener;

import app.context.SecondaryResourceIds;
import app.core2.Logger;
import app.core2.Strings;
import app.dialogs.AchievementDialogs;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.helpers.NotificationPublisher;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.models.viewModels.DailyPuzzleViewModel;
import com.telvevel.logocore.views.MainActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds the activity used both as the Context for alarms and as the host for dialogs.
 * handleNotificationIntent casts it to FragmentActivity, MainActivity or
 * AbTestListener.ActivityHost depending on the notification id, so the activity passed in must be
 * of those types for the tap paths that are used.
 */
public class ActivityHost {

    /**
     * Lets an activity hand out its ActivityHost instance to code that only knows the activity.
     */
    public interface DeepLinkListener {
        public ActivityHost getNotificationsHelper();
    }

    private final Activity activity;
    /**
     * Read by the scheduling paths, which may run on the background thread started in onAppStart,
     * to decide unlock state and which daily logos to announce.
     */
    private final DailyPuzzleViewModel dailyPuzzleViewModel;

    //region Constructor
    //#####################################################################################################

    public ActivityHost(
            Activity activity,
            DailyPuzzleViewModel dailyPuzzleViewModel
    ) {

        this.activity = activity;
        this.dailyPuzzleViewModel = dailyPuzzleViewModel;
    }

    //#####################################################################################################
    //endregion

    //region Methods
    //#################################################################################################

    public static void cancelScheduledNotifications(Context context) {

        // Rebuilds one PendingIntent per NotificationItem request code and cancels its alarm. This
        // method is static and takes any Context, so it can run without an ActivityHost instance.
        final List<NotificationItem> referenceList = NotificationItem.getAll();

        for (final NotificationItem referenceItem : referenceList) {

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent scheduledNotificationIntent = new Intent(context, NotificationPublisher.class);
            // PendingIntent matching ignores extras, so this extras-less intent still matches the
            // alarm scheduled with the same request code and NotificationPublisher target.
            PendingIntent scheduledNotificationPendingIntent = PendingIntent.getBroadcast(context, referenceItem.requestCode, scheduledNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(scheduledNotificationPendingIntent);
        }
    }

    private void logIntentExtras(Intent intent) {

        // Debug aid for tapped notifications. It logs the whole extras bundle once and then each
        // key with its value, printing NULL for null values.
        Logger.debug("NotificationsHelper", "INTENT EXTRAS: " + intent.getExtras());

        BaseBundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Logger.debug("NotificationsHelper", "Bundle key: " + key + " : " + (bundle.get(key) != null ? bundle.get(key) : "NULL"));
            }
        }
    }

    // Get a random time in the evening between 7:00PM and 9:00PM
    private long getRandomEveningMillis(int dayOffset) {

        // Pick a random value between 19.0 and 21.0
        double rawHour = 19.0 + Math.random() * 2.0;

        // Floor the first part so the hour becomes 19 or 20
        int hour = (int) Math.floor(rawHour);

        // Convert the fraction into minutes
        int minute = (int) Math.round((rawHour - hour) * 60.0);


        // The date is today's date, with seconds and milliseconds cleared so the trigger falls on
        // an exact minute. A fraction of about 0.992 or more rounds to 60 minutes, and the lenient
        // Calendar carries that into the next hour, so 20:60 becomes 21:00.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, minute);

        calendar.set(Calendar.HOUR_OF_DAY, hour);

        // Add days to go forward in time
        calendar.add(Calendar.DAY_OF_YEAR, dayOffset);

        // With a dayOffset of 0 the time can already be past, and AlarmManager fires an alarm with
        // a past time right away.
        return calendar.getTimeInMillis();
    }

    /**
     * Every bonus hint alarm shares notification id 20001 and differs only by day and request
     * code. The tap handler uses that day to work out the reward.
     */
    private Bundle buildBonusHintBundle(NotificationItem referenceItem) {

        Bundle scheduledNotificationExtras = new Bundle();
        scheduledNotificationExtras.putInt("notification_id", 20001);
        scheduledNotificationExtras.putInt("notification_day", referenceItem.day);
        scheduledNotificationExtras.putString("notification_title", referenceItem.getTitle());
        scheduledNotificationExtras.putString("notification_content", referenceItem.getContent());

        Logger.debug("NotificationsHelper", "Notification Id: 20001 | Notification Request Code: " + referenceItem.requestCode + " | Notification Day: " + referenceItem.day + " | Notification Content: " + referenceItem.getContent());

        return scheduledNotificationExtras;
    }

    // DAILY CHALLENGE
    // LOCAL NOTIFICATION LOGIC ---------------------------------------------------------------------------------------------

    // Helper to get a random time between 11AM and 2PM
    private long getDailyChallengeMillis(int dayOffset, boolean isAssist) {
        // Pick a random value between 11.0 (11 AM) and 14.0 (2 PM)
        double rawHour = 11.0 + Math.random() * 3.0;  // 11.0 <= rawHour < 14.0

        // Floor the first part so the hour becomes 11/12/13
        int hour = (int) Math.floor(rawHour);

        // Convert the fraction into minutes
        int minute = (int) Math.round((rawHour - hour) * 60.0);

        // Assist notifications use the configured hour
        if (isAssist) {
            // Only the hour is replaced, while the random minute is kept. For example, a
            // configured hour of 18 with rawHour 12.25 gives 18:15.
            hour = ConfigManager.getInstance().getDailyPuzzleAssistNotificationTime();
        }

        // As in the evening helper, a rounded minute of 60 rolls into the next hour, and offset 0
        // may already lie in the past.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        // Add days to go forward in time
        calendar.add(Calendar.DAY_OF_YEAR, dayOffset);
        return calendar.getTimeInMillis();
    }

    // Build the extras of a daily challenge notification
    private Bundle buildDailyChallengeBundle(int day, boolean isAssist, String title, String content, String bigContent, String logoUrl) {

        Bundle dailyChallengeExtras = new Bundle();
        // Main and assist alarms share id 21001, so the tap handler treats both the same way and
        // tells them apart only through notification_daily_assist.
        dailyChallengeExtras.putInt("notification_id", 21001);
        dailyChallengeExtras.putInt("notification_day", day);
        dailyChallengeExtras.putBoolean("notification_daily_assist", isAssist);
        dailyChallengeExtras.putString("notification_title", title);
        dailyChallengeExtras.putString("notification_content", content);
        dailyChallengeExtras.putString("notification_big_content", bigContent);
        dailyChallengeExtras.putString("notification_image_url", logoUrl);

        return dailyChallengeExtras;
    }

    // Calculate the request code for daily challenge. Main ones are odd. All assists are even.
    // Example, Day 0 is 21001 (main), 21002 (assist)
    private int getDailyChallengeRequestCode(int day, boolean isAssist) {
        // Each day takes two adjacent codes. Day 3 gives 21007 for main and 21008 for assist, so
        // rescheduling the same day and kind replaces the earlier alarm.
        return 21001 + 2 * day + (isAssist ? 1 : 0);
    }

    // LOCAL PACK REPLAY LOGIC ----------------------------------------------------------------------------------------------

    private Bundle buildPackReplayBundle(String packName) {

        // The localized title is a format string that receives the pack name. Locale.US keeps
        // number formatting independent of the device locale.
        String title = String.format(Locale.US, Strings.getString(SecondaryResourceIds.packReplayTitle), packName);
        String content = Strings.getString(SecondaryResourceIds.packReplayContent);

        Bundle extras = new Bundle();
        extras.putInt("notification_id", 31001);
        extras.putString("notification_title", title);
        extras.putString("notification_content", content);

        return extras;
    }

    // Calculate the request code for a pack replay notification
    private int getPackReplayRequestCode(int day) {
        // Day 2 gives request code 31003. cancelNotification uses the same formula, so both must
        // stay in step.
        return 31001 + day;
    }

    /*
    *   SCHEDULING (LOCAL PUSH NOTIFICATIONS)
    * */

    private void scheduleBonusHints() {

        // Does nothing when the config turns bonus hints off. Otherwise it schedules one evening
        // alarm per NotificationItem, with that item's day as the offset.
        if (ConfigManager.getInstance().isBonusHintsEnabled()) {

            final List<NotificationItem> referenceList = NotificationItem.getAll();

            for (final NotificationItem referenceItem : referenceList) {
                scheduleAlarm(buildBonusHintBundle(referenceItem), getRandomEveningMillis(referenceItem.day), referenceItem.requestCode);
            }
        }
    }

    private void scheduleDailyAssistNotification(int offset, Logo currentDaily) {

        Logger.debug("NotificationsHelper", "Schedule Daily challenge Assist notifications : Day " + offset);

        // The hint text from the current logo is put into both the short and the expanded body by
        // replacing the [hint] placeholder.
        String dailyAssistHint = DailyPuzzleViewModel.getLogoFreeLettersUnderscored(currentDaily);
        String title = Strings.getString(SecondaryResourceIds.dailyAssistTitle);
        String content = Strings.getString(SecondaryResourceIds.dailyAssistContent).replace("[daily_puzzle]", Strings.getString(SecondaryResourceIds.dailyPuzzleName)).replace("[hint]", "" + dailyAssistHint);
        String bigContent = Strings.getString(SecondaryResourceIds.dailyAssistBigContent).replace("[daily_puzzle]", Strings.getString(SecondaryResourceIds.dailyPuzzleName)).replace("[hint]", dailyAssistHint);
        String image = currentDaily.getImageUrl();
        // The request code and trigger time are both built with isAssist true, so the alarm takes
        // the even code and the configured assist hour.
        int requestCode = getDailyChallengeRequestCode(offset, true);
        long triggerAt = getDailyChallengeMillis(offset, true);
        Bundle extras = buildDailyChallengeBundle(offset, true, title, content, bigContent, image);

        scheduleAlarm(extras, triggerAt, requestCode);
    }

    private void scheduleDailyChallengeNotification(int offset, Logo currentDaily) {

        Logger.debug("NotificationsHelper", "Schedule Daily challenge main notifications : Day " + offset);

        // Placeholders are filled with plain string replace. A placeholder missing from a
        // localized string is simply left unchanged, and the hint count is read from the config
        // for each text.
        String title = Strings.getString(SecondaryResourceIds.dailyMainTitle).replace("[daily_puzzle]", Strings.getString(SecondaryResourceIds.dailyPuzzleName)).replace("[num_daily_hints]", "" + ConfigManager.getInstance().getDailyHintsAmount());
        String content = Strings.getString(SecondaryResourceIds.dailyMainContent).replace("[daily_puzzle]", Strings.getString(SecondaryResourceIds.dailyPuzzleName)).replace("[object]", Strings.getString(SecondaryResourceIds.objectName)).replace("[num_daily_hints]", "" + ConfigManager.getInstance().getDailyHintsAmount());
        String bigContent = Strings.getString(SecondaryResourceIds.dailyMainBigContent).replace("[daily_puzzle]", Strings.getString(SecondaryResourceIds.dailyPuzzleName)).replace("[object]", Strings.getString(SecondaryResourceIds.objectName)).replace("[num_daily_hints]", "" + ConfigManager.getInstance().getDailyHintsAmount());
        String image = currentDaily.getImageUrl();
        int requestCode = getDailyChallengeRequestCode(offset, false);
        long triggerAt = getDailyChallengeMillis(offset, false);
        Bundle extras = buildDailyChallengeBundle(offset, false, title, content, bigContent, image);

        scheduleAlarm(extras, triggerAt, requestCode);
    }

    private void scheduleAllNotifications() {

        // This check repeats the caller's unlock check, so this method can also be called directly
        // from the public schedule and reschedule methods.
        if (!dailyPuzzleViewModel.isDailyUnlocked()) {

            Logger.debug("NotificationsHelper", "Daily Puzzle is disabled or has not been unlocked by the user yet!");

            return;
        }

        // LOCAL NOTIFICATION LOGIC ---------------------------------------------------------------------------------------------

        // Today's assist requires the current Daily Challenge Puzzle to be available and its hour not yet passed.
        if (dailyPuzzleViewModel.isDailyAvailable()
                && Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < ConfigManager.getInstance().getDailyPuzzleAssistNotificationTime()) {
            // Today's assist is only scheduled while the current hour is before the configured
            // assist hour. At 18:00 with a configured 18, nothing is scheduled for today.
            scheduleDailyAssistNotification(0, dailyPuzzleViewModel.getCurrentDaily());
        }

        // The rest start tomorrow.
        ArrayList<Logo> nextDaily = dailyPuzzleViewModel.getNextDaily(ConfigManager.getInstance().getDailyPuzzleNotificationDays());

        // Notifications start tomorrow
        for (int i = 1; i < nextDaily.size() + 1; i++) {

            // Day offsets start at 1 while the list starts at 0. A list of three logos schedules
            // days 1 to 3, using request codes 21003 to 21008.
            Logo nextDay = nextDaily.get(i - 1);

            // Each upcoming day gets both a main and an assist alarm, at different hours of the
            // same day.
            scheduleDailyChallengeNotification(i, nextDay);
            scheduleDailyAssistNotification(i, nextDay);
        }
    }

    private void scheduleAlarm(Bundle scheduledNotificationExtras, long triggerAt, int requestCode) {

        // Nothing can be scheduled without an activity
        Activity activity = this.activity;
        // Returning here makes every schedule call a silent no-op when there is no activity.
        if (activity == null) {
            return;
        }

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        Intent scheduledNotificationIntent = new Intent(activity, NotificationPublisher.class);
        // The request code is also put into the extras so the receiver can read it. The given
        // bundle is copied into the intent.
        scheduledNotificationIntent.putExtras(scheduledNotificationExtras);
        scheduledNotificationIntent.putExtra("notification_request_code", requestCode);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same code.
        // FLAG_IMMUTABLE is required for PendingIntents on newer Android versions.
        PendingIntent scheduledNotificationPendingIntent = PendingIntent.getBroadcast(activity, requestCode, scheduledNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // RTC uses wall-clock time and does not wake the device. A new alarm for the same
        // PendingIntent replaces the earlier one.
        alarmManager.set(AlarmManager.RTC, triggerAt, scheduledNotificationPendingIntent);

        Logger.debug("NotificationsHelper", "Schedule" + " " + requestCode + " | Date:" + new Date(triggerAt) + " | Millis:" + triggerAt);
    }

    /*
    *   CANCEL
    * */

    public void cancelNotification(int day) {

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent scheduledNotificationIntent = new Intent(activity, NotificationPublisher.class);

        // Only pack replay alarms are cancelled here, because the code comes from the pack replay
        // formula.
        int requestId = getPackReplayRequestCode(day);

        PendingIntent scheduledNotificationPendingIntent = PendingIntent.getBroadcast(activity, requestId, scheduledNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(scheduledNotificationPendingIntent);
    }

    /*
    *   HANDLE NOTIFICATION TAP (CLICK)
    * */

    public void handleNotificationIntent(Intent intent) {

        logIntentExtras(intent);

        // A missing id defaults to 0, which fails the positive check below, so ordinary launches
        // do nothing here.
        int notificationId = intent.getIntExtra("notification_id", 0);
        int notificationDay = intent.getIntExtra("notification_day", 0);

        String logMessage = null;

        if (notificationId > 0) {

            logMessage = notificationId + " - Day " + notificationDay;

            // HANDLE NOTIFICATION TAP ACTION (BEHAVIOR)
            if (notificationId == 20001) {

                // The reward size comes from the NotificationItem for the tapped day. A count of 0
                // or less shows nothing and awards nothing.
                int hintOffset = new NotificationItem(notificationDay).hintCount;

                if (hintOffset > 0) {

                    FragmentActivity fragmentActivity = (FragmentActivity) activity;

                    FragmentManager supportFragmentManager = fragmentActivity.getSupportFragmentManager();

                    User.getInstance().awardHints(hintOffset);

                    AchievementDialogs.showHintsAwardedDialog(supportFragmentManager, hintOffset);
                }

                logMessage = "Bonus Hints - Day " + notificationDay;

            } else if (notificationId == 21001) { // Daily Challenge Notification

                // Sets the interstitial load delay to 0 before showing the daily challenge dialog.
                ConfigManager.getInstance().setInterstitialAdLoadDelay(0);

                MainActivity mainActivity = (MainActivity) activity;

                FragmentManager supportFragmentManager = mainActivity.getSupportFragmentManager();

                AchievementDialogs.showDailyChallengeDialog(supportFragmentManager);

                if (intent.getBooleanExtra("notification_daily_assist", false)) {
                    logMessage = "Daily Challenge - Day " + notificationDay + " (Free Letters)";
                } else {
                    logMessage = "Daily Challenge - Day " + notificationDay;
                }

            } else if (notificationId == 31001) { // Local Pack Replay Notification

                // Pack replay taps only log and track the open, with no in-app action.
                logMessage = "Pack Replay";
            }

            ((AbTestListener.ActivityHost) activity).getAbTestListener().track("notification_open_local", "notification", logMessage);

            // Every positive id, including unknown ones, is tracked as notification_open_local
            // before this log. An unknown id keeps the default "id - Day n" message.
            Logger.debug("NotificationsHelper", "Notification Event: " + logMessage);
        }
    }

    /*
    *   ON APP START
    * */

    public void onAppStart(final Bundle savedInstanceState, final Intent intent) {

        try {

            // The tap is handled only when there is no saved state, so an activity recreated after
            // a configuration change does not handle the same notification again.
            if (savedInstanceState == null && intent != null) {

                // HANDLE NOTIFICATION TAP
                handleNotificationIntent(intent);
            }

            // SCHEDULE
            new Thread(() -> {

                // Alarm calls can throw SecurityException on this thread. The outer catch does not
                // cover them, so this inner catch records them to Crashlytics.
                try {
                // IF THE DAILY PUZZLE HAS NOT BEEN UNLOCKED, SCHEDULE BONUS HINT NOTIFICATIONS!
                if (dailyPuzzleViewModel.isDailyUnlocked()) {

                    // LOCAL NOTIFICATION LOGIC
                    scheduleAllNotifications();

                    // Bonus hint notifications are cancelled once the daily puzzle is unlocked
                    cancelScheduledNotifications(activity);

                } else {

                    // While the daily puzzle is locked only bonus hints are scheduled. After
                    // unlock the same request codes are cancelled in the other branch.
                    scheduleBonusHints();
                }
                } catch (SecurityException exception) {

                    FirebaseCrashlytics.getInstance().recordException(exception);

                    Logger.error("NotificationsHelper", exception.toString());
                }
            }).start();

        } catch (SecurityException exception) {

            // Covers SecurityException from tap handling or from starting the thread. Exceptions
            // inside the thread are caught separately.
            FirebaseCrashlytics.getInstance().recordException(exception);

            Logger.error("NotificationsHelper", exception.toString());

            return;
        }
    }

    public void scheduleNotificationsSafely() {

        // Runs on the calling thread, unlike the scheduling started by onAppStart, and skips
        // scheduling entirely while the daily puzzle is locked.
        try {

            // SCHEDULE
            scheduleAllNotifications();

        } catch (SecurityException exception) {

            FirebaseCrashlytics.getInstance().recordException(exception);

            Logger.error("NotificationsHelper", exception.toString());

            return;
        }
    }

    public void rescheduleNotificationsSafely() {

        try {

            // Does the same as scheduleNotificationsSafely. Existing alarms with matching request
            // codes are replaced, not duplicated.
            scheduleAllNotifications();

        } catch (SecurityException exception) {

            FirebaseCrashlytics.getInstance().recordException(exception);

            Logger.error("NotificationsHelper", exception.toString());

            return;
        }
    }

    public void schedulePackReplay(int day, String packName, long triggerAt) {

        // The day sets the request code, so scheduling the same day again replaces that day's pack
        // replay alarm.
        int requestCode = getPackReplayRequestCode(day);
        Bundle extras = buildPackReplayBundle(packName);

        try {
            scheduleAlarm(extras, triggerAt, requestCode);
        } catch (SecurityException exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            Logger.error("NotificationsHelper", exception.toString());
        }
    }

    //#################################################################################################
    //endregion
}
