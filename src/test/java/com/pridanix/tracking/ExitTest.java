/*
 * Checks the demo's exit button in three states: logged in and confirmed, logged in and cancelled,
 * and logged out. A logged-in exit must show ExitConfirmDialog and keep the game running until
 * exit_sure is pressed. After that, the game finishes, the shown text gains an exit line, and the
 * server holds an exit event with the uid, the product code and an exit time. Cancelling, and
 * exiting while logged out, send nothing.
 */
package com.pridanix.tracking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.pridanix.SdkTestBase;
import com.pridanix.demo.MainActivity;
import com.pridanix.demo.R;
import com.pridanix.dialog.ExitConfirmDialog;
import com.pridanix.util.ResourceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 17: Sdk.exit from the example's exit button. */
public class ExitTest extends SdkTestBase {


    @Test
    public void exitWhileLoggedInAsksThenSendsTheExitEventAndReportsSuccess() throws Exception {
        String uid = server.createAccount("player01", "secret123", "张三", "110101199001011234");
        MainActivity game = startGame().get();
        login(game, "player01", "secret123");

        game.findViewById(R.id.btn_exit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitConfirmDialog);
        assertFalse(game.isFinishing());
        // The dialog's buttons are looked up by resource name through ResourceUtil rather than
        // through R.
        dialog.findViewById(ResourceUtil.getId(game, "exit_sure")).performClick();

        // The exit line is awaited rather than expected at once; only then are the finishing state
        // and the server's events checked.
        waitFor(() -> shown(game).contains("exit\n"));
        assertTrue(game.isFinishing());
        JSONObject exit = server.events().stream().filter(e -> e.optString("event").equals("exit"))
                .findFirst().orElseThrow();
        assertEquals(uid, exit.getString("uid"));
        assertEquals("demo001", exit.getString("product_code"));
        assertTrue(exit.getJSONObject("data").has("exittime"));
    }

    @Test
    public void cancelKeepsTheGameAndSendsNothing() throws Exception {
        String uid = server.createAccount("player01", "secret123", "张三", "110101199001011234");
        MainActivity game = startGame().get();
        login(game, "player01", "secret123");

        game.findViewById(R.id.btn_exit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ResourceUtil.getId(game, "exit_cancel")).performClick();
        // Runs pending main-looper work so the dialog's dismissal has taken effect before
        // isShowing is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());
        assertFalse(server.eventNames().contains("exit"));
        assertFalse(shown(game).contains("exit\n"));
    }

    @Test
    public void exitWhileLoggedOutFinishesTheGameWithoutAsking() {
        MainActivity game = startGame().get();
        Dialog before = ShadowDialog.getLatestDialog();

        game.findViewById(R.id.btn_exit).performClick();

        assertTrue(game.isFinishing());
        // The latest dialog being the same object as before the click shows that no confirmation
        // dialog was opened.
        assertSame(before, ShadowDialog.getLatestDialog());
        assertFalse(shown(game).contains("exit\n"));
    }
}
