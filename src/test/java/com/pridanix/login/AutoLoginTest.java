/*
 * Auto-login tests. A first game logs in through the form and is destroyed, so the next game finds
 * the saved account and its login button logs in without a screen. If the server refuses the saved
 * password, the login screen opens instead. A manual login on the same requester after an auto one
 * must close the login screen.
 */
package com.pridanix.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.pridanix.activity.LoginActivity;
import com.pridanix.demo.MainActivity;
import com.pridanix.demo.R;
import com.pridanix.sdk.User;
import com.pridanix.util.SdkUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

public class AutoLoginTest extends LoginFlow {

    /** Logs player01 in from the screen, then closes that game: the next start may auto-login. */
    private MainActivity restartAfterLogin() {
        ActivityController<MainActivity> first = startGame();
        login(first.get(), "player01", "secret1");
        // Destroying the first game leaves the account saved on the device, and the second
        // startGame runs without a resetSdk in between.
        first.pause().stop().destroy();
        return startGame().get();
    }

    @Test
    public void savedAccountLogsInWithoutAScreen() {
        String uid = server.createAccount("player01", "secret1", null, null);
        MainActivity game = restartAfterLogin();

        game.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shown(game).contains("login ok"));

        assertTrue(shown(game), shown(game).contains("login ok: player01 uid " + uid));
        // No started activity means no login screen was shown. The two tokens for the uid come
        // from the form login and the auto login.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertFalse(game.isFinishing());
        assertEquals(2, server.tokens(uid).size());
    }

    @Test
    public void failedAutoLoginOpensTheLoginScreen() {
        server.createAccount("player01", "secret1", null, null);
        MainActivity game = restartAfterLogin();
        // The server is reset and player01 recreated with another password, so the password saved
        // on the device is refused.
        server.reset();
        server.createAccount("player01", "changed1", null, null);

        game.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shown(game).contains("login failed"));

        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        // next asserts that the screen started after the refusal is LoginActivity.
        next(game, LoginActivity.class);
    }

    @Test
    public void manualLoginAfterAnAutoLoginOnTheSameRequesterClosesTheLoginScreen() {
        server.createAccount("player01", "secret1", null, null);
        MainActivity game = startGame().get();
        // SimpleLogin is called directly: the first map is flagged fromAuto, and the second is
        // sent from an opened login screen.
        User.getInstance().setActivity(game);
        SimpleLogin requester = new SimpleLogin();
        requester.callLogin(game, new HashMap<>(Map.of("source", "DEFAULT", "open_id", "player01",
                "password", SdkUtils.getMD5("secret1"), "fromAuto", true)));
        waitFor(() -> shown(game).contains("login ok"));
        LoginActivity screen = openLogin(game);
        requester.callLogin(screen, new HashMap<>(Map.of("source", "DEFAULT", "open_id", "player01",
                "password", SdkUtils.getMD5("secret1"))));
        // split with -1 keeps trailing empty strings, so 3 pieces means exactly two success lines.
        waitFor(() -> shown(game).split("login ok", -1).length == 3);
        assertTrue(screen.isFinishing());
    }
}
