/*
 * Static Android helpers used across the app: duration and time formatting, fragment lookup,
 * launching external apps (social pages, the app market, email), network checks, sound playback,
 * image loading through Universal Image Loader, drawable sizing, and mapping status strings to
 * resources. The four millisecond formatters call splitDuration to get days, hours, minutes and
 * seconds, and differ only in which fields they print. rateApp, openTwitterFollow and
 * openFacebookPage start an external activity and then arm a five-second CountDownTimer. When the
 * timer ends, it completes an offer on the context if that context implements HasOffers.
 * loadImageWithFallback and loadRoundedImage both go through loadImage, which puts a fallback
 * drawable on the view when loading fails. The class keeps no fields of its own; it reads shared
 * singletons such as ConfigManager, AppConfig, SoundManager and ImageLoader, and most methods near
 * the end are one-line aliases of the helpers above.
 */
package app.core2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.models.LayoutConfig;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.user.User;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.context.AppContext;
import app.context.ColorIds;
import app.context.DimenRes;
import app.context.DrawableIds;
import app.RawIds;
import app.context.StringIds;
import app.config.AppConfig;
import config.EmailInfo;
import app.core.SoundManager;
import app.core.Toaster;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import offers.OffersManager.HasOffers;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

/**
 * Holds only static helpers and two nested callback interfaces; being abstract, it is not
 * instantiated directly.
 */
@SuppressWarnings("unused")
public abstract class AppUtils {
    /**
     * Builds words such as "1 day 1 hour 1 min 1 sec" from milliseconds. Each field is added only
     * when it is above zero, and exactly 1 takes the singular form. When days is zero, the leading
     * space of the next field is removed by the final trim. 3,600,000 ms gives "1 hour", and
     * anything under one second gives an empty string.
     */
    public static String formatDurationWords(long duration) {
        int[] data = splitDuration(duration);
        int days = data[0];
        int hours = data[1];
        int minutes = data[2];
        int seconds = data[3];

        String ret = "";

        if (days > 0) ret += String.format(Locale.US, "%d " + ((days == 1) ? "day" : "days"), days);
        if (hours > 0) ret += String.format(Locale.US, " %d " + ((hours == 1) ? "hour" : "hours"), hours);
        if (minutes > 0) ret += String.format(Locale.US, " %d " + ((minutes == 1) ? "min" : "mins"), minutes);
        if (seconds > 0) ret += String.format(Locale.US, " %d " + ((seconds == 1) ? "sec" : "secs"), seconds);

        return ret.trim();
    }

    /**
     * Prints two-digit fields starting at the largest nonzero unit. Once a higher unit appears,
     * every lower unit is shown even if it is zero: 3,605,000 ms is 0 d 1 h 0 m 5 s and gives "01h
     * 00m 05s". Anything under one second yields an empty string.
     */
    public static String formatDurationCompact(long duration) {
        int[] data = splitDuration(duration);
        int days = data[0];
        int hours = data[1];
        int minutes = data[2];
        int seconds = data[3];

        String ret = "";

        if (days > 0) ret += String.format(Locale.US, "%02dd", days);
        if (hours > 0 || days > 0) ret += String.format(Locale.US, " %02dh", hours);
        if (minutes > 0 || hours > 0 || days > 0) ret += String.format(Locale.US, " %02dm", minutes);
        if (seconds > 0 || minutes > 0 || hours > 0 || days > 0) ret += String.format(Locale.US, " %02ds", seconds);

        return ret.trim();
    }

    /**
     * Always prints both fields as mm:ss, using the minutes within the hour and the seconds within
     * the minute from splitDuration. 125,000 ms gives "02:05" and 0 gives "00:00". Days and hours
     * are not printed.
     */
    public static String formatMinutesSeconds(long duration) {
        int[] data = splitDuration(duration);
        int days = data[0];
        int hours = data[1];
        int minutes = data[2];
        int seconds = data[3];

        String ret = "";

        ret += String.format(Locale.US, " %02d:", minutes);
        ret += String.format(Locale.US, "%02d", seconds);

        return ret.trim();
    }

