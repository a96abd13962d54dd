package com.telvevel.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.core2.EventBus;
import com.telvevel.logocore.models.config.ConfigManager;

/**
 * Opens the app as a person would, under Robolectric: starts the stand-in servers from stubs/
 * (content server on 8787, match server on 8788, unless already running), then the launcher
 * activity the manifest names, which hands over to the main activity and its home screen. It
 * prints every screen it reaches (the visible texts and buttons, with their ids, and a toast shown
 * since the last screen), and reads commands from stdin: {@code click <text or id>},
 * {@code type <word>}, {@code back}, {@code wait <seconds>}, {@code show}, {@code quit}. It stops
 * when stdin ends. It plays the phone's part too: the data directory has free space.
 *
 * <p>Run (README): {@code mvn -q test-compile exec:exec -Dexec.executable=java
 * -Dexec.classpathScope=test -Dexec.args="-Drobolectric.usePreinstrumentedJars=false -cp
 * %classpath com.telvevel.game.AppLauncher"}. Surefire does not pick it up (no Test in its name);
 * {@code mvn test -Dtest=AppLauncher} prints the home screen only, as surefire owns stdin.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /** The activities started so far, the top one last, each with its controller. */
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /** How many toasts had been shown when the last screen was printed. */
    private static int toastsPrinted;

    /** Runs {@link #launch()} under JUnit with commands from stdin, then ends the process. */
    public static void main(String[] args) {
        // launch reads stdin only when this property is set. Under surefire it is unset, so launch
        // prints the home screen and returns.
        System.setProperty("app.interactive", "true");
        Result result = new JUnitCore().run(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status is 0 only when the run had no failures.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // The servers start before the app, so its first requests find them.
        startServer("contentserver.ContentServer");
        startServer("matchserver.MatchServer");
        start();
        printScreen();
        if (!Boolean.getBoolean("app.interactive")) {
            return;
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // The loop ends when stdin ends or when the app has closed and the stack is empty.
        for (String line; !stack.isEmpty() && (line = in.readLine()) != null; ) {
            // The line splits at most in two, so "click Play now" keeps its argument's space.
            String[] words = line.trim().split("\\s+", 2);
            String arg = words.length > 1 ? words[1] : "";
            switch (words[0]) {
                case "click":
                    View view = find(arg);
                    if (view == null) {
                        System.out.println("(nothing shown as \"" + arg + "\")");
                        continue;
                    }
                    click(view);
                    break;
                case "type":
                    type(arg);
                    printScreen();
                    // type settles on its own, so the screen prints right away without the extra
                    // 1500 ms.
                    continue;
                case "back":
                    back();
                    break;
                case "wait":
                    // The argument is in seconds: "wait 2.5" settles for 2500 ms.
                    settle(Math.round(Double.parseDouble(arg) * 1000));
                    break;
                case "quit":
                    return;
                case "show":
                // An empty line settles and prints the screen again.
                case "":
                    break;
                default:
                    System.out.println("commands: click <text or id>, type <word>, back, wait <seconds>, show, quit");
                    continue;
            }
            settle(1500);
            printScreen();
        }
    }

    /** Opens the launcher activity from the launch intent and lets it hand over to the next. */
    static Activity start() throws Exception {
        // Leftovers of an earlier test are detached before anything new opens.
        newPhone();
        // Only a start from the launcher clears the hint time. start(Intent) keeps it.
        forgetHintTime();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        open(intent);
        // The 3000 ms give the launcher activity time to hand over to the main activity.
        settle(3000);
        return top();
    }

    /** Opens the app from another app's intent (a link), as {@link #start()} does from the launcher. */
    static Activity start(Intent intent) throws Exception {
        newPhone();
        open(intent);
        settle(3000);
        return top();
    }

    /**
     * The host as a phone: frames come only as the clock moves (so an endless animation cannot
     * hold the looper), the data directory has free space (4 GiB, half of it free), and a new
     * test starts afresh, without the windows and toasts of the last.
     */
    private static void newPhone() {
        ShadowChoreographer.setPaused(true);
        // This is 1,048,576 blocks in all, with 524,288 free and available. At 4 KiB a block that
        // is the 4 GiB, half free, named above.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        closeLeftovers();
        // The toast count restarts with each test. Without this reset, new toasts would stay below
        // the old value and never print.
        toastsPrinted = 0;
    }

    /**
     * Detaches the windows an earlier test left open. The looper was reset between the tests,
     * dropping the traversals those windows had scheduled; marked detached, a window of theirs
     * that closes late (from a background callback) no longer reaches into this test's looper.
     * The last test's activities and fragments hear no more of the app's events.
     */
    private static void closeLeftovers() {
        for (ActivityController<? extends Activity> controller : stack) {
            // The activities come off the event bus before their windows are detached, so a late
            // event reaches none of them.
            EventBus.unregister(controller.get());
            if (controller.get() instanceof FragmentActivity) {
                unregister(((FragmentActivity) controller.get()).getSupportFragmentManager());
            }
            try {
                // mGlobal and mRoots are private platform fields. A failure here is printed rather
                // than thrown, so one window cannot stop the test.
                Object global = field(controller.get().getWindowManager(), "mGlobal");
                for (Object root : (List<?>) field(global, "mRoots")) {
                    for (String flag : new String[] {"mTraversalScheduled", "mAdded"}) {
                        Field field = root.getClass().getDeclaredField(flag);
                        field.setAccessible(true);
                        field.setBoolean(root, false);
                    }
                }
            } catch (Exception e) {
                System.out.println("(a leftover window was not detached: " + e + ")");
            }
        }
        // The old controllers are dropped without running their lifecycle.
        stack.clear();
    }

    /**
     * A new app has shown no hint bubble yet: the play screen's last bubble time is a static on
     * the real clock, so a bubble an earlier test showed would hold back this test's for a minute.
     */
    private static void forgetHintTime() throws Exception {
        Field lastHintTime = app.ui.PlayFragment.class.getDeclaredField("lastHintTime");
        lastHintTime.setAccessible(true);
        // The field is static, so no owner is passed.
        lastHintTime.setLong(null, 0);
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Closes every activity still open, top first, so its windows and fragments (and their event
     * subscriptions) do not live on into the next test.
     */
    static void close() throws Exception {
        // Top first, each activity goes through pause, stop and destroy in the order a phone uses.
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).pause().stop().destroy();
        }
        stack.clear();
        // The settle lets the callbacks that destruction posts run.
        settle(500);
    }

    /** Takes the fragments of this manager, and theirs, off the app's event bus. */
    private static void unregister(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            EventBus.unregister(fragment);
            // A fragment with no host has no child manager to ask, since the platform throws
            // instead, so its children are skipped.
            if (fragment.getHost() != null) {
                unregister(fragment.getChildFragmentManager());
            }
        }
    }

    /** Drops the configuration singleton, so the next test's app starts from the defaults. */
    static void resetConfig() throws Exception {
        Field instance = ConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * The player has been through the tutorial, so its overlay is not shown; a sync finishing at
     * start would take that overlay's window down mid-test.
     */
    static void skipTutorial() {
        // commit() writes synchronously, so the value is stored before the app reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("tutorial", false).commit();
    }

    /** Leaves the app as the home key does: the top activity pauses and stops; then settles. */
    static void leave() throws Exception {
        // The activity stays on the stack, so top() still returns it while it is stopped.
        stack.get(stack.size() - 1).pause().stop();
        settle(1000);
    }

    /** The activity on top. */
    static Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The top activity goes to the background and comes back, as around another app's screen. */
    static void leaveAndReturn() throws Exception {
        // After a stop, the lifecycle needs restart and start before resume.
        stack.get(stack.size() - 1).pause().stop().restart().start().resume();
        settle(1000);
    }

    /**
     * Signs in with Facebook as the person "fb-person" from the shown button (the SDK's login
     * screen is left and the app resumes); the test's account stays until {@code signInAs(null)}.
     */
    static void signInWithFacebook(String button) throws Exception {
        // The account is set before the click, so the login gives it.
        com.facebook.login.TestFacebook.signInAs("fb-person");
        click(find(button));
        settle(500);
        // This stands in for leaving the SDK's login screen and returning to the app.
        leaveAndReturn();
    }

    /** The last intent that left the app (store, share, browser), or null. */
    static Intent outside;

    /** Starts the app's activity that the intent names; reports intents that leave the app. */
    @SuppressWarnings("unchecked")
    private static void open(Intent intent) throws Exception {
        // An intent with no component, such as a store or browser intent, is treated as leaving
        // the app.
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        Class<?> cls = null;
        try {
            cls = name == null ? null : Class.forName(name);
        } catch (ClassNotFoundException e) {
            // not one of the app's activities
        }
        if (cls == null || !Activity.class.isAssignableFrom(cls)) {
            System.out.println("(opens outside the app: " + intent + ")");
            outside = intent;
            return;
        }
        if (!stack.isEmpty()) {
            // The old top pauses before the new activity is set up and stops after it, the order a
            // phone uses.
            stack.get(stack.size() - 1).pause();
        }
        // setup() takes the activity through create, start and resume until it is visible.
        stack.add(Robolectric.buildActivity((Class<Activity>) cls, intent).setup());
        if (stack.size() > 1) {
            stack.get(stack.size() - 2).stop();
        }
    }

    /** Opens started activities and closes finished ones, until neither is left. */
    private static void followActivities() throws Exception {
        // Each recorded start is consumed once, in the order it was made.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            open(next);
        }
        // Walking from the top down means removing index i shifts none of the items still to
        // visit.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                if (wasTop && !stack.isEmpty()) {
                    // The activity underneath comes back before the finished one is destroyed.
                    stack.get(stack.size() - 1).restart().resume();
                }
                controller.pause().stop().destroy();
                if (stack.isEmpty()) {
                    System.out.println("(the app has closed)");
                }
            }
        }
    }

    /**
     * Runs the main looper in step with the clock for about {@code millis} (longer while it stays
     * busy, at most three times as long), so background replies and delayed work arrive.
     */
    static void settle(long millis) throws Exception {
        long quiet = 0;
        // With settle(1000) this runs at least 1000 ms, keeps going until 500 ms have passed with
        // the looper idle, and stops at 3000 ms. Each step is 50 ms.
        for (long spent = 0; spent < 3 * millis && (spent < millis || quiet < 500); spent += 50) {
            // The real sleep lets background threads, such as server replies, post their work.
            // idleFor then moves the looper's clock.
            Thread.sleep(50);
            // Idleness is read before the step, so a step counts as quiet only if it started with
            // nothing queued.
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            } catch (IllegalStateException e) {
                // Under Robolectric a window of an earlier test can be taken down here, after the
                // looper reset dropped the layout pass it had scheduled; that is no fault of this
                // test, and the looper goes on with the rest.
                if (!String.valueOf(e.getMessage()).contains("barrier token")) {
                    throw e;
                }
            }
            followActivities();
            quiet = idle ? quiet + 50 : 0;
        }
    }

    /**
     * Settles until the condition holds; fails after 20 seconds. Unlike waiting on the looper
     * alone, the clock moves, so frames run and a shown dialog's layout does not hold back posts.
     */
    static void settleUntil(BooleanSupplier done) throws Exception {
        // The condition is checked before each settle. The 20 s limit is wall-clock time, and each
        // settle lasts at least 200 ms.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); settle(200)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
        }
    }

    /** The shown windows' root views: the activity's, then dialogs and pop-ups above it. */
    private static List<View> windows() {
        List<View> roots = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.isShown()) {
                roots.add(root);
            }
        }
        return roots;
    }

    /**
     * Prints the top activity's name, each shown window's texts and buttons, and the latest toast
     * if one was shown since the last screen.
     */
    static void printScreen() {
        if (stack.isEmpty()) {
            return;
        }
        System.out.println("== " + top().getClass().getSimpleName() + " ==");
        for (View root : windows()) {
            print(root);
        }
        if (ShadowToast.shownToastCount() > toastsPrinted) {
            System.out.println("  (toast) " + ShadowToast.getTextOfLatestToast());
        }
        toastsPrinted = ShadowToast.shownToastCount();
        System.out.flush();
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        String id = idName(view);
        boolean button = view.isClickable() || view.hasOnClickListeners();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + (button ? "[button " + (id == null ? "" : id) + "] " : id == null ? "" : "[" + id + "] ")
                    + ((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view instanceof AdapterView) {
            System.out.println("  [list " + id + "] " + ((AdapterView<?>) view).getCount() + " items, "
                    + ((AdapterView<?>) view).getChildCount() + " laid out");
        } else if (button && id != null && !(view instanceof ViewGroup && hasText((ViewGroup) view))) {
            System.out.println("  [button " + id + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    private static boolean hasText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().length() > 0
                    || child instanceof ViewGroup && hasText((ViewGroup) child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The view's resource id name, or null. Only ids of the app's package (0x7f) are looked up;
     * ids made in code (the keyboard's keys) are not resource ids.
     */
    static String idName(View view) {
        try {
            // The unsigned shift keeps the top byte: 0x7f0a0012 gives 0x7f, and View.NO_ID (-1)
            // gives 0xff, which is skipped.
            return view.getId() >>> 24 != 0x7f ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The shown view whose id name or text is {@code key}, topmost window first. */
    static View find(String key) {
        List<View> roots = windows();
        // The topmost window is last in the list, so the search runs backward.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View find(View view, String key) {
        if (!view.isShown()) {
            return null;
        }
        // Ids must match exactly. Texts match ignoring case, with newlines read as spaces and the
        // ends trimmed.
        if (key.equals(idName(view)) || view instanceof TextView
                && ((TextView) view).getText().toString().replace('\n', ' ').trim().equalsIgnoreCase(key)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view, or the nearest clickable view or list item holding it. */
    static void click(View view) {
        for (View v = view; v != null; ) {
            ViewParent parent = v.getParent();
            if (v.hasOnClickListeners() || v.isClickable()) {
                v.performClick();
                return;
            }
            // A row in a list is clicked as a list item, which reaches the list's item listener.
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            v = parent instanceof View ? (View) parent : null;
        }
        // With no clickable ancestor, the view itself is clicked anyway.
        view.performClick();
    }

    /**
     * Types the word as a person does: taps its letters on the shown keyboard ({@code
     * keyboard_view}), not those already in the answer row, naming a letter that has no key; then
     * settles.
     */
    static void type(String word) throws Exception {
        ViewGroup keyboard = (ViewGroup) find("keyboard_view");
        if (keyboard == null) {
            System.out.println("(no keyboard shown)");
            return;
        }
        for (char c : word.toCharArray()) {
            // Only the keyboard is searched, so the answer row's letters are never tapped. Case
            // does not matter.
            View key = find(keyboard, String.valueOf(c));
            if (key != null) {
                click(key);
                settle(100);
            } else if (c != ' ') {
                System.out.println("(no key " + c + ")");
            }
        }
        settle(1500);
    }

    /**
     * Presses the back key as a phone delivers it: to the topmost shown window that takes keys, so
     * a shown dialog is closed before the activity under it hears the key (an overlay marked not
     * focusable, such as a hint bubble's, never gets it).
     */
    static void back() {
        View window = null;
        for (View root : windows()) {
            // Windows run bottom to top, so the last focusable one wins. A root without
            // WindowManager.LayoutParams counts as taking keys.
            if (!(root.getLayoutParams() instanceof WindowManager.LayoutParams)
                    || (((WindowManager.LayoutParams) root.getLayoutParams()).flags
                            & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                window = root;
            }
        }
        if (window == null) {
            // When no window takes keys, the activity hears back directly.
            top().onBackPressed();
            return;
        }
        // A key press is a down event followed by an up event, and both are sent.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Starts a stand-in server's main outside Robolectric's sandbox; a busy port means it runs. */
    private static void startServer(String className) {
        try {
            // The system class loader loads the server outside the sandbox, so Robolectric does
            // not instrument its classes.
            ClassLoader.getSystemClassLoader().loadClass(className)
                    .getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        } catch (Exception e) {
            // Reflection wraps the main's exception in an InvocationTargetException, so the cause
            // is what gets printed.
            Throwable cause = e.getCause() == null ? e : e.getCause();
            System.out.println(className + " not started here: " + cause);
        }
    }
}
