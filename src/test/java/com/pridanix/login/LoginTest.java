/*
 * Drives the SDK's login screens through the example game under Robolectric and checks what ends
 * up in the game's shown text, the saved account list and the platform server. Each test seeds
 * server accounts or product settings, starts the game, then clicks real views. The login,
 * register, guest-play and agreement screens are reached by taking the intent the previous
 * activity started and building it with next. Results are read from shown text, the latest toast
 * or dialog, SdkUtils' saved accounts and the server's request counts, events and account records.
 * Steps that finish in the background are awaited with waitFor before asserting.
 */
package com.pridanix.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridanix.activity.AgreementActivity;
import com.pridanix.activity.LoginActivity;
import com.pridanix.activity.ProtocalActivity;
import com.pridanix.activity.RegistActivity;
import com.pridanix.bean.AccountInfo;
import com.pridanix.bean.UserParam;
import com.pridanix.demo.MainActivity;
import com.pridanix.demo.R;
import com.pridanix.util.FloatView_util;
import com.pridanix.util.SdkUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import platform.PlatformServer;

public class LoginTest extends LoginFlow {

    /**
     * Reads the account list SdkUtils keeps for the game: a successful login adds its account, a
     * failed one leaves the list empty, and the login screen's drop-down shows the same entries.
     */
    private static List<AccountInfo> saved(Activity game) {
        return SdkUtils.getAccountList(game);
    }

