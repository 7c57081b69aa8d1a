/*
 * Real-name tests reached from the user centre. An account without identity opens
 * IdentifyActivity, and what follows a submit depends on the identity's age and on the play time
 * set on the server. An adult is stored, and the centre then opens the verified screen. A minor
 * with time left gets a dialog naming the minutes, and one whose time is used up gets an exit
 * dialog that logs out.
 */
package com.pridanix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.pridanix.activity.IdentifiedActivity;
import com.pridanix.activity.IdentifyActivity;
import com.pridanix.activity.UserCenterActivity;
import com.pridanix.bean.UserParam;
import com.pridanix.demo.MainActivity;

import org.junit.Test;
import platform.PlatformServer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** Job 8: real name from the user centre (IdentifyActivity, IdentifiedActivity, ValidTimeDialog, ExitDialog). */
public class IdentifyTest extends AccountTestBase {

    /**
     * Fixed identity used for the adult case.
     */
    static final String ADULT_ID = "110101199001011234";

    /**
     * The middle eight digits are today's date twelve years back in yyyyMMdd form, so the holder
     * is twelve on whatever day the test runs.
     */
    static String minorId() {
        return "110101" + LocalDate.now().minusYears(12).format(DateTimeFormatter.BASIC_ISO_DATE) + "1234";
    }

    private MainActivity game;

    /** Logs in an account without identity and opens IdentifyActivity from the user centre. */
    private IdentifyActivity openIdentify(String name, long playedSeconds) {
        // The account is made with no real name or identity, so the user centre offers
        // identification. playedSeconds is set on the server before login.
        server.createAccount(name, "secret01", null, null);
        server.setPlaySeconds(name, playedSeconds);
        game = startGame().get();
        login(game, name, "secret01");
        UserCenterActivity centre = openUserCenter(game);
        click(centre, "identify_not");
        return next(centre, IdentifyActivity.class);
    }

    @Test
    public void adultIdentityIsStoredAndTheUserCentreThenOpensIdentified() {
        IdentifyActivity identify = openIdentify("player03", 0);

        // Each missing field is refused with its own toast, and no profile request is sent until
        // both fields are filled.
        click(identify, "commit_btn");
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(identify, "identify_realname_edit", "张三");
        click(identify, "commit_btn");
        assertEquals("请输入身份证号码", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requestCount("/userProfile.php"));

        type(identify, "identify_no_edit", ADULT_ID);
        click(identify, "commit_btn");
        waitFor(identify::isFinishing);
        assertEquals(ADULT_ID, server.account("player03").identity);
        assertEquals("张三", server.account("player03").realname);
        assertTrue(server.requestLog().contains("POST " + PlatformServer.ACCOUNT_HOST + "/userProfile.php"));

        // Reopening the centre after the submit shows the verified label, and the same item then
        // opens IdentifiedActivity.
        UserCenterActivity centre = openUserCenter(game);
        assertEquals("已认证", text(centre, "identify_not"));
        click(centre, "identify_not");
        next(centre, IdentifiedActivity.class);
    }

    @Test
    public void minorSeesTheRemainingMinutes() {
        // With 30 minutes played, the dialog is expected to mention 60, and its confirm button
        // closes it without ending the game.
        IdentifyActivity identify = openIdentify("player04", 30 * 60);
        type(identify, "identify_realname_edit", "李四");
        type(identify, "identify_no_edit", minorId());
        click(identify, "commit_btn");
        waitFor(identify::isFinishing);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(text(dialog, "info_text"), text(dialog, "info_text").contains("60"));
        click(dialog, "valid_sure");
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void minorWhoseTimeIsUpGetsExitDialogThatLogsOut() {
        // With 90 minutes played, the minor gets the exit dialog instead.
        IdentifyActivity identify = openIdentify("player05", 90 * 60);
        // The token is read before submitting, because the server check after logout needs the
        // value this session had.
        String token = UserParam.getToken();
        type(identify, "identify_realname_edit", "王五");
        type(identify, "identify_no_edit", minorId());
        click(identify, "commit_btn");
        waitFor(identify::isFinishing);

        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(text(exit, "exit_game"), text(exit, "exit_game").contains("90分钟"));
        // Confirming logs out: the game shows the logout line, the server stops accepting the old
        // token and the floating menu is gone.
        click(exit, "alone_sure");
        waitFor(() -> shown(game).contains("logged out"));
        assertFalse(server.isTokenValid(token));
        assertEquals(null, floatMenu(game));
    }
}
