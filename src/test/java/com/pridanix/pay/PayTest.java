/*
 * Exercises the game's pay button from RechargeActivity through the platform server's order to
 * Alipay's PayTask or a WebView pay page, and the messages the game shows afterwards. Helpers log
 * a player in with a fresh server account, open RechargeActivity from the intent the pay button
 * starts, and find SDK views and drawables by resource name through ResourceUtil. Product settings
 * patched on the server pick the channel method, real-name rule and minor limit each test checks,
 * and PayTask is told the answer its next call returns. Results are read from the server's orders
 * and events, started intents, dialogs, toasts and the game's shown text.
 */
package com.pridanix.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.pridanix.SdkTestBase;
import com.pridanix.activity.IdentifyActivity;
import com.pridanix.activity.RechargeActivity;
import com.pridanix.activity.WebPayActivity;
import com.pridanix.bean.GameRoleInfo;
import com.pridanix.demo.MainActivity;
import com.pridanix.demo.R;
import com.pridanix.dialog.IdentifyTipDialog;
import com.pridanix.dialog.PayLimitDialog;
import com.pridanix.sdk.Sdk;
import com.pridanix.util.ResourceUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import platform.PlatformServer;

/** Job 13: the game pays through RechargeActivity, the server's order, Alipay or WeChat, PayNotifier. */
public class PayTest extends SdkTestBase {

    /**
     * Identity number given to players who pass the pay checks as adults, unlike the one given to
     * erin below.
     */
    private static final String ADULT_ID = "110101199001011234";

    @Test
    public void alipayChannelIsFirstAndReportsPaidAndUnpaidAnswers() {
        MainActivity game = loggedIn("alice", "Alice", ADULT_ID);
        RechargeActivity recharge = openRecharge(game);
        ListView list = (ListView) view(recharge, "lv_pay");
        // Exactly two channels are listed, Alipay first, and the first row starts selected: its
        // check image is the selected drawable, the second row's the empty one.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("支付宝", ((TextView) item(list, 0, "pay_way")).getText().toString());
        assertEquals("微信", ((TextView) item(list, 1, "pay_way")).getText().toString());
        assertEquals(drawable(recharge, "qg_choose_pay_way_selected"), check(list, 0));
        assertEquals(drawable(recharge, "qg_choose_pay_way_null"), check(list, 1));

        // PayTask answers resultStatus 9000 to the next payment, which the game reports as paid.
        PayTask.setNextResult(Map.of("resultStatus", "9000", "result", "", "memo", ""));
        view(recharge, "recharge_btn").performClick();
        waitFor(() -> shown(game).contains("paid: "));
        PlatformServer.Order order = server.orders().get(0);
        // Channel "1" is Alipay's; the order's startUrl is passed unchanged to PayTask as its
        // order info.
        assertEquals("1", order.payChannel);
        // Amounts are in hundredths of a yuan: 600 is 6 yuan, just as a limit of 100 below reads
        // 1元.
        assertEquals(600, order.amount);
        assertEquals(order.startUrl, PayTask.getLastOrderInfo());
        assertTrue(shown(game), shown(game).contains("paid: " + order.orderNum));
        // The charge event for this order is sent in the background, so it is awaited; the screen
        // finishes after a paid answer.
        waitFor(() -> server.events().stream().anyMatch(e -> e.optString("event").equals("charge")
                && e.optJSONObject("data").optString("order_num").equals(order.orderNum)));
        assertTrue(recharge.isFinishing());

        // No answer is set for this second payment, so it reports a failure; a second order is
        // still created and the screen finishes on the failure too.
        RechargeActivity second = openRecharge(game);
        view(second, "recharge_btn").performClick();
        waitFor(() -> shown(game).contains("pay failed: "));
        assertEquals(2, server.orders().size());
        assertTrue(second.isFinishing());
    }

