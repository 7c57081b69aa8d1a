/*
 * Account tests for changing a password and for turning a guest into a named account, each driven
 * through the SDK's own screens from the example game. Each test checks three places: the screen's
 * reaction, the platform server's record or request log, and the single row the SDK keeps in its
 * local account list. It then proves the new credentials by logging in again.
 */
package com.pridanix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;

import com.pridanix.activity.GuestRegistActivity;
import com.pridanix.activity.ModifyActivity;
import com.pridanix.activity.SetUsernameActivity;
import com.pridanix.activity.UserCenterActivity;
import com.pridanix.bean.AccountInfo;
import com.pridanix.demo.MainActivity;
import com.pridanix.util.SdkUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

import java.util.List;

/** Jobs 9 and 10: guest binding and password change. */
public class BindAndPasswordTest extends AccountTestBase {

    private MainActivity game;

    /**
     * Expects the last result line to be the success line carrying the server's uid for that name,
     * so a login answered for another account fails too.
     */
    private void assertLogsIn(String name, String password) {
        login(game, name, password);
        assertTrue(shown(game), shown(game).endsWith("login ok: " + name + " uid " + server.account(name).uid + "\n"));
    }

    /** The account.db row that remains, checked to be the only one. */
    private AccountInfo onlySavedAccount() {
        // Exactly one row is required, so a bind or a password change must update the saved
        // account rather than add a second one.
        List<AccountInfo> saved = SdkUtils.getAccountList(game);
        assertEquals(1, saved.size());
        return saved.get(0);
    }

    @Test
    public void modifyRefusesAnEqualPasswordAndChangesItForReal() {
        server.createAccount("player06", "oldpass1", null, null);
        game = startGame().get();
        login(game, "player06", "oldpass1");
        UserCenterActivity centre = openUserCenter(game);
        click(centre, "account_set");
        ModifyActivity modify = next(centre, ModifyActivity.class);

        // Equal old and new passwords must be refused on the device: a toast appears and no
        // request reaches the password endpoint.
        type(modify, "old_pwd_edit", "oldpass1");
        type(modify, "new_pwd_edit", "oldpass1");
        type(modify, "sure_pwd_edit", "oldpass1");
        click(modify, "modify_commit");
        assertEquals("新旧密码不能一致", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requestCount("/password/change.php"));

        // Only the new and confirm fields are retyped, and the old password field keeps its
        // earlier value.
        type(modify, "new_pwd_edit", "newpass1");
        type(modify, "sure_pwd_edit", "newpass1");
        click(modify, "modify_commit");
        // The screen finishing marks the answer as handled. The saved row must then hold the MD5
        // of the new password, not the plain text.
        waitFor(modify::isFinishing);
        assertEquals(SdkUtils.getMD5("newpass1"), onlySavedAccount().password);

        // The server must now refuse the old password with the wrong-credentials line and accept
        // the new one.
        login(game, "player06", "oldpass1");
        assertTrue(shown(game), shown(game).endsWith("login failed: 账号或密码错误\n"));
        assertLogsIn("player06", "newpass1");
    }

    /** A guest, logged in, opens the account item of the user centre: SetUsernameActivity. */
    private SetUsernameActivity openSetUsernameAsGuest() {
        game = startGame().get();
        login(game, null, null);
        // A guest's saved id ends in GUEST, which shows the guest path was taken.
        assertTrue(onlySavedAccount().id.endsWith("GUEST"));
        UserCenterActivity centre = openUserCenter(game);
        click(centre, "account_set");
        // For a guest, the account item opens SetUsernameActivity, where a named account gets
        // ModifyActivity.
        return next(centre, SetUsernameActivity.class);
    }

    @Test
    public void guestBindsANameInSetUsername() {
        SetUsernameActivity bind = openSetUsernameAsGuest();

        type(bind, "set_account_edit", "bound01");
        type(bind, "set_pwd_edit", "bindpass1");
        type(bind, "set_pwd_edit_sure", "bindpass1");
        click(bind, "set_commit");
        waitFor(bind::isFinishing);

        // After binding, the single saved row switches from the guest id to the name followed by
        // DEFAULT and keeps the MD5 of the chosen password.
        assertEquals("bound01DEFAULT", onlySavedAccount().id);
        assertEquals("bound01", onlySavedAccount().userName);
        assertEquals(SdkUtils.getMD5("bindpass1"), onlySavedAccount().password);
        assertLogsIn("bound01", "bindpass1");
    }

    @Test
    public void backLeavesSetUsername() {
        SetUsernameActivity bind = openSetUsernameAsGuest();
        // Both the down and the up event are sent, since key handling may act on either.
        bind.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        bind.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(bind.isFinishing());
    }

    @Test
    public void guestRegistFromRenameBindsWithRealNameAndShowsAMinorTheTime() {
        // Patches real_name_auth on product demo001 to 5 before the game starts, so init already
        // sees it. With this setting, the test expects a guest login to go straight to
        // GuestRegistActivity.
        server.patchProduct("demo001", "real_name_auth", 5);
        game = startGame().get();
        login(game, null, null);
        GuestRegistActivity bind = next(game, GuestRegistActivity.class);

        type(bind, "regist_account_edit", "bound02");
        type(bind, "regist_pwd_edit", "bindpass2");
        type(bind, "regist_sure_pwd_edit", "bindpass2");
        type(bind, "regist_realname_edit", "赵六");
        click(bind, "regist_btn");
        // An empty identity field is refused on the device with a toast.
        assertEquals("身份证不能为空", ShadowToast.getTextOfLatestToast());
        type(bind, "regist_id_edit", IdentifyTest.minorId());
        click(bind, "regist_btn");
        waitFor(bind::isFinishing);

        assertEquals(IdentifyTest.minorId(), server.account("bound02").identity);
        assertEquals("bound02DEFAULT", onlySavedAccount().id);
        assertEquals(SdkUtils.getMD5("bindpass2"), onlySavedAccount().password);
        // The bind must show in the request log as a POST to rename.php on the account host.
        assertTrue(server.requestLog().contains("POST " + PlatformServer.ACCOUNT_HOST + "/rename.php"));
        // The last dialog shown must still be open and mention 90. No play time was set for this
        // guest.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(text(dialog, "info_text"), text(dialog, "info_text").contains("90"));
    }
}