    @Test
    public void registeredAccountLogsInFromTheLoginScreen() {
        String uid = server.createAccount("player01", "secret1", null, null);
        MainActivity game = startGame().get();

        login(game, "player01", "secret1");

        assertTrue(shown(game), shown(game).contains("login ok: player01 uid " + uid));
        // The first saved account carries the uid the server gave, and its token must still be
        // valid at the server.
        assertEquals(uid, saved(game).get(0).uid);
        assertTrue(server.isTokenValid(saved(game).get(0).token));
        // The floating menu is added straight to the game window's decor view, so only the decor's
        // direct children are scanned; the last FloatView_util found is kept.
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        FloatView_util menu = null;
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof FloatView_util) menu = (FloatView_util) decor.getChildAt(i);
        }
        assertNotNull("floating menu on the game", menu);
        assertTrue(menu.isShown());
    }

    @Test
    public void wrongPasswordFailsAndEmptyFieldSendsNothing() {
        server.createAccount("player01", "secret1", null, null);
        MainActivity game = startGame().get();
        LoginActivity screen = openLogin(game);
        fill(screen, R.id.login_account_edit, "player01");
        // Password left empty: the click is refused with a toast, and the zero count shows no
        // /login.php request reached the server.
        screen.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requestCount("/login.php"));

        login(game, "player01", "wrong1");

        assertTrue(shown(game), shown(game).contains("login failed: 账号或密码错误"));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        // A failed login saves no account.
        assertTrue(saved(game).isEmpty());
    }

    @Test
    public void unreachableServerReportsTheLoginFailure() {
        MainActivity game = startGame().get();
        // Set down after the game has started, so only the login request meets the unreachable
        // server; only the message prefix is checked.
        PlatformServer.setDown(true);
        login(game, "player01", "secret1");
        assertTrue(shown(game), shown(game).contains("login failed: "));
    }

    @Test
    public void guestPlaysSavesItsPasswordAndComesBack() throws Exception {
        MainActivity game = startGame().get();
        // The guest button needs no credentials; the server creates a guest account and the game
        // logs it in, as the wait below shows.
        openLogin(game).findViewById(R.id.play_btn).performClick();
        waitFor(() -> shown(game).contains("login ok"));

        // After a guest login a dialog shows the generated name and plain password; the MD5 of
        // that password must equal the hash the server stored.
        Dialog save = ShadowDialog.getLatestDialog();
        String name = ((TextView) save.findViewById(R.id.tip_username)).getText().toString();
        String pwd = ((TextView) save.findViewById(R.id.tip_pwd)).getText().toString();
        assertTrue(server.account(name).guest);
        assertEquals(server.account(name).passwordMd5, SdkUtils.getMD5(pwd));
        // With storage unmounted the save fails and the button stays enabled, so the player can
        // press it again once storage is back.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        save.findViewById(R.id.save).performClick();
        assertTrue("not saved, so it can be tried again", save.findViewById(R.id.save).isEnabled());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        save.findViewById(R.id.save).performClick();
        assertFalse(save.findViewById(R.id.save).isEnabled());
        // The successful save writes exactly one non-empty PNG under DCIM on external storage.
        File[] pngs = new File(Environment.getExternalStorageDirectory(), "DCIM").listFiles();
        assertEquals(1, pngs.length);
        assertTrue(pngs[0].getName().endsWith(".png") && pngs[0].length() > 0);

        // Reopening the login screen prefills the guest name, so one click logs in again.
        LoginActivity again = openLogin(game);
        assertEquals(name, ((TextView) again.findViewById(R.id.login_account_edit)).getText().toString());
        again.findViewById(R.id.login_btn).performClick();
        String uid = server.account(name).uid;
        // split with limit -1 keeps empty pieces, so exactly two occurrences give three pieces,
        // e.g. "a M b M" splits to "a ", " b ", "". Both logins used the same account, so one
        // saved entry remains.
        waitFor(() -> shown(game).split("login ok: " + name + " uid " + uid, -1).length == 3);
        assertEquals(1, saved(game).size());
    }

    @Test
    public void registerScreenRefusesABadNameAndRegistersAGoodOne() {
        MainActivity game = startGame().get();
        LoginActivity login = openLogin(game);
        // The register link opens RegistActivity; its protocol link opens ProtocalActivity, whose
        // WebView loads the agreement URL for product demo001.
        login.findViewById(R.id.regist_text).performClick();
        RegistActivity regist = next(login, RegistActivity.class);
        regist.findViewById(R.id.protocal).performClick();
        WebView page = next(regist, ProtocalActivity.class).findViewById(R.id.protocal_webview);
        assertEquals("https://account.sdk-platform.example/agreement.php?product_code=demo001",
                shadowOf(page).getLastLoadedUrl());
        // "a!" fails the account format check on the device: a toast and no /register.php request.
        fill(regist, R.id.regist_account_edit, "a!");
        fill(regist, R.id.regist_pwd_edit, "secret1");
        regist.findViewById(R.id.regist_btn).performClick();
        assertEquals("账号格式不对", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requestCount("/register.php"));

        // Only the account field changes; the password typed before is kept, and the good name
        // registers and logs in at once.
        fill(regist, R.id.regist_account_edit, "newbie01");
        regist.findViewById(R.id.regist_btn).performClick();
        waitFor(() -> shown(game).contains("login ok"));

        String uid = server.account("newbie01").uid;
        assertTrue(shown(game), shown(game).contains("login ok: newbie01 uid " + uid));
        assertEquals(uid, saved(game).get(0).uid);
        // The regist event for the new uid is sent in the background, so it is awaited rather than
        // asserted.
        waitFor(() -> server.events().stream().anyMatch(e -> e.optString("event").equals("regist") && e.optString("uid").equals(uid)));
    }

    @Test
    public void h5GameGetsTheLoginAnswerAsData() {
        server.createAccount("player01", "secret1", null, null);
        MainActivity game = startGame().get();
        // A second init with the extra true argument makes the login answer appear in the shown
        // text as JSON fields.
        com.pridanix.sdk.Sdk.getInstance().init(game, MainActivity.PRODUCT_CODE, MainActivity.PRODUCT_KEY, "demo-game", true);
        // Without a limit, split drops trailing empty pieces, so one "init ok" never yields more
        // than two pieces; "x init ok y init ok z" yields three.
        waitFor(() -> shown(game).split("init ok").length > 2);

        login(game, "player01", "secret1");

        assertTrue(shown(game), shown(game).contains("\"open_id\":\"player01\""));
        assertTrue(shown(game), shown(game).contains("\"package_name\":\"com.pridanix.demo\""));
    }

    @Test
    public void loginScreenLeftWithoutTheGameStartsTheGame() {
        // LoginActivity is built on its own, with no game running; after the login click it starts
        // MainActivity and finishes.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(screen, R.id.login_account_edit, "player01");
        fill(screen, R.id.login_pwd_edit, "secret1");
        screen.findViewById(R.id.login_btn).performClick();
        next(screen, MainActivity.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void dropDownFillsTheFieldsAndDeleteRemovesTheRow() {
        server.createAccount("first01", "secret1", null, null);
        server.createAccount("second01", "secret2", null, null);
        MainActivity game = startGame().get();
        // Two logins save two accounts; the login screen then prefills the latest, second01.
        login(game, "first01", "secret1");
        login(game, "second01", "secret2");

        LoginActivity screen = openLogin(game);
        TextView account = screen.findViewById(R.id.login_account_edit);
        assertEquals("second01", account.getText().toString());
        screen.findViewById(R.id.account_drop).performClick();
        // The drop-down is a PopupWindow whose content is the ListView of saved accounts; row 1
        // holds first01, so the newest entry sits at row 0.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.performItemClick(null, 1, 1);
        assertEquals("first01", account.getText().toString());
        // Choosing a row fills the password field with the saved MD5 hash rather than the plain
        // password.
        assertEquals(SdkUtils.getMD5("secret1"), ((TextView) screen.findViewById(R.id.login_pwd_edit)).getText().toString());

        // getView with a null convertView inflates a fresh row for position 1 (first01); its clear
        // button asks for confirmation, and delete_sure removes that account, leaving second01.
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_sure).performClick();
        assertEquals(1, saved(game).size());
        assertEquals("second01", saved(game).get(0).nickName);
    }

    @Test
    public void agreementShowsAfterLoginUntilAgreed() {
        // With enable_agreement set on the product, a login is followed by AgreementActivity.
        server.patchProduct("demo001", "enable_agreement", 1);
        server.createAccount("player01", "secret1", null, null);
        MainActivity game = startGame().get();
        login(game, "player01", "secret1");

        AgreementActivity agreement = next(game, AgreementActivity.class);
        agreement.findViewById(R.id.agree_agree).performClick();
        assertTrue(agreement.isFinishing());
        // Agreeing records 1 for the current user id through SdkUtils, so the same player's next
        // login starts no activity.
        assertEquals(1, SdkUtils.getAgree(game, UserParam.getId()));

        login(game, "player01", "secret1");
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
