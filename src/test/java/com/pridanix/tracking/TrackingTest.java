/*
 * Checks that tracking events raised by the SDK's own calls reach the test server, and that
 * RequestStore, read in the application context, empties once they are delivered. Covers init,
 * login, lifecycle and click events, an exit sent while the server is down and delivered at the
 * next start, the logout-behaviour reports from inBackground and destroy, and a GET request that
 * carries its JSON parameters.
 */
package com.pridanix.tracking;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Context;

import com.evtelin.Util.HttpRequestSender;
import com.evtelin.Util.RequestStore;
import com.evtelin.Util.ResponseCallback;
import com.pridanix.SdkTestBase;
import com.pridanix.demo.MainActivity;
import com.pridanix.demo.R;
import com.pridanix.sdk.Sdk;
import com.pridanix.sdk.User;
import com.pridanix.util.ResourceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import platform.PlatformServer;

/** Job 22: TrackingEntry's events from the SDK's own calls, kept in RequestStore until taken. */
public class TrackingTest extends SdkTestBase {

    /**
     * The requests RequestStore still holds, as text; the tests wait for this list to empty or for
     * a matching entry to go away.
     */
    private static List<String> stored() {
        Context context = RuntimeEnvironment.getApplication();
        return RequestStore.getInstance().getList(context);
    }

    /**
     * The first event with that name, in arrival order; orElseThrow fails the test when none
     * arrived.
     */
    private JSONObject event(String name) {
        return server.events().stream().filter(e -> e.optString("event").equals(name)).findFirst().orElseThrow();
    }

    @Test
    public void initLoginLifecycleAndClickReachTheServerAndLeaveTheStore() throws Exception {
        String uid = server.createAccount("player01", "secret123", "张三", "110101199001011234");
        ActivityController<MainActivity> controller = startGame();
        waitFor(() -> server.eventNames().contains("init"));
        assertEquals("demo001", event("init").getString("product_code"));

        login(controller.get(), "player01", "secret123");
        // Takes the activity through pause, stop, restart, start and resume, which yields the
        // lifecycle events awaited below.
        controller.pause().stop().restart().start().resume();
        Sdk.getInstance().clickScreen();

        waitFor(() -> server.eventNames().containsAll(List.of("login", "pause", "stop", "start", "resume", "click")));
        assertEquals(uid, event("login").getString("uid"));
        JSONObject click = event("click");
        assertEquals(uid, click.getString("uid"));
        assertEquals("demo001", click.getString("product_code"));
        assertTrue(click.getLong("time") > 0);
        // Delivered events must also leave the store; this is polled rather than checked once.
        waitFor(() -> stored().isEmpty());
    }

    @Test
    public void exitWhileTheServerIsDownStillEndsAndTheEventGoesOutAtTheNextInit() throws Exception {
        String uid = server.createAccount("player01", "secret123", "张三", "110101199001011234");
        MainActivity game = startGame().get();
        login(game, "player01", "secret123");
        // Closes the server's port but keeps its state, so the exit event cannot be delivered.
        PlatformServer.setDown(true);

        game.findViewById(R.id.btn_exit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ResourceUtil.getId(game, "exit_sure")).performClick();
        waitFor(() -> shown(game).contains("exit\n"));
        assertTrue(game.isFinishing());
        assertFalse(server.eventNames().contains("exit"));
        // The undelivered exit event stays in RequestStore as JSON text containing "event":"exit".
        assertTrue(stored().stream().anyMatch(r -> r.contains("\"event\":\"exit\"")));

        PlatformServer.setDown(false);
        // A second game start, with the server reachable again, sends the stored exit event, which
        // then drops out of the store.
        startGame();
        waitFor(() -> server.eventNames().contains("exit"));
        assertEquals(uid, event("exit").getString("uid"));
        waitFor(() -> stored().stream().noneMatch(r -> r.contains("\"event\":\"exit\"")));
    }

    @Test
    public void inBackgroundAndDestroyReachTheLogoutBehaviourReport() throws Exception {
        String uid = server.createAccount("player01", "secret123", "张三", "110101199001011234");
        ActivityController<MainActivity> controller = startGame();
        login(controller.get(), "player01", "secret123");

        Sdk.getInstance().inBackground(controller.get());
        waitFor(() -> server.logoutReports().size() == 1);
        JSONObject report = server.logoutReports().get(0);
        assertEquals("demo001", report.getString("product_code"));
        // The report's data field is a JSON array whose first entry carries the logged-in uid.
        assertEquals(uid, report.getJSONArray("data").getJSONObject(0).getString("uid"));

        controller.pause().stop().destroy();
        waitFor(() -> server.logoutReports().size() == 2);
        // Destroying the activity sends a second report and leaves the user logged out.
        assertFalse(User.getInstance().isHasLogined());
    }

    @Test
    public void getRequestCarriesItsParametersToTheServer() throws Exception {
        server.setUpdate("3.0.0", 2);
        AtomicReference<String> data = new AtomicReference<>();
        HttpRequestSender.sendGetRequest("https://account.sdk-platform.example/v2/version/checkSdkUpdate",
                new JSONObject().put("version", "3.0.0"), new ResponseCallback() {
                    public void onFinish(int code, String msg, String d) { data.set(d); }
                    public void onError(Exception e) { data.set(String.valueOf(e)); }
                });
        waitFor(() -> data.get() != null);
        // setUpdate makes 3.0.0 the newest version with force 2, and the update check returns that
        // force only when the newest version is above the one sent. A force of 0 therefore shows
        // that version 3.0.0 arrived; a missing version counts as "0" and would give 2.
        assertEquals("the server saw version 3.0.0", 0, new JSONObject(data.get()).getInt("force"));
    }
}
