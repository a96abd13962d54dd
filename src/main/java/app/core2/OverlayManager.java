/*
 * Manages a full-screen window that floats over the app and hosts views added at runtime.
 * initialize must be called first to supply the Context and a Handler. showView and
 * hideViewDelayed attach the overlay lazily and add or remove child views, and release detaches it
 * and resets state. The window manager, layout and attached flag are static, so all instances
 * share one overlay while each keeps its own context and handler.
 */
package app.core2;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;

public class OverlayManager {

    private Context context;
    private Handler handler;

    /**
     * Static state, so release on any instance tears down the overlay for every instance.
     */
    private static WindowManager windowManager;
    private static RelativeLayout overlayLayout;
    private static boolean overlayAttached;


    public void initialize(Context ctx) {
        // Handler() binds to the calling thread's Looper, so initialize must run on a thread that
        // has one, normally the main thread.
        handler = new Handler();

        context = ctx;
    }

    public void release() {
        if (context != null) {
            context = null;
        }
        // windowManager is set only in createOverlay, so this detaches the overlay window only if
        // one was created.
        if (windowManager != null) {
            windowManager.removeView(overlayLayout);
        }
        if (handler != null) {
            // Drops pending delayed removals so that none run after the layout is cleared.
            handler.removeCallbacksAndMessages(null);
        }
        windowManager = null;
        overlayLayout = null;
        overlayAttached = false;
    }

    public void createOverlay() {
        // Without initialize there is no context, so nothing is created and the overlay stays
        // unattached.
        if (context == null) return;

        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // An application window filling the screen. The not-touchable and not-focusable flags pass
        // touch and key input through to the windows below, and TRANSLUCENT lets them show
        // through.
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                LayoutParams.TYPE_APPLICATION,
                LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        LayoutParams.FLAG_FULLSCREEN |
                        LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        LayoutParams.FLAG_NOT_TOUCHABLE |
                        LayoutParams.FLAG_NOT_FOCUSABLE, // flags
                PixelFormat.TRANSLUCENT);
        overlayLayout = new RelativeLayout(context);
        windowManager.addView(overlayLayout, params);

        overlayAttached = true;
    }

    public void showView(View view) {
        // createOverlay returns early without a context and leaves overlayLayout null, which the
        // next check guards against.
        if (!overlayAttached) {
            createOverlay();
        }
        if (overlayLayout != null) {
            overlayLayout.addView(view);
            // This is always true right after addView, so the layout is made visible whenever a
            // view is shown.
            if (overlayLayout.getChildCount() > 0) {
                overlayLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideViewDelayed(View view) {
        if (!overlayAttached) {
            createOverlay();
        }
        // The view disappears at once, but its removal from the layout waits 100 ms on the
        // handler, which requires initialize to have been called.
        view.setVisibility(View.GONE);
        handler.postDelayed(() -> {
            if (overlayLayout != null) {
                overlayLayout.removeView(view);
                // The layout is hidden once its last child is gone.
                if (overlayLayout.getChildCount() == 0) {
                    overlayLayout.setVisibility(View.GONE);
                }
            }
        }, 100);
    }

}
