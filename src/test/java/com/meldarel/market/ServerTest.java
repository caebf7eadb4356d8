package com.meldarel.market;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meldarel.market.utils.SPFUtil;
import com.meldarel.market.utils.TimeCommonUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import marketserver.MarketServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: starts stubs/server once on this machine, points the app at it, and
 * puts its data back to the seed before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected static MarketServer server;

    /**
     * Starts the server and points the app at it; TestApplication calls it before the app starts,
     * since the app's RestClient reads the address once.
     */
    static void startServer() {
        if (server == null) {
            server = MarketServer.start(0);
            System.setProperty("market.host", server.baseUrl());
        }
    }

    @Before
    public void resetServer() {
        server.reset();
        // Each test starts its clock again: forget the last click of the test before.
        forgetLastClick();
    }

    /** The app's guard reads the real clock, which Robolectric's idling does not move. */
    private static void forgetLastClick() {
        try {
            Field lastClick = TimeCommonUtils.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs a seeded member in as LoginActivity does: 1001 is the buyer, 1002 the merchant. */
    protected static void login(String memberId) {
        SPFUtil.getEditor(RuntimeEnvironment.getApplication())
                .putBoolean("login_state", true)
                .putString("member_id", memberId)
                .commit();
    }

    /** A seeded member's row in the server's data. */
    protected static JsonObject member(String id) {
        return server.find("members", "member_id", id);
    }

    /** Runs the main looper until the condition holds (answers from the server arrive there). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                run(Duration.ofMillis(10));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        run(Duration.ZERO);
    }

    /** Shows a list's last row, which asks a load-more list for its next page, and lets it run. */
    protected static void scrollToEnd(AbsListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        run(Duration.ofMillis(100));
    }

    /**
     * Runs the main looper for that long, and what is due then, as a device would: the clock moves
     * on 1 ms after each task, so an animation that posts itself again until its time is up
     * (PtrFrameLayout's scroller) comes to an end, where a plain idle() would spin on it for ever.
     */
    protected static void run(Duration time) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + time.toMillis();
        for (Duration next = looper.getNextScheduledTaskTime();
                !next.isZero() && next.toMillis() <= Math.max(end, SystemClock.uptimeMillis());
                next = looper.getNextScheduledTaskTime()) {
            looper.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        }
        long now = SystemClock.uptimeMillis();
        if (now < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(end - now));
        }
    }

    /** Waits for a toast and checks its text. */
    protected static void waitForToast(String text) {
        try {
            waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError timedOut) {
            assertEquals(text, ShadowToast.getTextOfLatestToast());
            throw timedOut;
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The text a TextView under the root shows. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Clicks as a person would: past the app's two-second guard against double clicks. */
    protected static void click(View view) {
        run(Duration.ofMillis(2100));
        forgetLastClick();
        view.performClick();
        run(Duration.ZERO);
    }
}