    @Test
    public void wechatChannelLoadsTheStartUrlInWebPayView() {
        MainActivity game = loggedIn("bob", "Bob", ADULT_ID);
        RechargeActivity recharge = openRecharge(game);
        ListView list = (ListView) view(recharge, "lv_pay");
        // Clicking row 1 moves the selected check image to WeChat.
        shadowOf(list).performItemClick(1);
        assertEquals(drawable(recharge, "qg_choose_pay_way_selected"), check(list, 1));
        view(recharge, "recharge_btn").performClick();
        // WeChat pays in a WebView added to the recharge screen's content, so the test waits until
        // one appears.
        waitFor(() -> webViewIn(recharge) != null);

        PlatformServer.Order order = server.orders().get(0);
        assertEquals("2", order.payChannel);
        WebView web = webViewIn(recharge);
        assertEquals(order.startUrl, shadowOf(web).getLastLoadedUrl());
        // the weixin:// link the page reaches is handed to WeChat
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        Intent wechat = shadowOf(recharge).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wechat.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", wechat.getDataString());
    }

    @Test
    public void httpStartUrlOfAlipayOpensWebPayActivity() throws Exception {
        MainActivity game = loggedIn("carol", "Carol", ADULT_ID);
        RechargeActivity recharge = openRecharge(game);
        // the server now serves Alipay through its web pay page
        server.patchProduct(MainActivity.PRODUCT_CODE, "pay_channels", new JSONArray(
                "[{\"pay_channel\":\"1\",\"name\":\"支付宝\",\"payment_method\":\"h5\"}]"));
        view(recharge, "recharge_btn").performClick();
        // First the order appears at the server, then the screen starts an activity; both happen
        // in the background.
        waitFor(() -> !server.orders().isEmpty());
        waitFor(() -> shadowOf(recharge).peekNextStartedActivity() != null);

        String startUrl = server.orders().get(0).startUrl;
        assertTrue(startUrl, startUrl.startsWith("https://"));
        Intent intent = shadowOf(recharge).getNextStartedActivity();
        assertEquals(WebPayActivity.class.getName(), intent.getComponent().getClassName());
        // WebPayActivity, built from that intent, loads the order's https start URL with mixed
        // content never allowed.
        WebPayActivity page = Robolectric.buildActivity(WebPayActivity.class, intent).setup().get();
        assertEquals(startUrl, shadowOf(webViewIn(page)).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webViewIn(page).getSettings().getMixedContentMode());
    }