    /**
     * Takes whole seconds, not milliseconds, and splits them with TimeUnit the same way
     * splitDuration does. Fields are joined with colons from the largest nonzero unit down: 3661
     * gives "01:01:01", 59 gives "59", and 0 gives an empty string.
     */
    public static String formatClockTime(long secondsDuration) {
        int days = (int) TimeUnit.SECONDS.toDays(secondsDuration);
        int hours = (int) (TimeUnit.SECONDS.toHours(secondsDuration) - (days * 24));
        int minutes = (int) (TimeUnit.SECONDS.toMinutes(secondsDuration) - (TimeUnit.SECONDS.toHours(secondsDuration) * 60));
        int seconds = (int) (TimeUnit.SECONDS.toSeconds(secondsDuration) - (TimeUnit.SECONDS.toMinutes(secondsDuration) * 60));

        String ret = "";

        if (days > 0) ret += String.format(Locale.US, "%02d:", days);
        if (hours > 0 || days > 0) ret += String.format(Locale.US, "%02d:", hours);
        if (minutes > 0 || hours > 0 || days > 0) ret += String.format(Locale.US, "%02d:", minutes);
        if (seconds > 0 || minutes > 0 || hours > 0 || days > 0)
            ret += String.format(Locale.US, "%02d", seconds);

        return ret.trim();
    }

    /**
     * Returns the tagged fragment only if it is added, currently visible and has a created view.
     * Otherwise it returns null, including when no fragment has the tag.
     */
    public static Fragment findVisibleFragment(FragmentManager fragmentManager, String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);

