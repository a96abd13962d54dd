/*
 * Shows a tutorial overlay pointing at a view: one given with withTargetView, one supplied by the
 * listener, or a list child at a set index. Whether it shows depends on a boolean under the
 * tutorial key in the default shared preferences, which stays true until disable or
 * disableTutorialPref writes false. Callers chain the with methods and then call show, which
 * creates the overlay and waits for layout and any delay. performDrawTutorial then builds the
 * style's overlay and pointer and either lets the listener draw or shows the overlay itself.
 * release must run when the screen goes away.
 */
package app.core;

import app.core2.AppEvent;
import app.core2.AppUtils;
import app.core2.CrashReporter;
import app.core2.EventBus;
import app.core2.Logger;
import app.core2.Strings;


import app.tutorial.OverlayBuilder;
import app.tutorial.PointerBuilder;
import app.tutorial.TutorialOverlay;

import app.ui.LogoPagerFragment;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Show a tutorial for a user-defined view.
 */
public class TutorialHelper {
    private static final String TAG = "TutorialHelper";
    /**
     * getTargetView is asked only while no target view is set. onTargetMissing gets false from
     * drawTutorialCustom when getTargetView also returns null.
     */
    public interface TutorialListener {
        /**
         * Return a target view to show a tutorial for, return null for end.
         * @return target view if there is one
         */
        View getTargetView(TutorialHelper helper);
        void drawTutorial(TutorialHelper helper);
        void onTargetMissing(TutorialHelper helper, boolean shouldShowKeyboard);
    }

    private String tutorialKey;
    private boolean enabled = true;
    private boolean interactionsDisabled = false;

    private FragmentActivity activity;
    private Fragment fragment;
    private TutorialOverlay overlay = null;
    private TutorialStyle style = null;
    private TutorialListener callback;
    private AbsListView listView;
    private View targetView;
    private int itemIndex = 0;
    /**
     * maxCount and currentCount let advance show the tutorial up to maxCount times in a row; both
     * start at 1.
     */
    private int maxCount = 1;
    private int currentCount = 1;
    private int delayMillis = 0;
    /**
     * Posts delayed draws. release clears them, so no draw runs after the screen is gone.
     */
    private Handler handler;

    public TutorialHelper(Fragment fragment, String keyPreference) {
        this(fragment, keyPreference, null);
    }

    public TutorialHelper(Fragment fragment, String keyPreference, TutorialListener handler) {
        tutorialKey = keyPreference;
        this.fragment = fragment;
        activity = fragment.getActivity();
        callback = handler;
        // Check our preference to determine if should show tutorial at all
        if (getActivity() != null) {
            this.enabled = getTutorialPref(getActivity(), tutorialKey);
        }
        // The subscription lasts for the helper's lifetime, and release removes it.
        EventBus.subscribe(this, AppEvent.class, event-> onEvent(event));
        // new Handler() binds to the calling thread's looper, so the helper must be built on a
        // thread that has one, normally the main thread.
        this.handler = new Handler();
    }

    private void log(String msg) {
    }
    private void onEvent(AppEvent e) {
        switch (e) {
            case USER_SYNC_COMPLETED:
            case USER_CHANGED:
            case LOGOS_SYNC_COMPLETED:
                resetTutorial();
                Logger.debug(EventBus.TAG, "Event: " + e + " -- TutorialHelper");
                break;
            default:
                break;
        }
    }

    /**
     * On a LogoPagerFragment the tutorial is also turned off in preferences, so it does not come
     * back after a sync or user change.
     */
    private void resetTutorial() {
        dismiss();
        if (fragment instanceof LogoPagerFragment) {
            disable();
        }
    }

    /**
     * A missing key reads as true, so a tutorial shows until something writes false under its key.
     */
    public static boolean getTutorialPref(Activity activity, String keyPreference) {
        return PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(keyPreference, true);
    }

    /**
     * Called from the home screen once the player has solved a logo: the player has been through
     * the logo screens, so the tutorial under this key is not shown again.
     */
    public static void show(FragmentActivity activity, String keyPreference) {
        if (activity != null) {
            disableTutorialPref(activity, keyPreference);
        }
    }

    public static void disableTutorialPref(Activity activity, String keyPreference) {
        PreferenceManager.getDefaultSharedPreferences(activity)
                .edit()
                .putBoolean(keyPreference, false)
                .apply();
    }

