/*
 * Builds tween animations for a view from small integer specs and plays them. playAnimations and
 * its wrappers pass each AnimationSpec to createAnimation and gather the results in one
 * AnimationSet that carries duration, start offset and fill. applyInterpolators then applies
 * interpolator and repeat codes, and the set is started on the view. Translate variants use the
 * view's on-screen position and size and the display size, which are meaningful only after layout.
 * scaleToFill stands apart: it waits for layout and scales a view up to the screen diagonal.
 */
package app.core;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import app.context.AppContext;

public abstract class AnimationUtils2 {

    /**
     * One animation request: type picks the family in createAnimation's switch, and code picks the
     * variant within it. compareTo orders specs by ascending type and ignores code.
     */
    public static class AnimationSpec implements Comparable {
        int type;
        int code;
        /**
         * Two-element arrays, index 0 for x and 1 for y. Only code 20 of the scale and translate
         * families reads them, as start and end values.
         */
        float[] from;
        float[] to;

        public int compareByType(AnimationSpec other) {
            return ((Integer) type).compareTo(other.type);
        }

        /**
         * Leaves from and to null, so a spec built here with code 20 would throw on the array
         * access.
         */
        public AnimationSpec(int type, int code) {
            this.type = type;
            this.code = code;
        }
        public AnimationSpec(int type, int code, float[] from, float[] to) {
            this.type = type;
            this.code = code;
            this.to = to;
            this.from = from;
        }
        /**
         * The end values default to {0, 0}: with code 20 a translate ends at the laid-out position
         * and a scale ends at zero size.
         */
        public AnimationSpec(int type, int code, float[] from) {
            this.type = type;
            this.code = code;
            this.to = new float[]{0, 0};
            this.from = from;
        }

        @Override
        public int compareTo(Object o) {
            return compareByType((AnimationSpec) o);
        }

        /**
         * Code 10 matches no variant in types 0 to 4, which then yield null and are skipped; types
         * 5 and 6 ignore the code and still animate.
         */
        public AnimationSpec(int type) {
            this.type = type;
            this.code = 10;
        }
    }

