/*
 * Floating-menu tests after a normal login. The menu's items open the user centre, count a FAQ
 * opening and open the gift page, whose WebView is checked for the uid, the mixed-content setting
 * and the JavaScript bridge. Other tests switch customer service off, count heartbeats against the
 * game's lifecycle in one-second main-looper steps, and drag the logo to see where it docks and
 * how it tucks away.
 */
package com.pridanix.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.custom.CustomEntry;
import com.pridanix.activity.GiftActivity;
import com.pridanix.activity.UserCenterActivity;
import com.pridanix.bean.UserParam;
import com.pridanix.demo.MainActivity;
import com.pridanix.demo.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class FloatMenuTest extends LoginFlow {

    private MainActivity loggedIn() {
        server.createAccount("player01", "secret1", null, null);
        MainActivity game = startGame().get();
        login(game, "player01", "secret1");
        return game;
    }

    @Test
    public void menuOpensUserCentreCustomerServiceAndGiftPage() throws Exception {
        MainActivity game = loggedIn();
        View decor = game.getWindow().getDecorView();

        // Items are found by R.id on the decor view without opening the menu first, and
        // performClick fires the listener whether or not the item is shown.
        decor.findViewById(R.id.tv_account).performClick();
        next(game, UserCenterActivity.class);

        // The FAQ count is read before and after, so the test only needs it to grow by one.
        int faq = CustomEntry.getFaqOpenCount();
        decor.findViewById(R.id.tv_feedback).performClick();
        assertEquals(faq + 1, CustomEntry.getFaqOpenCount());

        decor.findViewById(R.id.tv_gift).performClick();
        GiftActivity gift = next(game, GiftActivity.class);
        // The gift page URL must carry the logged-in uid.
        assertTrue(shadowOf(findWebView(gift.getWindow().getDecorView())).getLastLoadedUrl()
                .contains("uid=" + UserParam.getUid()));
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW,
                findWebView(gift.getWindow().getDecorView()).getSettings().getMixedContentMode());
        // The bridge is found by the name it was added under. returnGame is looked up by
        // reflection, and setAccessible lets the call through even when the bridge's class is not
        // public.
        Object bridge = shadowOf(findWebView(gift.getWindow().getDecorView())).getJavascriptInterface("PridaNix");
        java.lang.reflect.Method returnGame = bridge.getClass().getMethod("returnGame");
        returnGame.setAccessible(true);
        returnGame.invoke(bridge);
        // Idling runs any work the bridge queued on the main thread before the page is expected to
        // be finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gift.isFinishing());
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when the tree
     * holds none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    @Test
    public void customerServiceOffShowsTheTip() {
        // customer_service is set to 0 for product demo001 before start, so the feedback item
        // shows a toast and the FAQ count stays the same.
        server.patchProduct("demo001", "customer_service", 0);
        MainActivity game = loggedIn();
        int faq = CustomEntry.getFaqOpenCount();

        game.getWindow().getDecorView().findViewById(R.id.tv_feedback).performClick();

        assertEquals("客服暂未开放，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(faq, CustomEntry.getFaqOpenCount());
    }

    @Test
    public void heartbeatsReachTheServerOnlyWhileTheGameIsInFront() {
        // With heartbeat set to 1, each beat step is expected to add one heartbeat while the game
        // is in front. Two steps give 2, the two steps while stopped add none, and one step after
        // resuming makes 3.
        server.patchProduct("demo001", "heartbeat", 1);
        String uid = server.createAccount("player01", "secret1", null, null);
        ActivityController<MainActivity> game = startGame();
        login(game.get(), "player01", "secret1");

        beat();
        waitFor(() -> server.heartbeats(uid) == 1);
        beat();
        waitFor(() -> server.heartbeats(uid) == 2);

        game.pause().stop();
        beat();
        beat();
        game.restart().resume();
        beat();
        // Waits for at least 3 and then demands exactly 3, so a heartbeat sent while stopped shows
        // up as a count above 3.
        waitFor(() -> server.heartbeats(uid) >= 3);
        assertEquals("none while stopped", 3, server.heartbeats(uid));
    }

    @Test
    public void logoDraggedPastTheMiddleSnapsRightAndTucksHalfAwayWhenIdle() {
        MainActivity game = loggedIn();
        android.widget.ImageView logo = game.getWindow().getDecorView().findViewById(R.id.whale_float_view_icon_imageView);
        android.view.ViewParent menu = logo.getParent();
        while (!(menu instanceof com.pridanix.util.FloatView_util)) menu = menu.getParent();
        // The move lands at three quarters of the screen width, past the middle: a 480 px wide
        // screen gives x 360.
        int width = game.getResources().getDisplayMetrics().widthPixels;

        touch(logo, android.view.MotionEvent.ACTION_DOWN, 10, 10);
        touch(logo, android.view.MotionEvent.ACTION_MOVE, width * 3 / 4, 400);
        // 100 ms pass between the move and the up. After the up, the menu's FrameLayout gravity
        // must be RIGHT.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        touch(logo, android.view.MotionEvent.ACTION_UP, width * 3 / 4, 400);

        assertEquals(android.view.Gravity.RIGHT,
                ((android.widget.FrameLayout.LayoutParams) ((View) menu).getLayoutParams()).gravity);
        // Seven idle seconds later the logo must show the half-right drawable, which proves only
        // that the switch happens within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(R.drawable.qg_float_view_logo_half_right, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    private static void touch(View view, int action, int x, int y) {
        // Down time, event time and meta state are all 0, so the event carries only the action and
        // the coordinates.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Advances the main looper's clock by one second, running any timers due in that span.
     */
    private static void beat() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