    /**
     * Dismisses the current step and shows the next one until currentCount reaches maxCount. With
     * maxCount 3, two advances show steps 2 and 3, and a third advance only dismisses.
     */
    public void advance() {
        dismiss();
        if (currentCount < maxCount) {
            currentCount = currentCount + 1;
            show();
        }
    }

    /**
     * References are cleared only while an activity is attached, but the handler posts and the
     * subscription are dropped either way. The list layout callback checks listView for null,
     * which this sets.
     */
    public void release() {
        if (getActivity() != null) {
            activity = null;
            listView = null;
            targetView = null;
        }
        if (handler != null) handler.removeCallbacksAndMessages(null);
        EventBus.unsubscribe(this);
    }

    /**
     * Zero or negative delays are ignored and the previous value is kept.
     */
    public TutorialHelper withDelay(int delayMillis) {
        if (delayMillis > 0) {
            this.delayMillis = delayMillis;
        }
        return this;
    }
    /**
     * Counts of 1 or less are ignored, so maxCount keeps its current value.
     */
    public TutorialHelper withMaxCount(int count) {
        if (count > 1) {
            maxCount = count;
        }
        return this;
    }

    public TutorialHelper withTutorialStyle(String name) {
        style = new TutorialStyle(name);
        return this;
    }

    /**
     * An index among the list's current child views, which getChildAt counts from the first
     * visible item rather than by adapter position.
     */
    public TutorialHelper withListIndex(int index) {
        itemIndex = index;
        return this;
    }

    public TutorialHelper withListView(AbsListView listView) {
        this.listView = listView;
        return this;
    }

    public TutorialHelper withTargetView(View target) {
        targetView = target;
        return this;
    }

