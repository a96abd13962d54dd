/*
 * Shows short, auto-dismissing banner dialogs at the top of the screen. The static helpers build a
 * TimedDialogFragment, set its message, style index, window animation and gravity, and show it
 * through showSafely. showSafely reports and swallows the IllegalStateException that show throws
 * once state is saved. The fragment picks its colors and icon in onCreateView, starts a Handler
 * countdown in onResume and pauses it in onPause by subtracting the elapsed time, so the dialog
 * stays visible for its whole duration across interruptions. A click on the content or the
 * optional button runs the listener, cancels the countdown and dismisses the dialog at once.
 */
package app.core;

import app.context.ColorIds;
import app.context.DrawableIds;
import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import app.context.StringIds;
import app.context.StyleIds;
import app.core2.AppState;
import app.core2.Strings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.utils.views.LTextView;
import com.telvevel.logocore.views.MainActivity;

import androidx.core.widget.ImageViewCompat;

public abstract class LogosFragments {

    /**
     * The activity must be a MainActivity, because a click casts it to open the daily puzzle; the
     * reminder stays ten seconds and has a close button.
     */
    public static void showDailyPuzzleReminder(final FragmentActivity activity) {
        final TimedDialogFragment timedDialogFragment = new TimedDialogFragment();
        timedDialogFragment.setIconRes(DrawableIds.daily_weekly_puzzle);
        timedDialogFragment.setWindowAnimation(TimedDialogFragment.DialogStyles.THEME_PRIMARY);
        timedDialogFragment.setDisplayDuration(10000);
        timedDialogFragment.setButtonText(activity.getString(StringIds.close));
        timedDialogFragment.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Fills the [daily_puzzle] and [num] placeholders of the template with the puzzle name and
        // the configured daily hints amount.
        timedDialogFragment.setMessage(activity.getString(StringIds.daily_puzzle_score_message).replace("[daily_puzzle]", activity.getString(StringIds.daily_puzzle)).replace("[num]", "" + ConfigManager.getInstance().getDailyHintsAmount()));
        timedDialogFragment.setClickListener(new TimedDialogFragment.DialogClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) activity).showDailyPuzzle();
                Game.daily_puzzle.setDailyPuzzleReminderClicked();
            }
        });
        timedDialogFragment.showSafely(activity.getSupportFragmentManager(), "daily_puzzle_reminder");
        // The shown time is recorded even when showSafely fails and returns false.
        AppState.setDailyPuzzleReminderShownTime(System.currentTimeMillis());
    }

    public static void showStyle2Dialog(Context context, String info) {
        TimedDialogFragment fragment = new TimedDialogFragment();
        fragment.setStyle2(2);
        showDialog(context, fragment, info);
    }

    public static void showStyle1Dialog(Context context, String info) {
        TimedDialogFragment fragment = new TimedDialogFragment();
        fragment.setStyle2(1);
        showDialog(context, fragment, info);
    }

    /**
     * Returns quietly on a null context; a non-null context must be a FragmentActivity for the
     * cast. The message also serves as the fragment tag, so dialogs with the same text share a
     * tag.
     */
    private static void showDialog(Context context, TimedDialogFragment fragment, String msg) {
        if (context == null) return;
        fragment.setWindowAnimation(TimedDialogFragment.DialogStyles.THEME_PRIMARY);
        fragment.setMessage(msg);
        fragment.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        fragment.showSafely(((FragmentActivity)context).getSupportFragmentManager(), msg);
    }

    public static void showStyle3Dialog(Context context, String info) {
        TimedDialogFragment fragment = new TimedDialogFragment();
        fragment.setStyle2(3);
        showDialog(context, fragment, info);
    }

    /**
     * Call the setters before showing. onCreateDialog reads windowAnimation, and onCreateView
     * reads the style, message, icon, button text, listener and duration.
     */
    public static class TimedDialogFragment extends DialogFragment {

        private String message;
        private Handler handler;
        private Runnable dismissRunnable;
        private long startTime;
        private long remainingMillis;
        /**
         * -1 means unset; onCreateView replaces it with 5000 ms.
         */
        private long displayDuration = -1;
        private int styleIndex = 0;
        private int iconRes = 0;
        private String imageUrl;
        private String buttonText;
        /**
         * These hold color resource ids; -1 means no color was chosen, so no color is applied to
         * that view.
         */
        private int backgroundColor = -1;
        private int textColor = -1;
        private int windowAnimation;
        private boolean dismissed = true;
        private int gravity;
        private View contentView;
        private DialogClickListener clickListener;

        public void setButtonText(String buttonText) {
            this.buttonText = buttonText;
        }

        public void setDisplayDuration(int displayDuration) {
            this.displayDuration = displayDuration;
        }

        public void setWindowAnimation(int windowAnimation) {
            this.windowAnimation = windowAnimation;
        }

        public void setGravity(int gravity) {
            this.gravity = gravity;
        }

        public void setClickListener(DialogClickListener clickListener) {
            this.clickListener = clickListener;
        }

        /**
         * Style resource ids that are passed to setWindowAnimation and applied as the dialog
         * window animations.
         */
        public static abstract class DialogStyles {
            public static final int THEME_PRIMARY = StyleIds.animation_primary;
            public static final int THEME_SECONDARY = StyleIds.animation_secondary;
            public static final int THEME_TERTIARY = StyleIds.animation_tertiary;
        }

        public interface DialogClickListener {
            public abstract void onClick(View v);
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setStyle2(int index) {
            this.styleIndex = index;
        }

        /**
         * Returns true if show went through. On IllegalStateException, which FragmentManager
         * raises once state is saved, the error goes to Crashlytics, false is returned and no
         * dialog appears.
         */
        public boolean showSafely(FragmentManager manager, String tag) {
            try {
                show(manager, tag);
                return true;
            } catch (IllegalStateException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return false;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            setStyle(STYLE_NO_FRAME, StyleIds.timed_dialog_theme);
            // Window setup: no dimming, full screen, and not touch-modal, so touches outside the
            // banner reach the window behind, while an outside touch does not cancel the dialog.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setWindowAnimations(windowAnimation);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    logMessage("Dialog dismissListenerFired");
                }
            });

            // Created here so it exists before onResume posts it; it dismisses the dialog when the
            // countdown ends.
            dismissRunnable = new Runnable() {

                @Override
                public void run() {
                    logMessage("Firing handler to dismiss dialog");
                    dismiss();
                }
            };
            return dialog;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            getDialog().setCanceledOnTouchOutside(false);
            contentView = inflater.inflate(PrimaryResourceIds.timed_dialog, container, false);
            // Styles 1 to 4 set the icon, background and text colors and override any icon given
            // by setIconRes. Style 0 sets only the colors and keeps that icon. Any other value
            // leaves both colors at -1.
            switch (styleIndex) {
                case 0:
                    backgroundColor = ColorIds.style0_background;
                    textColor = ColorIds.style0_text;
                    break;
                case 1:
                    iconRes = DrawableIds.style1_icon;
                    backgroundColor = ColorIds.style1_background;
                    textColor = ColorIds.style1_text;
                    break;
                case 2:
                    iconRes = DrawableIds.style2_icon;
                    backgroundColor = ColorIds.style2_background;
                    textColor = ColorIds.style2_text;
                    break;
                case 3:
                    iconRes = DrawableIds.style3_icon;
                    backgroundColor = ColorIds.style3_background;
                    textColor = ColorIds.style3_text;
                    break;
                case 4:
                    iconRes = DrawableIds.style4_icon;
                    backgroundColor = ColorIds.style4_background;
                    textColor = ColorIds.style4_text;
                    break;
            }

            // A stored color resource id is turned into a color only when a style set one.
            if (backgroundColor > -1) {
                contentView.findViewById(ResourceIds.timed_dialog_container).setBackgroundColor(Strings.getColor(backgroundColor));
            }

            LTextView messageView = (LTextView) contentView.findViewById(ResourceIds.timed_dialog_message);
            messageView.setText(message);
            if(textColor > -1) {
                messageView.setTextColor(Strings.getColor(textColor));
            }

            ImageView imageView = (ImageView) contentView.findViewById(ResourceIds.timed_dialog_icon);
            // The icon comes from the first source available: an icon resource, tinted with the
            // text color when one is set; otherwise the profile image at imageUrl; otherwise the
            // icon view is hidden.
            if (iconRes != 0) {
                imageView.setImageResource(iconRes);
                if(textColor > -1) {
                    int tintColor = Strings.getColor(textColor);
                    ImageViewCompat.setImageTintMode(imageView, PorterDuff.Mode.SRC_IN);
                    ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(tintColor));
                }
            } else if(!TextUtils.isEmpty(imageUrl)) {
                MPPlayer.setProfileRoundImageView(imageView, imageUrl, 100);
            } else {
                imageView.setVisibility(View.GONE);
            }

            LButton button = (LButton) contentView.findViewById(ResourceIds.timed_dialog_button);
            // The button appears only with both a listener and non-empty text. In that case a tap
            // on the whole content view or on the button runs the listener.
            if (clickListener != null && buttonText != null && !buttonText.isEmpty()) {
                button.setText(buttonText);
                if(textColor > -1) {
                    button.setTextColor(Strings.getColor(textColor));
                }
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onClick(v);
                        logMessage("View clicked");
                        // Drops the pending auto-dismiss so it cannot fire on a dialog that is
                        // already dismissed; the state-loss variant still dismisses after state is
                        // saved.
                        handler.removeCallbacksAndMessages(null);
                        dismissAllowingStateLoss();
                    }
                });

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onClick(v);
                        handler.removeCallbacksAndMessages(null);
                        logMessage("Button Clicked");
                        dismissAllowingStateLoss();
                    }
                });
            } else {
                button.setVisibility(View.GONE);
            }

            // The Handler binds to the looper of the thread running onCreateView, so the dismiss
            // runs on that thread.
            handler = new Handler();
            // Example: without a setDisplayDuration call the value stays -1, so the countdown is
            // 5000 ms; the daily reminder sets 10000. Each new view restarts from the full
            // duration.
            if (displayDuration == -1) {
                displayDuration = 5000;
            }
            remainingMillis = displayDuration;
            logMessage("Current time lef to display: onCreateView" + remainingMillis);
            logMessage("Called CreateView");
            return contentView;
        }

        @Override
        public void onDestroyView() {
            dismissed = true;
            super.onDestroyView();
        }

        @Override
        public void onPause() {
            // Subtracts the time shown since onResume. Example: with 10000 ms left and a pause
            // after 4000 ms, 6000 ms remain for the next onResume.
            remainingMillis = remainingMillis - (System.currentTimeMillis() - startTime);
            logMessage("Time elapsed since start of toast: " +  (System.currentTimeMillis() - startTime));
            logMessage("Time left to display: " +remainingMillis);
            // Cancels the countdown and hides the dialog rather than dismissing it, so onResume
            // can show it again.
            handler.removeCallbacksAndMessages(null);
            if(getDialog() != null){
             getDialog().hide();
            }
            super.onPause();
        }

        @Override
        public void onResume() {
            // Reapplies the gravity and sizes the window to full width and content height on each
            // resume.
            getDialog().getWindow().setGravity(gravity);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            Window window = getDialog().getWindow();
            params.copyFrom(window.getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);

            // Posts the dismissal after the remaining time and starts timing from now, so a later
            // onPause can work out the elapsed part.
            handler.postDelayed(dismissRunnable, remainingMillis);
            logMessage("Time left to display onResume(): " +remainingMillis);
            startTime = System.currentTimeMillis();
            dismissed = false;
            getDialog().show();
            super.onResume();
        }

        @Override
        public int show(FragmentTransaction transaction, String tag) {
            return super.show(transaction, tag);
        }

        // Logging is disabled; messages are discarded.
        private void logMessage(String message) {
        }
    }
}
