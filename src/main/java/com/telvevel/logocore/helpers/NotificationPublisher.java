/*
 * Turns notification requests into posted Android notifications. Broadcast intents enter through
 * onReceive and handleNotificationIntent. These read the extras, pick a channel and priority, make
 * sure the channel exists, then post either a big-picture notification after an asynchronous image
 * load or a plain one. Firebase remote messages take showRemoteNotification instead. Both
 * intent-driven paths end in buildNotification, which attaches a tap action that opens the main
 * screen with the original extras. The picture path also configures the shared image loader just
 * before it loads.
 */
package com.telvevel.logocore.helpers;

import app.multiplayer.MultiplayerEventDispatcher;

import app.context.ColorIds;
import app.context.DimenRes;
import app.context.DrawableIds;
import app.context.SecondaryResourceIds;

import app.core2.AppState;
import app.core2.AppUtils;
import app.core2.LogoImageFileNameGenerator;
import app.core2.Logger;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.views.MainActivity;
import com.telvevel.logocore.views.multiplayer.MPMainActivity;

import java.io.File;

public class NotificationPublisher extends BroadcastReceiver {

    private static final String TAG = NotificationPublisher.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before the app state reports ready are dropped without a
        // notification, and nothing queues them for later.
        if (AppState.isReady()) {
            handleNotificationIntent(context, intent);
        }
    }

    /**
     * Public so code holding an intent with these notification_ extras can post without a
     * broadcast; an absent int extra defaults to 0 and an absent string to null.
     */
    public static void handleNotificationIntent(Context context, Intent intent) {
        final int notificationId = intent.getIntExtra("notification_id", 0);
        final String title = intent.getStringExtra("notification_title");
        String text = intent.getStringExtra("notification_content");
        final String bigContent = intent.getStringExtra("notification_big_content");
        final String imageUrl = intent.getStringExtra("notification_image_url");
        final int requestCode = intent.getIntExtra("notification_request_code", 0);
        Logger.debug(TAG, "Create notification for: " + title);

        String notificationChannelId;
        // The notification id alone decides between the important channel with maximum priority
        // and the default channel with default priority.
        boolean importantNotification = MultiplayerEventDispatcher.isImportant(notificationId);
        int priority;
        // Priority only affects devices below Android O; from O on, the channel importance set in
        // createNotificationChannel governs how the notification is presented.
        if (importantNotification) {
            notificationChannelId = "important_notification_channel_id";
            priority = NotificationCompat.PRIORITY_MAX;
        } else {
            notificationChannelId = "defailt_channel_id";
            priority = NotificationCompat.PRIORITY_DEFAULT;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android O and later a notification posted to a channel that does not exist is not
        // shown, so the channel is created before any posting.
        createNotificationChannel(context, notificationChannelId, notificationManager, importantNotification);

        // The picture style needs both a big text and an image URL; if either is empty the plain
        // path is used and any big content is ignored.
        if (!TextUtils.isEmpty(bigContent) && !TextUtils.isEmpty(imageUrl)) {
            // The image loader singleton is configured right before the load, because
            // showNotificationWithImage reaches it only through getInstance.
            initImageCache(context);
            showNotificationWithImage(context, intent, notificationManager, notificationId, title, text, requestCode, bigContent, imageUrl, notificationChannelId, priority);
        } else {
            showNotificationWithoutImage(context, intent, notificationManager, notificationId, title, text, requestCode, notificationChannelId, priority);
        }
    }

    /**
     * Posts a Firebase notification payload directly with a tap action that opens MainActivity;
     * the intent extras, request codes and the standalone multiplayer screen play no part here.
     */
    public static void showRemoteNotification(final Context context, RemoteMessage.Notification notification, boolean important) {
        Intent mainActivityIntent = new Intent(context, MainActivity.class);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this tap action be sent only once, after which the PendingIntent is
        // cancelled.
        PendingIntent openMainActivityIntent = PendingIntent.getActivity(context, 0, mainActivityIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        String notificationChannelId;
        int priority;
        if (important) {
            notificationChannelId = "important_notification_channel_id";
            priority = NotificationCompat.PRIORITY_MAX;
        } else {
            notificationChannelId = "defailt_channel_id";
            priority = NotificationCompat.PRIORITY_DEFAULT;
        }

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, notificationChannelId)
                        .setSmallIcon(DrawableIds.notification_small_icon)
                        .setContentTitle(notification.getTitle())
                        .setContentText(notification.getBody())
                        .setAutoCancel(true)
                        .setPriority(priority)
                        .setSound(soundUri)
                        .setContentIntent(openMainActivityIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        createNotificationChannel(context, notificationChannelId, notificationManager, important);

        // The id is fixed at 0, so each remote notification replaces the previous one still on
        // screen instead of stacking beside it.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Runs on every post; the id must match the one given to the builder, and the important flag
     * picks both the visible channel name and the higher importance.
     */
    private static void createNotificationChannel(Context context, String notificationChannelId, NotificationManager notificationManager, boolean importantNotification) {
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getResources().getString(SecondaryResourceIds.notification_channel_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            if (importantNotification) {
                name = context.getResources().getString(SecondaryResourceIds.important_notification_channel_name);
                importance = NotificationManager.IMPORTANCE_HIGH;
            }
            NotificationChannel mChannel = new NotificationChannel(
                    notificationChannelId, name, importance);
            mChannel.setLightColor(Color.GREEN);
            // VISIBILITY_PRIVATE shows the notification on a secure lock screen but hides its
            // content there.
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // With an id that already exists Android keeps the channel and applies only some
            // changes, such as the name, so raising importance here does not reach channels
            // created earlier.
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Both load callbacks capture the same builder, and the large icon comes from a bundled
     * drawable, so only the big picture depends on the download.
     */
    private static void showNotificationWithImage(final Context context, final Intent intent, final NotificationManager notificationManager,
                                                  final int notificationId, final String title,
                                                  String text,
                                                  final int requestCode, final String bigContent, final String imageUrl, String notificationChanelId, int priority) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationChanelId)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(title)
                .setSmallIcon(DrawableIds.notification_small_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), DrawableIds.notification_large_icon))
                .setColor(ContextCompat.getColor(context, ColorIds.notification_color))
                .setShowWhen(false)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true)
                .setPriority(priority);

        // The notification is posted from the load callbacks; if the image load fails it is shown
        // without the picture.
        com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        imageLoader.loadImage(imageUrl, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                style.setBigContentTitle(title);
                style.setSummaryText(bigContent);

                // Scales the picture to a fixed height and keeps its proportions: an 800 x 400
                // image gives a ratio of 2.0, and if the dimension resolves to 128 px the bitmap
                // becomes 256 x 128.
                float akspectRatio = loadedImage.getWidth() / (float) loadedImage.getHeight();

                // getDimension returns pixels for the current display as a float, and the cast
                // drops any fraction.
                int height = (int) context.getResources().getDimension(DimenRes.notification_image_height);
                int width = (int) (akspectRatio * height);

                Bitmap bitmap = Bitmap.createScaledBitmap(loadedImage, width, height, true);

                style.bigPicture(bitmap);
                builder.setStyle(style);
                // Both callbacks post under the caller's notification id, so a picture
                // notification replaces any earlier one shown with that id.
                Notification notification = buildNotification(context, intent, requestCode, builder);
                notificationManager.notify(notificationId, notification);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                Notification notification = buildNotification(context, intent, requestCode, builder);
                notificationManager.notify(notificationId, notification);
            }
        });
    }

    /**
     * Posts at once; unlike the picture path it sets no large icon, and it uses the body text
     * rather than the title as the ticker.
     */
    private static void showNotificationWithoutImage(Context context, Intent intent, NotificationManager notificationManager,
                                                     int notificationId, String title,
                                                     String text,
                                                     int requestCode, String notificationChannelId, int priority) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationChannelId)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(text)
                .setSmallIcon(DrawableIds.notification_small_icon)
                .setColor(ContextCompat.getColor(context, ColorIds.notification_color))
                .setPriority(priority)
                .setShowWhen(false)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);

        final Notification notification = buildNotification(context, intent, requestCode, builder);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Adds a tap action to the builder and returns the built notification without posting it; the
     * target is MPMainActivity in standalone multiplayer mode and MainActivity otherwise.
     */
    public static Notification buildNotification(Context context, Intent payload, int requestCode, NotificationCompat.Builder builder) {
        final Class mainActivity = ConfigManager.getInstance().isMultiplayerStandaloneMode() ? MPMainActivity.class : MainActivity.class;
        final Intent activityIntent = new Intent(context, mainActivity);
        // SINGLE_TOP together with CLEAR_TOP closes the activities above an existing instance of
        // the screen and hands the tap to that instance through onNewIntent, rather than starting
        // a second copy.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Every extra of the incoming intent, such as notification_id, is copied so the opened
        // screen can see what was tapped; a null payload leaves the intent without extras.
        if (payload != null) {
            activityIntent.putExtras(payload);
        }

        // PendingIntents are matched by request code and target intent, not by extras.
        // Notifications that share a request code therefore share one PendingIntent, and
        // FLAG_UPDATE_CURRENT overwrites its extras with the latest payload.
        final PendingIntent contentIntent = PendingIntent.getActivity(context,
                requestCode,
                activityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setContentIntent(contentIntent);
        return builder.build();
    }

    /**
     * Configures the global image loader with the app's default display options, an LRU memory
     * cache, and an unlimited disk cache in the app cache directory whose file names come from
     * LogoImageFileNameGenerator.
     */
    private static void initImageCache(Context context) {
        com.nostra13.universalimageloader.core.DisplayImageOptions options = AppUtils.imageOptionsBuilder()
                .build();

        final long maxMemory = Runtime.getRuntime().maxMemory();
        // The memory cache gets a tenth of the heap limit: with a 256 MiB limit that is 26,843,545
        // bytes after the cast.
        final int cacheSize = (int) (0.1 * maxMemory);

        File cacheDir = context.getApplicationContext().getCacheDir();

        final com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(cacheSize))
                .diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(cacheDir, null, new LogoImageFileNameGenerator()))
                .build();

        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
    }
}
