/*
 * Shared JUnit base run under Robolectric. Before each test it starts and resets the platform
 * server, then wipes the SDK's static state by reflection so no login, config or singleton carries
 * from one test into the next. Tests then drive the example game through startGame and login.
 * waitFor pumps the main looper until answers produced on other threads have arrived, and shown
 * reads the game's result text, which is what the waits watch.
 */
package com.pridanix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.pridanix.activity.LoginActivity;

import com.pridanix.bean.UserParam;
import com.pridanix.demo.MainActivity;
import com.pridanix.demo.R;
import com.pridanix.sdk.Sdk;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import platform.PlatformServer;

/**
 * Starts the platform server stand-in, clears the SDK's process-wide state between tests and
 * waits for work that the SDK finishes on other threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected PlatformServer server;

    @Before
    public void resetSdk() throws Exception {
        // reset follows start, so each test begins from the server's reset state.
        server = PlatformServer.start();
        server.reset();
        // Every static, non-final field of UserParam goes back to a zero value: 0 for int, false
        // for boolean, null for the rest. Final fields are skipped because reflection cannot set
        // static finals.
        for (Field field : UserParam.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                Class<?> type = field.getType();
                field.set(null, type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null);
            }
        }
        // The loop has just nulled this list, so it gets a fresh empty one and code that reads pay
        // ways finds a list rather than null.
        setStatic(UserParam.class, "payWaysArrayList", new java.util.ArrayList<>());
        Sdk.instance = null;
        // isStop and exitEnabled need these particular values at the start of each test, not zero
        // values, so they are set by hand.
        Sdk.isStop = false;
        Sdk.exitEnabled = true;
        // Each listed class keeps a static field named instance, and nulling it drops whatever the
        // previous test left in that singleton.
        for (String name : new String[]{"com.pridanix.sdk.PridaNix", "com.pridanix.sdk.User",
                "com.pridanix.sdk.Online", "com.evtelin.sdk.TrackingEntry"}) {
            setStatic(Class.forName(name), "instance", null);
        }
    }

    /**
     * Also reaches private fields, but only static ones, because set is given a null receiver.
     */
    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Starts the example game, which inits the SDK, and waits until init has answered. */
    protected ActivityController<MainActivity> startGame() {
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        // Robolectric's setup runs create, start and resume. The wait then holds until init's
        // answer appears in the result text, whether it succeeded or failed.
        waitFor(() -> shown(game.get()).contains("init "));
        return game;
    }

    /** Logs in the way the game does: its login button opens LoginActivity, whose form is sent. */
    protected void login(MainActivity game, String name, String password) {
        // Counting lines lets the wait below notice the one new result line. Text holding only the
        // init line counts 1, and the login answer makes it 2, because split drops the empty piece
        // after the last newline.
        int before = shown(game).split("\n").length;
        game.findViewById(R.id.btn_login).performClick();
        // Relies on the login button starting LoginActivity, and builds that screen from the same
        // intent the game sent.
        Activity screen = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.login_account_edit)).setText(name);
        ((EditText) screen.findViewById(R.id.login_pwd_edit)).setText(password);
        screen.findViewById(R.id.login_btn).performClick();
        // Waiting for a new line accepts success and failure alike, and callers check which one
        // arrived.
        waitFor(() -> shown(game).split("\n").length > before);
    }

    /** What the example game shows of the SDK's results. */
    protected static String shown(MainActivity game) {
        return ((TextView) game.findViewById(R.id.result_text)).getText().toString();
    }

    /** Runs the main looper until the condition holds, giving other threads time to answer. */
    protected static void waitFor(BooleanSupplier condition) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Allows 15 seconds of wall time. Comparing the difference with zero stays correct even if
        // nanoTime values wrap.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
        while (true) {
            // Idling first runs whatever was posted to the main thread, such as results sent back
            // by background work, and only then is the condition checked.
            main.idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() - deadline > 0) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The short sleep lets other threads progress between idles. An interrupt fails
                // the test instead of being swallowed.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