    /**
     * Reads the preference again so that a disable made elsewhere takes effect.
     */
    public boolean shouldShow() {
        if (getActivity() != null) {
            enabled = getTutorialPref(getActivity(), tutorialKey);
        }
        return enabled;
    }
    public TutorialHelper disable() {
        enabled = false;
        if (getActivity() != null) {
            disableTutorialPref(getActivity(), tutorialKey);
        }
        return this;
    }
    /**
     * FLAG_NOT_TOUCHABLE makes the whole window ignore touches until enableScreenInteractions
     * clears it. interactionsDisabled records that this helper set the flag, so enabling clears
     * only what was set here.
     */
    public TutorialHelper disableScreenInteractions() {
        log("disableScreenInteractions() called");
        if (enabled && !interactionsDisabled && getActivity() != null) {
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            );
            interactionsDisabled = true;
        }
        return this;
    }

    /**
     * Can be called more than once, since each step checks its own state. The overlay is hidden
     * and dropped, so the next show builds a new one.
     */
    public void dismiss() {
        log("dismiss() called");
        // Always attempt to enable interactions when dismissing
        enableScreenInteractions();
        if (listView != null) {
            enableListViewScroll();
        }
        if (overlay != null) {
            overlay.hide();
            overlay = null;
        }
    }
    public TutorialHelper show() {
        if (!enabled) {
            return this; // Nothing to do if disabled
        }
        // With no activity attached the overlay stays null, and performDrawTutorial later reports
        // failure.
        if (overlay == null && getActivity() != null) {
            overlay = TutorialOverlay.create(getActivity());
        }
        // A list view set with withListView takes priority over any target view.
        if (listView != null) {
            drawTutorialForList();
        } else {
            drawTutorialCustom();
        }
        return this;
    }

    /**
     * Draws the tutorial for the target view, asking the callback for one if none is set.
     */
    private void drawTutorialCustom() {
        log("drawTutorialCustom() called");
        // The target is looked up once and kept for later draws. With no listener and no target,
        // the call throws.
        if (targetView == null) {
            if (callback != null) {
                targetView = callback.getTargetView(this);
            }
            if (targetView == null) {
                if (callback != null) {
                    callback.onTargetMissing(this, false);
                } else {
                    throw new NullPointerException("Target view not set! use withTargetView() or implement getTutorialView()");
                }
                return;
            }
        }
        // Drawing waits until the target is laid out, and then for delayMillis if set, so the
        // overlay and pointer measure a placed view.
        AppUtils.runWhenLaidOut(targetView, () -> {
            if (delayMillis > 0) {
                handler.postDelayed(() -> performDrawTutorial(), delayMillis);
            } else {
                performDrawTutorial();
            }
        });
    }
    /**
     * Used to draw tutorial for a list view
     */
    private void drawTutorialForList() {
        // Drop the list's top padding when the style asks for it
        if (itemIndex == 0) {
            if (style != null && style.trimListPadding()) {
                this.listView.setPadding(
                        listView.getPaddingLeft(),
                        0,
                        listView.getPaddingRight(),
                        listView.getPaddingBottom()
                );
            }
        }
        // Wait to get our view, then we can draw the tutorial
        AppUtils.runWhenLaidOut(this.listView, () -> {
            // Guard against case where user went back immediately while listening
            // for layout, release then happens setting our list view to null
            if (listView == null) {
                return;
            }
            // getChildAt returns null when the index is past the visible children, for example
            // index 5 with four items on screen.
            targetView = this.listView.getChildAt(itemIndex);
            // When view can't be found, enable screen interactions
            if (targetView == null) {
                android.util.Log.e(TAG, "Cannot draw tutorial, list/grid item not found!");
                enableScreenInteractions();
                return;
            }

            // Scrolling is locked before drawing so the item keeps the bounds the overlay was
            // drawn for.
            disableListViewScroll();

            // ListViewAnimations keeps each item's animator private, so the tutorial is drawn at once.
            performDrawTutorial();
        });
    }
    // Performing our call back
    final boolean performDrawTutorial() {
        // Returns false when the overlay is gone or the fragment is not visible, and
        // TutorialCallback uses that result to unlock list scrolling.
        boolean success = true;
        // If user went back overlay can be null, and if this is a fragment then it will be no longer attached...
        if (overlay != null && fragment.isVisible()) {
            // Prefer using custom settings from inline callback, otherwise use the defined style/theme
            if (style != null) overlay.setPointer(style.buildPointer(targetView));
            if (style != null) overlay.setOverlay(style.buildOverlay(targetView));
            // Style builders are applied first, so a listener's drawTutorial can build on them or
            // replace them. Without a listener a style is required, or a RuntimeException is
            // thrown.
            if (callback != null) {
                callback.drawTutorial(this);
            } else {
                if (style != null) {
                    overlay.showOn(targetView);
                } else {
                    throw new RuntimeException("Cannot draw tutorial! Missing mTutorialHandler and mTutorialStyle—at least one must be supplied.");
                }
            }
            log("performDrawTutorial() succeeded");
        } else {
            success = false;
            log("performDrawTutorial() failed! dismiss() has already been called." );
        }
        // Re-enable if we needed to disable them
        enableScreenInteractions();
        return success;
    }
    public TutorialHelper enableScreenInteractions() {
        log("enableScreenInteractions() called");
        if (interactionsDisabled && getActivity() != null) {
            // Clear bitmask
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            interactionsDisabled = false;
        }
        return this;
    }

    private void disableListViewScroll() {
        log("disableListViewScroll() called");
        // Block scrolling and only let taps on the tutorial item through
        listView.setOnTouchListener(new View.OnTouchListener() {
            // List-relative bounds of the tutorial item, taken at the latest touch down; null
            // until a touch down lands while the item exists.
            private Rect bounds;
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning true consumes the event so the list never sees it, and false hands it
                // to the list. For example, with the item at left 0, top 100, right 300 and bottom
                // 250, a release at (150, 200) goes to the list and one at (150, 400) is
                // swallowed.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true; // Never allow movement
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Let the touch through only inside the item's bounds
                    if (bounds != null && bounds.contains((int) event.getX(), (int) event.getY())) {
                        return false;
                    } else {
                        return true;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Get bounds of item, get relative to item
                    final View item = listView.getChildAt(itemIndex);
                    // Remember the item's bounds on each touch down
                    if (item != null) {
                        bounds = new Rect(
                                item.getLeft(),
                                item.getTop(),
                                item.getRight(),
                                item.getBottom()
                        );
                    }
                    // Touch downs are always consumed, including when no item is found.
                    return true;
                }
                return false;
            }
        });


    }
    /**
     * Removing the touch listener gives the list back its normal scrolling and taps.
     */
    final void enableListViewScroll() {
        log("enableListViewScroll() called");
        if (listView != null) listView.setOnTouchListener(null);
    }

    public int getCurrentCount() {
        return currentCount;
    }

    /**
     * Each call made while the activity is null sends an entry to the crash reporter, including
     * the calls inside the null checks in this class.
     */
    public FragmentActivity getActivity() {
        if (activity != null) {
            return activity;
        } else {
            CrashReporter.log2(TAG, "Activity is null");
            return null;
        }
    }

    public int getMaxCount() {
        return maxCount;
    }

    /**
     * Optional overlay, if not supplied one will be automatically created from activity
     * @return overlay in use
     */
    public TutorialOverlay getOverlay() {
        return overlay;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Styling for the tutorial
     */
    private static class TutorialStyle {
        /**
         * Prefix for every resource the style reads. For name "home", the overlay radius comes
         * from the dimen "home_tutorial_overlay_radius".
         */
        private String name;
        public TutorialStyle(String name) {
            this.name = name;
        }
        /**
         * root is the tutorial target, and the view to highlight is found under it by an id whose
         * name is stored in a string resource. The padding array is read as left, top, right,
         * bottom, with 0 for any missing entry.
         */
        public OverlayBuilder buildOverlay(View root) {
            int targetKey = Strings.getResourceId(name + "_tutorial_overlay_target", "string");
            int radiusKey = Strings.getResourceId(name + "_tutorial_overlay_radius", "dimen");
            int typeKey = Strings.getResourceId(name + "_tutorial_overlay_type", "integer");
            int padKey = Strings.getResourceId(name + "_tutorial_overlay_padding", "array");
            int bgKey = Strings.getResourceId(name + "_tutorial_overlay_background", "color");
            final int targetId = Strings.getResourceId(Strings.getString(targetKey), "id");
            final View target = root.findViewById(targetId);
            final int radius = (int) Strings.getDimension(radiusKey);
            final int type = Strings.getInteger(typeKey);
            final TypedArray padding = Strings.getTypedArray(padKey);
            final int padLeft = (int) padding.getDimension(0, 0);
            final int padTop = (int) padding.getDimension(1, 0);
            final int padRight = (int) padding.getDimension(2, 0);
            final int padBottom = (int) padding.getDimension(3, 0);
            final OverlayBuilder overlayBuilder = new OverlayBuilder()
                    .setType(type)
                    .setRadius(radius)
                    .setPadding(padLeft, padTop, padRight, padBottom)
                    .setTarget(target);
            // The background is set only when its color resource exists, and it is passed as a
            // resource id, not a color value.
            if (bgKey != 0) {
                overlayBuilder.setBackgroundColor(bgKey);
            }
            return overlayBuilder;
        }
        /**
         * The position array holds x and y as floats, and the position type decides how they are
         * used. Any type other than 0 to 3 leaves the pointer's position unset.
         */
        public PointerBuilder buildPointer(View root) {
            int targetKey = Strings.getResourceId(name + "_tutorial_pointer_target", "string");
            int posKey = Strings.getResourceId(name + "_tutorial_pointer_position", "array");
            int posTypeKey = Strings.getResourceId(name + "_tutorial_pointer_position_type", "integer");
            int widthKey = Strings.getResourceId(name + "_tutorial_pointer_width", "dimen");
            int heightKey = Strings.getResourceId(name + "_tutorial_pointer_height", "dimen");
            final int targetId = Strings.getResourceId(Strings.getString(targetKey), "id");
            final View target = root.findViewById(targetId);
            final TypedArray position = Strings.getTypedArray(posKey);
            final TypedValue value = new TypedValue();
            position.getValue(0, value);
            final float x = value.getFloat();
            position.getValue(1, value);
            final float y = value.getFloat();
            final int posType = Strings.getInteger(posTypeKey);
            final int width = (int) Strings.getDimension(widthKey);
            final int height = (int) Strings.getDimension(heightKey);
            final PointerBuilder pointerBuilder = new PointerBuilder();
            switch (posType) {
                // The offset and absolute modes truncate x and y to whole pixels, while the
                // fraction modes keep them as floats.
                case 0:
                    pointerBuilder.setOffset((int) x, (int) y);
                    break;
                case 1:
                    pointerBuilder.setAbsolute((int) x, (int) y);
                    break;
                case 2:
                    pointerBuilder.setFractionEnd(x, y);
                    break;
                case 3:
                    pointerBuilder.setFraction(x, y);
                    break;
            }
            pointerBuilder.setSize(width, height);
            pointerBuilder.setTarget(target);
            return pointerBuilder;
        }
        /**
         * Read from the style's bool resource on each call; drawTutorialForList uses it only for
         * item index 0.
         */
        public boolean trimListPadding() {
            return Strings.getBoolean(Strings.getResourceId(name + "_tutorial_trim_list_padding", "bool"));
        }
    }

}
