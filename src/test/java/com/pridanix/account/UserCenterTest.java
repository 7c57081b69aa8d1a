/*
 * User centre tests. With an identified account, the centre shows the name, version and verified
 * label and offers cash, whose button reaches the game and closes the centre. Logout ends the
 * server token, removes the floating menu and tells the game.
 */
package com.pridanix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pridanix.activity.UserCenterActivity;
import com.pridanix.bean.UserParam;
import com.pridanix.demo.MainActivity;

import org.junit.Test;

/** Job 11: the user centre from the floating menu. */
public class UserCenterTest extends AccountTestBase {

    @Test
    public void showsTheAccountVersionAndIdentityAndCashReachesCoinNotifier() {
        server.createAccount("player01", "secret01", "张三", "110101199001011234");
        MainActivity game = startGame().get();
        login(game, "player01", "secret01");

        UserCenterActivity centre = openUserCenter(game);
        assertEquals("player01", text(centre, "account_text"));
        assertEquals("V2.0.7", text(centre, "version"));
        assertEquals("已认证", text(centre, "identify_not"));
        assertEquals(View.VISIBLE, view(centre, "cash_rl").getVisibility());

        // Cash is expected to reach the game, which shows that it was requested, and to close the
        // centre.
        click(centre, "cash");
        assertTrue(shown(game), shown(game).contains("cash requested"));
        assertTrue(centre.isFinishing());
    }

    @Test
    public void logoutEndsTheTokenRemovesTheFloatingMenuAndNotifies() {
        server.createAccount("player02", "secret02", null, null);
        MainActivity game = startGame().get();
        login(game, "player02", "secret02");
        // The token is saved while logged in, so the server can be asked about it after logout.
        String token = UserParam.getToken();
        assertTrue(server.isTokenValid(token));

        UserCenterActivity centre = openUserCenter(game);
        assertEquals("未认证", text(centre, "identify_not"));
        click(centre, "exit_login");
        waitFor(() -> shown(game).contains("logged out"));

        assertFalse(server.isTokenValid(token));
        // floatMenu returns null once the menu view has left the window.
        assertNull(floatMenu(game));
        assertTrue(centre.isFinishing());
    }
}