    /**
     * Builds one animation from the spec's type and code. Returns null when the pair matches no
     * branch (for example type 2 with code 16), and the caller then skips it.
     */
    private static Animation createAnimation(View targetView, AnimationSpec a) {
        Animation animation = null;

        switch (a.type) {
            case 0: // scale
                if (a.code == 16) {
                    // Grows from nothing to full size around the view's center (pivot at 0.5 of
                    // its own size). Code 17 shrinks, and codes 25 and 26 grow along x only or y
                    // only.
                    animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                } else if (a.code == 17) {
                    animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                } else if (a.code == 25) {
                    animation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                } else if (a.code == 26) {
                    animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                } else if (a.code == 20) {
                    animation = new ScaleAnimation(a.from[0], a.to[0],
                            a.from[1], a.to[1],
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    // Reverse mode matters only once a repeat count is set, for instance by code
                    // 50 in applyInterpolators.
                    animation.setRepeatMode(Animation.REVERSE);
                }
                break;
            case 1: // translate
                // Screen coordinates [x, y] of the view's top-left corner. The codes below
                // subtract them, plus half the size by integer division, so the view's center
                // lands on a chosen screen point.
                int[] pair = getViewLocation(targetView);
                if (a.code == 11) {
                    // Sends the view's center to the top-left screen corner: a 200 by 100 view at
                    // (300, 500) gets deltas -400 and -550 and ends with its left edge at -100.
                    // Codes 12, 13 and 14 aim at the other corners the same way.
                    animation = new TranslateAnimation(0, (-pair[0] - targetView.getWidth() / 2),
                            0, (-pair[1] - targetView.getHeight() / 2));
                } else if (a.code == 12) {
                    animation = new TranslateAnimation(0, (getScreenWidth() - pair[0] - targetView.getWidth() / 2),
                            0, (-pair[1] - targetView.getHeight() / 2));
                } else if (a.code == 13) {
                    animation = new TranslateAnimation(0, (-pair[0] - targetView.getWidth() / 2),
                            0, (getScreenHeight() - pair[1] - targetView.getHeight() / 2));
                } else if (a.code == 14) {
                    animation = new TranslateAnimation(0, (getScreenWidth() - pair[0] - targetView.getWidth() / 2),
                            0, (getScreenHeight() - pair[1] - targetView.getHeight() / 2));
                } else if (a.code == 15) {
                    // Centers the view on screen: a 1080-pixel-wide screen and a 100-pixel view at
                    // x = 200 give 540 - 200 - 50 = 290.
                    animation = new TranslateAnimation(0, (getScreenWidth() / 2 - pair[0] - targetView.getWidth() / 2),
                            0, (getScreenHeight() / 2 - pair[1] - targetView.getHeight() / 2));
                } else if (a.code == 20) {
                    // Pixel deltas come straight from the spec's arrays, with no screen reference.
                    animation = new TranslateAnimation(a.from[0], a.to[0],  a.from[1], a.to[1]);
                } else if (a.code == 22) {
                    // Slides in from past the right edge, starting one screen width plus the view
                    // width to the right. The end value is 0, so the view ends at its laid-out
                    // position.
                    animation = new TranslateAnimation(getScreenWidth() + targetView.getWidth(), 0,
                            0, 0);
                } else if (a.code == 21) {
                    // Mirror of 22, entering from the left; 24 and 23 enter from below and from
                    // above.
                    animation = new TranslateAnimation(- getScreenWidth() - targetView.getWidth(), 0,
                            0, 0);
                } else if (a.code == 24) {
                    animation = new TranslateAnimation(0, 0,  getScreenHeight() + targetView.getHeight(), 0);
                } else if (a.code == 23) {
                    animation = new TranslateAnimation(0, 0, - getScreenHeight() - targetView.getHeight(), 0);
                }
                break;
            case 2: // rotate
                if (a.code == 18) {
                    // Makes a full clockwise turn around the center; 19 turns counterclockwise.
                    animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                } else if (a.code == 19) {
                    animation = new RotateAnimation(0, -360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                }
                break;
            case 3: // fade
                if (a.code == 16) {
                    animation = new AlphaAnimation(0.0f, 1.0f);
                } else if (a.code == 17) {
                    animation = new AlphaAnimation(1.0f, 0.0f);
                }
                break;
            case 4: // small back-and-forth rotation
                if (a.code == 27) {
                    // Swings from -3 to +3 degrees and back through one reverse repeat. Codes 18
                    // and 19 swing only clockwise or only counterclockwise and then return.
                    animation = new RotateAnimation(-3.0f, 3.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setRepeatCount(1);
                    animation.setRepeatMode(Animation.REVERSE);
                } else if (a.code == 18) {
                    animation = new RotateAnimation(0.0f, 3.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setRepeatCount(1);
                    animation.setRepeatMode(Animation.REVERSE);
                } else if (a.code == 19) {
                    animation = new RotateAnimation(0.0f, -3.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setRepeatCount(1);
                    animation.setRepeatMode(Animation.REVERSE);
                }
                break;
            case 5: // pulse
                // Grows to 120% whatever the code, and shrinks back only if a repeat count is set.
                animation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setRepeatMode(Animation.REVERSE);
                break;
            case 6: // tilt
                animation = new RotateAnimation(0.0f, 3.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setRepeatMode(Animation.REVERSE);
                break;
        }

        return animation;
    }

    /**
     * Queries the default display through the application context on each call, in pixels;
     * getScreenWidth does the same for width.
     */
    public static int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Applies codes in array order. Each interpolator code replaces the previous one, so the last
     * wins: {31, 34} ends decelerating. Unlisted codes are ignored, and a null array throws on the
     * for-each.
     */
    private static AnimationSet applyInterpolators(AnimationSet set, int[] interpolators) {
        for (int i : interpolators) {
            switch (i) {
                case 30:
                    set.setInterpolator(new LinearInterpolator());
                    break;
                case 31:
                    set.setInterpolator(new BounceInterpolator());
                    break;
                case 32:
                    set.setInterpolator(new OvershootInterpolator());
                    break;
                case 33:
                    set.setInterpolator(new AccelerateInterpolator());
                    break;
                case 34:
                    set.setInterpolator(new DecelerateInterpolator());
                    break;
                case 35:
                case 37:
                    set.setInterpolator(new AccelerateDecelerateInterpolator());
                    break;
                case 36:
                    // Runs four full cycles of the motion within one pass.
                    CycleInterpolator interpolator = new CycleInterpolator(4f);
                    set.setInterpolator(interpolator);
                    break;
                // Makes every child repeat without end, which also lets the reverse modes set in
                // createAnimation take effect. It reaches only children already added, so callers
                // fill the set first.
                case 50:
                    for (Animation a: set.getAnimations()) {
                        a.setRepeatCount(Animation.INFINITE);
                    }
                    break;
                default:
                    //nothing
            }
        }
        return set;
    }

    /**
     * Passing true makes the children share the set's interpolator, so applyInterpolators governs
     * them all. Duration, start offset and fillAfter are set once on the set rather than per spec.
     */
    public static void playAnimations(View targetView,
                                      int duration,
                                      int offset,
                                      boolean fillAfter, int[] interpolators,
                                      AnimationSpec ...animationSpecs) {
        // initialize
        AnimationSet set = new AnimationSet(true);
        set.setDuration(duration);
        set.setStartOffset(offset);
        set.setFillAfter(fillAfter);

        // populate
        for (AnimationSpec as : animationSpecs) {
            // createAnimation reads the view's size and position, so a null view builds no
            // animations and starts nothing.
            if (targetView != null) {
                Animation anim = createAnimation(targetView, as);
                // Specs that match no variant come back null and are dropped.
                if (anim != null)
                    set.addAnimation(anim);
            }
        }

        set = applyInterpolators(set, interpolators);

        // start
        if (targetView != null)
            targetView.startAnimation(set);
    }

    /**
     * fillAfter true keeps the view on the last frame instead of snapping back when the set ends.
     */
    public static void playAnimationsFilled(View targetView,
                                      int duration,
                                      int offset, int[] interpolators,
                                      AnimationSpec ...animationSpecs) {
        playAnimations(targetView, duration, offset, true, interpolators, animationSpecs);
    }

    /**
     * Takes ready-made animations instead of specs, so createAnimation is bypassed. fillAfter is
     * always true, and the animations are added even when the view is null.
     */
    public static void playAnimationSet(View targetView,
                                      int duration,
                                      int offset, int[] interpolators,
                                      Animation ...animations) {
        // initialize
        AnimationSet set = new AnimationSet(true);
        set.setDuration(duration);
        set.setStartOffset(offset);
        set.setFillAfter(true);

        // populate
        for (Animation a : animations) {
            set.addAnimation(a);
        }

        set = applyInterpolators(set, interpolators);

        // start
        if (targetView != null)
            targetView.startAnimation(set);
    }

    public static void playAnimationsNoOffset(View targetView,
                                      int duration, int[] interpolators,
                                      AnimationSpec ...animationSpecs) {

        playAnimationsFilled(targetView, duration, 0, interpolators,animationSpecs);
    }

    public static void playAnimationSetNoOffset(View targetView,
                                             int duration, int[] interpolators,
                                             Animation ...animations) {

        playAnimationSet(targetView, duration, 0, interpolators, animations);
    }

    /**
     * Defers the work to the next layout pass so the view has real dimensions, then scales its
     * shorter side up to the screen diagonal.
     */
    public static void scaleToFill(View targetView) {

        ViewTreeObserver vto = targetView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so the scale is applied once, not on every
                // later layout.
                targetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                float screenWidth = getScreenWidth();
                float screenHeight = getScreenHeight();
                // Screen diagonal in pixels: 1080 by 1920 gives about 2203.
                float scale = (float)Math.sqrt(screenWidth * screenWidth + screenHeight * screenHeight);
                // Uses the shorter side, and height on ties: a 500 by 800 view gets 2203 / 500 ≈
                // 4.41 on both axes, keeping its aspect ratio.
                if (targetView.getWidth() < targetView.getHeight()) {
                    targetView.setScaleX(scale / targetView.getWidth());
                    targetView.setScaleY(scale / targetView.getWidth());
                } else {
                    targetView.setScaleX(scale / targetView.getHeight());
                    targetView.setScaleY(scale / targetView.getHeight());
                    System.out.println("Scale: width: " + targetView.getHeight());
                    System.out.println("Scale: scale: " + scale / targetView.getHeight());
                }; } });
    }

    public static int[] getViewLocation(View view) {
        int[] position = new int[2];
        view.getLocationOnScreen(position);
        return position;
    }

}