        if (fragment != null && fragment.getView() != null && fragment.isAdded() && fragment.isVisible()) {
            return fragment;
        } else {
            return null;
        }
    }

    /**
     * True only when every bit of query is also set in flags. With flags 6 (binary 110), query 2
     * gives true and query 3 gives false. A query of 0 always matches.
     */
    public static boolean hasFlag(int flags, int query) {
        return (flags & query) == query;
    }

    /**
     * Seconds since the epoch, truncated by integer division: 1,700,000,000,999 ms gives
     * 1,700,000,000.
     */
    public static int currentUnixTime() {
        long millis = System.currentTimeMillis();
        return (int) (millis / 1000);
    }

    /**
     * A null context does nothing. Otherwise it tries the native app link first and falls back to
     * the page URL.
     */
    public static void openFacebookPage(Context context) {
        if (context != null) {
            try {
                // Builds the app-scheme link from the configured page id. FLAG_ACTIVITY_NEW_TASK
                // is set because the context may not be an activity.
                Intent intentfb = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + ConfigManager.getInstance().getFacebookPageId()));
                intentfb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentfb);
                // The offer timer is armed only after startActivity has returned without throwing.
                scheduleFeedbackPrompt(context);
            } catch (Exception e) {
                try {
                    Intent intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(ConfigManager.getInstance().getFacebookPageUrl()));
                    intentBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentBrowser);
                    scheduleFeedbackPrompt(context);
                } catch (ActivityNotFoundException e2) {
                    FirebaseCrashlytics.getInstance().recordException(e2);
                }
            }
        }
    }

    /**
     * Opens this app's own listing in the configured market. It uses the market-specific id when
     * one is set, and the app's own id when that string is empty.
     */
    public static void openAppMarket(Context context) {
        String appId = ConfigManager.getInstance().getAppMarketAppId();
        if (appId.isEmpty()) {
            appId = AppConfig.getInstance().getAppId();
        }

        ConfigManager.getInstance().getAppMarket().openApp(context, appId);
    }

    /**
     * Opens an arbitrary id in whichever market ConfigManager provides, with no fallback id.
     */
    public static void openMarketApp(Context context, String appMarketAppId) {
        ConfigManager.getInstance().getAppMarket().openApp(context, appMarketAppId);
    }

    /**
     * Passes both ids to the market's two-id openApp overload; the market object decides what each
     * one means.
     */
    public static void openMarketTarget(Context context, String appId, String targetAppId) {
        ConfigManager.getInstance().getAppMarket().openApp(context, appId, targetAppId);
    }

    /**
     * Opens this app's market page by its AppConfig id, ignoring the market-specific id that
     * openAppMarket prefers.
     */
    public static void rateApp(final Context context) {
        openMarketApp(context, AppConfig.getInstance().getAppId());
        // The timer only provides a five-second delay, since onTick is empty. It starts right
        // after openMarketApp returns.
        new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Offer 40 is completed only when the context implements HasOffers and has a
                // non-null offers manager; any other context gets nothing.
                if (context instanceof HasOffers && ((HasOffers) context).getOffersManager() != null) {
                    ((HasOffers) context).getOffersManager().completeOffer(40);
                }
            }
        }.start();
    }

    /**
     * Opens the follow intent URL for the configured screen name. Five seconds later it completes
     * offer 45, under the same HasOffers check as rateApp. A null context does nothing, and a
     * missing handler is reported to Crashlytics without starting the timer.
     */
    public static void openTwitterFollow(Context context) {
        if (context != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/follow?screen_name=" + ConfigManager.getInstance().getTwitterScreenName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                new CountDownTimer(5000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        if (context instanceof HasOffers && ((HasOffers) context).getOffersManager() != null) {
                            ((HasOffers) context).getOffersManager().completeOffer(45);
                        }
                    }
                }.start();
            } catch (ActivityNotFoundException e2) {
                FirebaseCrashlytics.getInstance().recordException(e2);
            }
        }
    }

    /**
     * Play sound by the resource name
     *
     * @param resName name of the raw resource to play
     */
    public static void playSoundResource(Context context, String resName) {
        // single-player mode always plays the tap sound
        if (!ConfigManager.getInstance().isMultiplayerModeActive()) {
            SoundManager.getInstance().play(RawIds.tap);
            return;
        }

        // A null or empty name falls back to the default sound. Otherwise the name is resolved to
        // a raw resource id through Strings.getIdentifier.
        int resId = RawIds.default_sound;
        if (!TextUtils.isEmpty(resName)) {
            resId = Strings.getIdentifier(resName, "raw");
        }
        // A NotFoundException thrown while playing is reported to Crashlytics instead of
        // propagating.
        try {
            SoundManager.getInstance().play(resId);
        } catch (Resources.NotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Runs the action synchronously on the calling thread, and only when isNetworkAvailable is
     * true; a null action is skipped. When offline, it shows the requires-network toast, or does
     * nothing if context is null.
     */
    public static void runIfNetworkAvailable(Context context, final Action action) {
        if (isNetworkAvailable()) {
            if (action != null) {
                action.call();
            }
        } else {
            if (context != null) {
                Toaster.show(context, context.getResources().getString(StringIds.txt_requires_network));
            }
        }
    }

    /*
     * Whether the Internet connection available.
     *
     * @return True if Internet connection is available.
     */
    public static boolean isNetworkAvailable() {
        // Uses the context from AppContext, so no caller context is needed. The active network
        // must be both available and connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
    }

    /**
     * Resizes the view's compound icon so that it tracks the view's own measured height, and keeps
     * it resized after later layouts.
     */
    public static void setCompoundDrawableSize(final TextView view, final int margin, final int minSizeDp) {
        final Drawable drawablLeft = view.getCompoundDrawables()[0];
        final Drawable drawablTop = view.getCompoundDrawables()[1];
        final Drawable drawablRight = view.getCompoundDrawables()[2];
        final Drawable drawablBottom = view.getCompoundDrawables()[3];

        // Only the first non-null drawable, checked in left, top, right, bottom order, becomes the
        // image for every occupied side.
        Drawable testDrawable = null;
        if (drawablLeft != null) {
            testDrawable = drawablLeft;
        } else if (drawablTop != null) {
            testDrawable = drawablTop;
        } else if (drawablRight != null) {
            testDrawable = drawablRight;
        } else if (drawablBottom != null) {
            testDrawable = drawablBottom;
        }

        if (testDrawable != null) {
            // Both intrinsic dimensions are the larger of minSizeDp and the measured height, minus
            // margin. Height 120, min 48 and margin 20 give a 100 x 100 icon, while an unmeasured
            // view (height 0) gives 28. minSizeDp is compared with the pixel height exactly as
            // passed.
            final ScaleDrawable scaleDrawable = new ScaleDrawable(testDrawable, Gravity.CENTER, 1f, 1f) {
                @Override
                public int getIntrinsicWidth() {
                    return Math.max(minSizeDp, view.getMeasuredHeight()) - margin;
                }

                @Override
                public int getIntrinsicHeight() {
                    return Math.max(minSizeDp, view.getMeasuredHeight()) - margin;
                }
            };
            // A ScaleDrawable draws nothing at level 0; the maximum level 10000 makes it draw at
            // its full computed size.
            scaleDrawable.setLevel(10000);

            // The same ScaleDrawable instance goes on each side that had a drawable, and sides
            // that were empty stay empty.
            final Drawable drawablLeftNew = drawablLeft != null ? scaleDrawable : null;
            final Drawable drawablTopNew = drawablTop != null ? scaleDrawable : null;
            final Drawable drawablRightNew = drawablRight != null ? scaleDrawable : null;
            final Drawable drawablBottomNew = drawablBottom != null ? scaleDrawable : null;

            view.setCompoundDrawablesWithIntrinsicBounds(drawablLeftNew, drawablTopNew, drawablRightNew, drawablBottomNew);

            // Reapplying on every layout change makes the TextView read the intrinsic size again,
            // which follows the new measured height.
            view.addOnLayoutChangeListener((v, left12, top12, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                view.setCompoundDrawablesWithIntrinsicBounds(drawablLeftNew, drawablTopNew, drawablRightNew, drawablBottomNew);
            });
            // One extra layout pass after the first global layout lets the size computed from the
            // now-measured height take effect.
            addOnGlobalLayoutOnce(view, () -> {
                view.requestLayout();
            });
        }
    }

    /**
     * @param value         The value to be rounded
     * @param decimalPoints The decimal places to round to - has to be >= 0
     */
    public static double roundDouble(double value, int decimalPoints) {
        // Negative places are rejected. BigDecimal(double) takes the exact binary value of the
        // double, which is then rounded half-up: 1.25 to one place gives 1.3.
        if (decimalPoints < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(decimalPoints, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Resolves the resource through Strings.getDrawable and replaces the background. Any padding
     * the new drawable carries takes effect, which setBackgroundKeepPadding avoids.
     */
    public static void setBackgroundDrawableRes(View view, int res) {
        view.setBackground(Strings.getDrawable(res));
    }

    /**
     * The listener removes itself before calling back, so the callback runs once even if it
     * triggers another layout, as setCompoundDrawableSize's requestLayout does.
     */
    public static void addOnGlobalLayoutOnce(final View view, final LayoutCallback callback) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                callback.onLayout();
            }
        });
    }

    /**
     * Clears all four compound drawables; the context argument is not used.
     */
    public static void clearButtonDrawables(final Context context, final Button view) {
        view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    /**
     * Wraps the bitmap with the Resources from Strings so the drawable gets the display density.
     */
    @SuppressWarnings("deprecation")
    public static void setBackgroundBitmap(View view, Bitmap bitmap) {
        view.setBackground(new BitmapDrawable(Strings.getResources(), bitmap));
    }

    /*
     * @return true if the context is an activity that is neither finishing nor destroyed
     *
     * @param context The context to be checked
     */
    public static boolean isActivityAlive(Context context) {
        // False for any non-activity context, including null, and for activities that are
        // finishing or already destroyed.
        return context instanceof Activity
                && !((Activity) context).isFinishing()
                && !((Activity) context).isDestroyed();
    }

    /**
     * Always appends the EmailInfo details to the body.
     */
    public static void sendEmail(Context context, String subject) {
        sendEmailWithInfo(context, subject, true);
    }

    /**
     * The four paddings are saved first because setBackground replaces them with the new
     * drawable's padding when it has any, such as a nine-patch. Restoring them afterwards keeps
     * the layout unchanged.
     */
    public static void setBackgroundKeepPadding(View view, int drawableRes) {
        int leftPadding = view.getPaddingLeft();
        int topPadding = view.getPaddingTop();
        int rightPadding = view.getPaddingRight();
        int bottomPadding = view.getPaddingBottom();

        AppUtils.setBackgroundDrawableRes(view, drawableRes);

        view.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
    }

    public static void sendEmailWithInfo(Context context, String subject, boolean addInfo) {
        // prepare the subject
        if (subject == null) {
            subject = "Contact Message";
        }
        // The subject always gets the EmailInfo suffix, even when addInfo is false. A null subject
        // becomes "Contact Message - " followed by that suffix.
        EmailInfo emailInfo = new EmailInfo(AppConfig.getInstance(), User.getInstance());
        subject += " - " + emailInfo.getSubjectInfo();

        // prepare the email body
        String body = "";
        // With addInfo, the body holds the details, a dashed separator and a "Message: " prompt;
        // without it, the body is empty.
        if (addInfo) {
            body = emailInfo.getDetails();
            body += "----------------------------------\n";
            body += "Message: ";
        }

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this

        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ConfigManager.getInstance().getSupportEmail()});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);

        // Any failure to start an email app shows a dialog with the support address and reports
        // the exception. The AlertDialog needs a context that can host a window, such as an
        // activity.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            new AlertDialog.Builder(context)
                    .setTitle("Cannot Open Email App")
                    .setMessage("Please contact us at \n" + ConfigManager.getInstance().getSupportEmail() + "!")
                    .setPositiveButton("Close", null)
                    .show();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Scales by the configured density over the 160 dpi baseline, so at 480 dpi, 10 dp gives 30
     * px. The result is not rounded.
     */
    public static float dpToPx(float dp) {
        return dp * (AppConfig.getInstance().getDensityDpi() / 160f);
    }

    /**
     * Same calculation as dpToPx; the context argument does not change the result.
     */
    public static float dpToPxWithContext(float dp, Context context) {
        return dp * (AppConfig.getInstance().getDensityDpi() / 160f);
    }

    public static void loadResourceImageAsync(int resId, ImageLoadingListener callback) {
        ImageLoader.getInstance().loadImage("drawable://" + resId, defaultImageOptions(false), callback);
    }

    public static void loadResourceImageView(int resId, ImageView imageView) {
        ImageLoader.getInstance().displayImage("drawable://" + resId, imageView, defaultImageOptions(false));
    }

    /**
     * Loads with the loader's configured defaults and hands the bitmap to the listener without
     * binding it to any view.
     */
    public static void loadImageWithListener(String url, ImageLoadingListener callback) {
        ImageLoader.getInstance().loadImage(url, callback);
    }

    /**
     * Chooses among four paths. A non-empty URL is loaded rounded or plain, with the default
     * avatar as the failure fallback. An empty or null URL shows the default avatar, either
     * rounded through the loader or set directly. LayoutConfig.player_image_rounded picks the
     * style, and 100 is passed as the rounded displayer's corner value.
     */
    public static void loadPlayerImage(String url, ImageView imgProfile) {
        int youAvatar = DrawableIds.default_avatar;

        if (!TextUtils.isEmpty(url)) {
            if (LayoutConfig.player_image_rounded) {
                loadRoundedImage(url, imgProfile, 100, youAvatar);
            } else {
                AppUtils.loadImageWithFallback(
                        url,
                        imgProfile,
                        youAvatar
                );
            }
        } else {
            if (LayoutConfig.player_image_rounded) {
                loadRoundedResourceImage(youAvatar, imgProfile, 100);
            } else {
                imgProfile.setImageResource(youAvatar);
            }
        }
    }

    public static void loadImageWithFallback(String url, ImageView imageView, final int errorDrawableRes) {
        loadImage(url, imageView, null, errorDrawableRes);
    }

    /**
     * Displays url into imageView with the given options. The listener only logs cancel and
     * failure events. On failure, errorDrawableRes is set as the view's background rather than its
     * image.
     */
    public static void loadImage(
            String url,
            final ImageView imageView,
            DisplayImageOptions options,
            final int errorDrawableRes
    ) {
        ImageLoader.getInstance().displayImage(
                url, imageView, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        Logger.debug("Utils", "onLoadingCancelled");
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        Logger.debug("Utils", "onLoadingFailed");
                        Logger.debug("Utils", String.valueOf(failReason.getCause()));
                        Logger.debug("Utils", String.valueOf(failReason.getType()));

                        if (imageView != null) {
                            imageView.setBackgroundResource(errorDrawableRes);
                        }

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }
                }
        );
    }

    /**
     * Shows a drawable resource with rounded corners. It caches on disk only and decodes at a
     * power-of-two sample size.
     */
    public static void loadRoundedResourceImage(
            int resID,
            ImageView imageView,
            int cornerRatioPercentage
    ) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(cornerRatioPercentage))
                .cacheOnDisk(true)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .considerExifParams(true)
                .build();

        ImageLoader.getInstance().displayImage("drawable://" + resID, imageView, options);
    }

    /**
     * Loads a URL with rounded corners, cached on disk and in memory. Failures fall back to
     * errorDrawableRes through loadImage.
     */
    public static void loadRoundedImage(
            String url,
            ImageView imageView,
            int cornerRatioPercentage,
            final int errorDrawableRes
    ) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(cornerRatioPercentage))
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .considerExifParams(true)
                .build();

        loadImage(url, imageView, options, errorDrawableRes);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtmlCompat(String html) {
        final Spanned spanned;
        // On API 24 and later it passes FROM_HTML_MODE_LEGACY, which gives the same parsing as the
        // one-argument call used on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(html);
        }
        return spanned;
    }

    /**
     * Joins with a bare comma and no space.
     */
    public static String joinWithComma(List items) {
        return join(items, ",");
    }

    /**
     * Casts each element to String, so a non-String element throws ClassCastException, while a
     * null element appends "null". The delimiter is skipped after the last item: ["a","b","c"]
     * with "," gives "a,b,c", and an empty list gives an empty string.
     */
    public static String join(List items, String delimiter) {
        StringBuilder sb = new StringBuilder();

        int size = items.size();
        for (int i = 0; i < size; i++) {
            sb.append((String) items.get(i));
            if (i != size - 1) {
                sb.append(delimiter);
            }
        }

        return sb.toString();
    }

    /**
     * Returns an unbuilt builder with memory-only caching, so callers can add more options before
     * calling build().
     */
    public static DisplayImageOptions.Builder imageOptionsBuilder() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .considerExifParams(true);
    }

    /**
     * Always caches on disk; the flag only controls memory caching. The resource loaders above
     * pass false.
     */
    public static DisplayImageOptions defaultImageOptions(boolean cacheInMemory) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .considerExifParams(true)
                .build();
    }

    /**
     * Expects the progress drawable to be a LayerDrawable with at least two layers, otherwise the
     * cast or the index fails. The layer at index 1 is recolored with SRC_IN, which keeps its
     * shape and replaces its color.
     */
    public static void setProgressColor(final ProgressBar mProgress, int color) {
        LayerDrawable layerDrawable = (LayerDrawable) mProgress.getProgressDrawable();
        Drawable progress = layerDrawable.getDrawable(1);
        if (progress != null) {
            progress.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Descends recursively through visible fragments and returns the manager with the largest back
     * stack found below topFm. Managers with an empty back stack are never chosen, ties keep the
     * first one found, and topFm is returned when nothing qualifies. For example, two visible
     * children whose deepest managers hold 2 and 3 entries give the one with 3.
     */
    public static FragmentManager findDeepestVisibleManager(
            FragmentManager topFm
    ) {
        FragmentManager result = null;
        List<Fragment> fragmentList = topFm.getFragments();
        if (fragmentList != null && fragmentList.size() > 0) {
            for (Fragment f : fragmentList) {
                if (f != null) {
                    if (f.isVisible()) {
                        FragmentManager tempManager = findDeepestVisibleManager(f.getChildFragmentManager());
                        // The recursive call never returns null, because it falls back to the
                        // child manager it was given, so the count can be read directly.
                        if (tempManager.getBackStackEntryCount() > 0) {
                            if (result == null) {
                                result = tempManager;
                            }
                            if (tempManager.getBackStackEntryCount() > result.getBackStackEntryCount()) {
                                result = tempManager;
                            }
                        }
                    }
                }
            }
        }
        return result != null ? result : topFm;
    }

    public static Drawable getProgressDrawable(String status) {
        // A null status throws from the string switch; unknown statuses use the in-progress
        // drawable.
        switch (status) {
            case "Finished":
                return Strings.getDrawable(DrawableIds.progress_finished);
            case "Progress":
                return Strings.getDrawable(DrawableIds.progress_in_progress);
            case "Requests":
                return Strings.getDrawable(DrawableIds.progress_requests);
            default:
                return Strings.getDrawable(DrawableIds.progress_in_progress);
        }
    }

    public static Drawable getStatusIcon(String status) {
        // Unknown statuses fall back to the requests icon, not the in-progress one used by
        // getProgressDrawable.
        switch (status) {
            case "Finished":
                return Strings.getDrawable(DrawableIds.status_finished);
            case "Progress":
                return Strings.getDrawable(DrawableIds.status_in_progress);
            case "Requests":
                return Strings.getDrawable(DrawableIds.status_requests);
            default:
                return Strings.getDrawable(DrawableIds.status_requests);
        }
    }

    public static String getStatusText(String status) {
        // Unknown statuses give an empty string instead of a resource string.
        switch (status) {
            case "Finished":
                return Strings.getString(StringIds.text_complete);
            case "Progress":
                return Strings.getString(StringIds.text_in_progress);
            case "Requests":
                return Strings.getString(StringIds.text_requests);
            default:
                return "";
        }
    }

    /**
     * Callback run by runIfNetworkAvailable and performAction only when a network is available.
     */
    public interface Action {
        void call();
    }

    /**
     * Callback run by addOnGlobalLayoutOnce, and by runWhenLaidOut either at once or after the
     * next layout.
     */
    public interface LayoutCallback {
        void onLayout();
    }

    /**
     * After a five-second delay, completes offer 53 under the same HasOffers and non-null manager
     * check as rateApp. openFacebookPage calls it only after an activity has started.
     */
    private static void scheduleFeedbackPrompt(final Context context) {
        new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (context instanceof HasOffers && ((HasOffers) context).getOffersManager() != null) {
                    ((HasOffers) context).getOffersManager().completeOffer(53);
                }
            }
        }.start();
    }

    /**
     * Splits milliseconds into [days, hours, minutes, seconds], where each lower field is the
     * remainder within its parent unit. For 90,061,000 ms: days 1, hours 25 - 24 = 1, minutes 1501
     * - 1500 = 1, seconds 90061 - 90060 = 1. The leftover milliseconds below one second are
     * dropped.
     */
    private static int[] splitDuration(long duration) {
        int[] ret = new int[4];
        int days = (int) TimeUnit.MILLISECONDS.toDays(duration);
        int hours = (int) (TimeUnit.MILLISECONDS.toHours(duration) - (days * 24));
        int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(duration) - (TimeUnit.MILLISECONDS.toHours(duration) * 60));
        int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(duration) - (TimeUnit.MILLISECONDS.toMinutes(duration) * 60));

        ret[0] = days;
        ret[1] = hours;
        ret[2] = minutes;
        ret[3] = seconds;

        return ret;
    }

    /**
     * Does nothing when no focused view is given. HIDE_NOT_ALWAYS leaves a keyboard up if it was
     * shown with SHOW_FORCED.
     */
    public static void hideKeyboard(Context context, View viewWithFocus) {
        if (viewWithFocus != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewWithFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * True when every element of source is found in check, and also for an empty source. Elements
     * are cast to String, so any other type throws ClassCastException.
     */
    public static boolean containsAll(Collection source, Collection check) {
        for (String str : (Collection<String>) source) {
            if (!check.contains(str)) return false;
        }

        return true;
    }

    /**
     * Copies every row into a ContentValues, in cursor order, and an empty cursor gives an empty
     * list. The cursor ends positioned past the last row and is left open for the caller.
     */
    public static ArrayList cursorToContentValuesList(final Cursor cursor) {
        ArrayList<ContentValues> list = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                list.add(values);
            } while (cursor.moveToNext());
        }

        return list;
    }

    /**
     * Replaces the primary clip with plain text and always shows a "Copied!" toast.
     */
    public static void copyToClipboard(Context context, String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, "Copied!", Toast.LENGTH_LONG).show();
    }

    // runs the callback now if the view is laid out, otherwise after its next global layout
    public static void runWhenLaidOut(View view, LayoutCallback callback) {
        if (isLaidOut(view)) {
            callback.onLayout();
            return;
        }
        addOnGlobalLayoutOnce(view, callback);
    }

    public static boolean isLaidOut(View view) {
        return ViewCompat.isLaidOut(view);
    }

    // intentionally does nothing
    public static void emptyViewHook(View view) {
    }

    /**
     * Returns only the largest of days or hours, with its unit, and drops the rest. 90,000,000 ms
     * (1 day 1 hour) gives "1 day", 5,400,000 ms gives "1 hour", and anything under an hour gives
     * an empty string.
     */
    public static String formatLargestUnit(long duration) {
        final int[] durations = splitDuration(duration);
        final int days = durations[0];
        final int hours = durations[1];
        final int minutes = durations[2];
        final int seconds = durations[3];

        if (days > 0) {
            String units = "day";
            if (days > 1) {
                units = "days";
            }
            return String.format(Locale.US, "%d " + units, days);
        }

        if (hours > 0) {
            String units = "hour";
            if (hours > 1) {
                units = "hours";
            }
            return String.format(Locale.US, "%d " + units, hours);
        }

        return "";
    }

    /**
     * Does nothing when context is null. The icon is scaled to 65% of its intrinsic size, unless
     * one of the two scaled icon ids is given, in which case the factor comes from a dimension
     * resource. A 100 px icon at 0.65 gets 65 x 65 bounds, and a missing drawable leaves icon
     * null.
     */
    public static void setButtonIcon(Context context, int drawableID, String direction, Button button) {
        DrawableWrapper icon = null;
        if (context != null) {
            float scale = 0.65f;
            Drawable drawable = ContextCompat.getDrawable(context, drawableID);
            if (drawable != null) {
                icon = new DrawableWrapper(drawable);

                if (drawableID == DrawableIds.scaled_icon){
                    scale = Strings.getDimension(DimenRes.scaled_icon_scale);
                } else if (drawableID == DrawableIds.scaled_icon_alt){
                    scale = Strings.getDimension(DimenRes.scaled_icon_alt_scale);
                }

                icon.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * scale), (int) (drawable.getIntrinsicHeight() * scale));// set drawable bounds
            }

            // Directions other than the four lowercase names leave the button unchanged, and a
            // null direction throws. Each match replaces all four compound drawables, keeping only
            // the icon.
            switch(direction) {
                case "top": button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null); break;
                case "bottom": button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, icon); break;
                case "left": button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null); break;
                case "right": button.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null); break;
            }
        }
    }
    public static String getRelativeTime(long time) {
        // Formats time, in epoch milliseconds, relative to now at one-second resolution. Times
        // more than 52 weeks away switch to an absolute date without the day of the month.
        CharSequence timeAgo = DateUtils.getRelativeDateTimeString(AppContext.get(), time, DateUtils.SECOND_IN_MILLIS, DateUtils.WEEK_IN_MILLIS * 52, DateUtils.FORMAT_NO_MONTH_DAY);
        return (String) timeAgo;
    }

    public static int scoreColor(int score) {
        // Thresholds are inclusive: 80 and up is high, 50 to 79 is medium, and below 50 is low, so
        // 79 gives medium.
        if (score >= 80) {
            return Strings.getColor(ColorIds.score_high);
        } else if (score >= 50) {
            return Strings.getColor(ColorIds.score_medium);
        } else {
            return Strings.getColor(ColorIds.score_low);
        }
    }

    /**
     * Alias of loadResourceImageView, using disk-only caching.
     */
    public static void setImage(int drawableRes, ImageView imageView) {
        loadResourceImageView(drawableRes, imageView);
    }

    /**
     * This two-argument overload goes through the player avatar logic, not the four-argument
     * loadImage, so it adds the default-avatar fallback and optional rounding.
     */
    public static void loadImage(String url, ImageView imageView) {
        loadPlayerImage(url, imageView);
    }

    /**
     * Overload that only carries the context along; the result equals dpToPx(dp).
     */
    public static float dpToPx(float dp, Context context) {
        return dpToPxWithContext(dp, context);
    }

    public static Fragment findFragment(FragmentManager fragmentManager, String tag) {
        return findVisibleFragment(fragmentManager, tag);
    }

    /**
     * Forwards to joinWithComma, giving comma-joined text without spaces.
     */
    public static String joinList(ArrayList<String> items) {
        return joinWithComma(items);
    }

    /**
     * openAppStore and openStore both forward to openAppMarket.
     */
    public static void openAppStore(Context context) {
        openAppMarket(context);
    }

    public static void openStore(Context context) {
        openAppMarket(context);
    }

    /**
     * Forwards to sendEmail, so the body always carries the EmailInfo details.
     */
    public static void contactSupport(Activity activity, String subject) {
        sendEmail(activity, subject);
    }

    public static void openTwitter(Activity activity) {
        openTwitterFollow(activity);
    }

    /**
     * Forwards to runIfNetworkAvailable; when offline, the activity shows the network toast.
     */
    public static void performAction(Activity activity, Action action) {
        runIfNetworkAvailable(activity, action);
    }

    public static void setIconPadding(TextView view, int margin, int minSizeDp) {
        setCompoundDrawableSize(view, margin, minSizeDp);
    }

    /**
     * getGroupTitle, getGroupBackground and getGroupAccent map a group string through the status
     * helpers, so the same Finished, Progress and Requests keys apply.
     */
    public static String getGroupTitle(String group) {
        return getStatusText(group);
    }

    public static Drawable getGroupBackground(String group) {
        return getProgressDrawable(group);
    }

    public static Drawable getGroupAccent(String group) {
        return getStatusIcon(group);
    }

    /** Opens another app's store page; {@code referrer} is the "referrer=..." query part. */
    public static void openStoreListing(Activity activity, String packageName, String referrer) {
        // Passes packageName and referrer as the two ids of the market's openApp.
        openMarketTarget(activity, packageName, referrer);
    }

    /** Runs only while the activity exists and is not finishing. */
    public static void runWithActivity(Activity activity, Runnable runnable) {
        // Checks only isFinishing, not isDestroyed as isActivityAlive does. The runnable runs
        // synchronously on the caller's thread.
        if (activity != null && !activity.isFinishing()) {
            runnable.run();
        }
    }

    /** Runs once, just before the view is next drawn. */
    public static void runOnPreDraw(final View view, final Runnable runnable) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener before running keeps this to one call, and returning true
                // lets the pending draw go ahead.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                runnable.run();
                return true;
            }
        });
    }
}
