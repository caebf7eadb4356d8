package com.meldarel.market;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.meldarel.market.utils.SPFUtil;
import com.meldarel.market.utils.TimeCommonUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    @Before
    public void startServer() {
        if (server == null) {
            server = MarketServer.start(0);
            System.setProperty("market.host", server.baseUrl());
        }
        server.reset();
        // Each test starts its clock again: forget the last click of the test before.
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

    /** Runs the main looper until the condition holds (answers from the server arrive there). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a toast and checks its text. */
    protected static void waitForToast(String text) {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Clicks as a person would: past the app's two-second guard against double clicks. */
    protected static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