    @Test
    public void realNameRequiredOpensIdentifyTipThatLeadsToIdentify() {
        // With real_name_auth set and dave given no real name or identity, the click shows
        // IdentifyTipDialog instead of creating an order.
        server.patchProduct(MainActivity.PRODUCT_CODE, "real_name_auth", 5);
        MainActivity game = loggedIn("dave", null, null);
        RechargeActivity recharge = openRecharge(game);
        view(recharge, "recharge_btn").performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof IdentifyTipDialog);

        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("根据国家规定，充值前需要完成实名认证",
                ((TextView) tip.findViewById(id(recharge, "delete_account"))).getText().toString());
        assertTrue(server.orders().isEmpty());
        // The tip's confirm button starts IdentifyActivity with the extra from=pay and closes the
        // tip.
        tip.findViewById(id(recharge, "identify_tip_sure")).performClick();
        Intent identify = shadowOf(recharge).getNextStartedActivity();
        assertEquals(IdentifyActivity.class.getName(), identify.getComponent().getClassName());
        assertEquals("pay", identify.getStringExtra("from"));
        assertFalse(tip.isShowing());
    }

    @Test
    public void minorOverTheSingleOrderLimitSeesPayLimitDialogWhoseButtonStillPays() {
        // A minor's single-order limit of 100, shown as 1 yuan; with erin's identity number the
        // pay click is held behind PayLimitDialog.
        server.patchProduct(MainActivity.PRODUCT_CODE, "minor_single_order_limit", 100);
        MainActivity game = loggedIn("erin", "Erin", "110101201501011234");
        RechargeActivity recharge = openRecharge(game);
        view(recharge, "recharge_btn").performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayLimitDialog);

        Dialog limit = ShadowDialog.getLatestDialog();
        assertEquals("根据国家规定，未成年人单笔充值不能超过1元",
                ((TextView) limit.findViewById(id(recharge, "pay_limit_text"))).getText().toString());
        assertFalse(shown(game).contains("paid"));
        PayTask.setNextResult(Map.of("resultStatus", "9000", "result", "", "memo", ""));
        // The dialog's confirm button still pays, so with a 9000 answer the order is reported
        // paid.
        limit.findViewById(id(recharge, "pay_limit_sure")).performClick();
        waitFor(() -> shown(game).contains("paid: "));
        assertTrue(shown(game).contains("paid: " + server.orders().get(0).orderNum));
    }

    @Test
    public void expiredLoginGivesAToastAndNoOrder() {
        MainActivity game = loggedIn("frank", "Frank", ADULT_ID);
        RechargeActivity recharge = openRecharge(game);
        // Resetting the server drops the login session, so the order request is refused: a toast
        // asks to log in again, no order exists, nothing about paying is shown and the screen
        // stays open.
        server.reset(); // the server forgets the session
        view(recharge, "recharge_btn").performClick();
        waitFor(() -> "登录已失效，请重新登录后充值".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.orders().isEmpty());
        assertFalse(shown(game).contains("pay"));
        assertFalse(recharge.isFinishing());
    }

    @Test
    public void sdkCallsReachAlipayAndTheWebPayView() {
        MainActivity game = startGame().get();
        PayTask.setNextResult(Map.of("resultStatus", "9000", "result", "", "memo", ""));
        // callAli passes the order string straight to PayTask; a 9000 answer gives a success toast
        // but neither finishes the game nor reaches the game's pay messages.
        Sdk.getInstance().callAli(game, "app_id=1&biz_content=h5order", true);
        waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("app_id=1&biz_content=h5order", PayTask.getLastOrderInfo());
        assertFalse(game.isFinishing()); // an H5 order leaves the game and the notifier alone
        assertFalse(shown(game).contains("paid"));

        // callWebPay loads the given URL into a WebView placed in the game's own content view.
        Sdk.getInstance().callWebPay(game, "https://pay.sdk-platform.example/h5pay?order_num=X1");
        assertEquals("https://pay.sdk-platform.example/h5pay?order_num=X1",
                shadowOf(webViewIn(game)).getLastLoadedUrl());
    }

    @Test
    public void roleUidSurvivesTheParcel() {
        GameRoleInfo role = new GameRoleInfo();
        role.setUid("100001");
        Parcel parcel = Parcel.obtain();
        role.writeToParcel(parcel, 0);
        // Rewinding to 0 makes the read start at the written data rather than after it.
        parcel.setDataPosition(0);
        assertEquals("100001", GameRoleInfo.CREATOR.createFromParcel(parcel).getUid());
    }

    /**
     * Creates a server account with password secret1 and the given real name and identity (null
     * for none), starts the game and logs that account in.
     */
    private MainActivity loggedIn(String openId, String realname, String identity) {
        server.createAccount(openId, "secret1", realname, identity);
        MainActivity game = startGame().get();
        login(game, openId, "secret1");
        return game;
    }

    private RechargeActivity openRecharge(MainActivity game) {
        // Earlier started intents, such as login screens, are cleared so the next one read is the
        // recharge screen the pay button starts.
        shadowOf(game).clearNextStartedActivities();
        game.findViewById(R.id.btn_pay).performClick();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();
    }

    /**
     * SDK resources are looked up by name at run time through ResourceUtil.
     */
    private static int id(Activity activity, String name) {
        return ResourceUtil.getId(activity, name);
    }

    private static View view(Activity activity, String name) {
        return activity.findViewById(id(activity, name));
    }

    /**
     * getView with a null convertView inflates a fresh row, so it reflects the adapter's current
     * state, such as the selection after a click.
     */
    private static View item(ListView list, int position, String name) {
        View row = list.getAdapter().getView(position, null, list);
        return row.findViewById(id((Activity) list.getContext(), name));
    }

    /**
     * Returns the resource id the row's check image was created from, for comparing against
     * drawable ids looked up by name.
     */
    private static int check(ListView list, int position) {
        return shadowOf(((ImageView) item(list, position, "pay_check")).getDrawable()).getCreatedFromResId();
    }

    private static int drawable(Activity activity, String name) {
        return ResourceUtil.getDrawableId(activity, name);
    }

    /**
     * Searches the activity's content view, so WebViews added at run time are found.
     */
    private static WebView webViewIn(Activity activity) {
        return find((ViewGroup) activity.findViewById(android.R.id.content));
    }

    /**
     * Depth-first search returning the first WebView met, or null when the tree holds none.
     */
    private static WebView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof WebView) return (WebView) child;
            if (child instanceof ViewGroup && find((ViewGroup) child) != null) return find((ViewGroup) child);
        }
        return null;
    }
}
