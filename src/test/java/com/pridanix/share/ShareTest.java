/*
 * Drives WeChat and QQ sharing through the demo's buttons and direct Sdk calls under Robolectric,
 * then checks what reached each sharing SDK and what the game shows afterwards. Each test first
 * resets the recorded WeChat requests and QQ share parameters, then starts the game. Registering a
 * package with the shadow package manager decides whether WeChat or QQ counts as present. WeChat's
 * reply is played back by starting WechatActivity with the transaction and error code; QQ's reply
 * is fed to the game as an activity result.
 */
package com.pridanix.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;

import com.pridanix.SdkTestBase;
import com.pridanix.activity.WechatActivity;
import com.pridanix.demo.MainActivity;
import com.pridanix.demo.R;
import com.pridanix.sdk.Sdk;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Jobs 14 and 15: WeChat and QQ share from the example, answers back to the notifiers. */
public class ShareTest extends SdkTestBase {

    /**
     * The game activity, started fresh for each test; its package manager, permissions and
     * activity results are reached through Robolectric shadows.
     */
    private MainActivity game;

    @Before
    public void startTheGame() {
        // Cleared before each test so that getLastRequest and getLastShareParams, which the no-app
        // test expects to be null, cannot still hold a call from an earlier test.
        WXAPIFactory.reset();
        Tencent.reset();
        game = startGame().get();
    }

    /**
     * Registers the package by name only; that is enough for the share code to treat WeChat or QQ
     * as installed in these tests.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    /** WeChat's answer as it reaches the SDK: WechatActivity started with the answer's extras. */
    private WechatActivity answer(String transaction, int errCode) {
        Intent intent = new Intent(game, WechatActivity.class)
                .putExtra(WXAPIFactory.EXTRA_TRANSACTION, transaction)
                .putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode);
        // setup() takes the activity through create, start and resume, so it has already handled
        // the answer's extras when it is returned.
        return Robolectric.buildActivity(WechatActivity.class, intent).setup().get();
    }

    @Test
    public void wechatImageShareSendsTheImageAndOkReachesOnSuccess() {
        install("com.tencent.mm");
        game.findViewById(R.id.btn_wechat_share).performClick();

        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastRequest();
        // Scene 0 is WeChat's chat-session scene (WXSceneSession); the notifier later reports it
        // as source "0".
        assertEquals(0, req.scene);
        // The transaction must end in pic0, and answer() below hands the same value back
        // unchanged.
        assertTrue(req.transaction, req.transaction.endsWith("pic0"));
        byte[] image = ((WXImageObject) req.message.mediaObject).imageData;
        // The full image is checked by decoding its bytes, which must give a width of 120 pixels;
        // thumbData only has to be present.
        assertEquals(120, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
        assertNotNull(req.message.thumbData);

        // errCode 0 is WeChat's ERR_OK: the notifier gets type pic, a source equal to the scene
        // and status 0, and WechatActivity finishes once it has passed the answer on.
        WechatActivity wechat = answer(req.transaction, 0);
        assertTrue(shown(game), shown(game).contains("WeChat share ok: {\"source\":\"0\",\"type\":\"pic\",\"status\":0}"));
        assertTrue(wechat.isFinishing());
    }

    @Test
    public void wechatLinkShareSendsTheLinkAndCancelReachesOnCancel() {
        install("com.tencent.mm");
        // The last argument is the scene: 1 is WeChat's timeline (WXSceneTimeline), and it comes
        // back both as req.scene and as source "1".
        Sdk.getInstance().wechatShareLink("https://game.example/invite", "Join me", "Play now", 1);

        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastRequest();
        assertEquals("https://game.example/invite", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("Join me", req.message.title);
        assertEquals(1, req.scene);

        // errCode -2 is WeChat's ERR_USER_CANCEL, which is reported as a cancel with status 1.
        answer(req.transaction, -2);
        assertTrue(shown(game), shown(game).contains("WeChat share cancelled: {\"source\":\"1\",\"type\":\"link\",\"status\":1}"));
    }

    @Test
    public void withoutWechatOrQqOnlyAToastIsShown() {
        // No package is installed here, so each button only shows its "not installed, please
        // install first" toast (WeChat, then QQ), and neither SDK receives anything.
        game.findViewById(R.id.btn_wechat_share).performClick();
        assertEquals("您尚未安装微信，请先安装微信", ShadowToast.getTextOfLatestToast());
        game.findViewById(R.id.btn_qq_share).performClick();
        assertEquals("您尚未安装QQ，请先安装QQ", ShadowToast.getTextOfLatestToast());
        assertNull(WXAPIFactory.getLastRequest());
        assertNull(Tencent.getLastShareParams());
    }

    @Test
    public void qqImageShareAsksStorageFirstThenWritesAndSharesAndTheResultReachesTheNotifier() {
        install("com.tencent.mobileqq");
        // Marks external storage as mounted, since the image is written to a file under DCIM
        // before QQ gets its local path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        game.findViewById(R.id.btn_qq_share).performClick();
        // The first click only requests WRITE_EXTERNAL_STORAGE; no share may go out before that
        // request is answered.
        var asked = shadowOf(game).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        assertNull(Tencent.getLastShareParams());

        // The grant is recorded on the shadow application first, then the result is delivered by
        // hand with 0 (PackageManager.PERMISSION_GRANTED), because Robolectric does not call
        // onRequestPermissionsResult by itself.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});

        Bundle share = Tencent.getLastShareParams();
        // req_type 5 is QQShare's image type (SHARE_TO_QQ_TYPE_IMAGE); the file sits directly in
        // DCIM and decodes to an image 160 pixels high.
        assertEquals(5, share.getInt("req_type"));
        File image = new File(share.getString("imageLocalUrl"));
        assertEquals("DCIM", image.getParentFile().getName());
        assertEquals(160, BitmapFactory.decodeFile(image.getPath()).getHeight());

        // QQ's reply arrives as an activity result under REQUEST_QQ_SHARE: RESULT_OK is reported
        // as status 0, and RESULT_CANCELED (with null data, below) as status 1.
        shadowOf(game).callOnActivityResult(Tencent.REQUEST_QQ_SHARE, Activity.RESULT_OK, new Intent());
        assertTrue(shown(game), shown(game).contains("QQ share ok: {\"status\":0}"));

        // permission now held: a second share goes straight out, and its cancel is reported
        game.findViewById(R.id.btn_qq_share).performClick();
        // Two shares are recorded in total: the one after the grant and this one, which is sent
        // without a new permission request.
        assertEquals(2, Tencent.getShares().size());
        shadowOf(game).callOnActivityResult(Tencent.REQUEST_QQ_SHARE, Activity.RESULT_CANCELED, null);
        assertTrue(shown(game), shown(game).contains("QQ share cancelled: {\"status\":1}"));
    }

    @Test
    public void qqLinkShareHandsTheLinkToQq() {
        install("com.tencent.mobileqq");
        // QQShareLink takes title, summary and URL in that order, unlike wechatShareLink, which
        // takes the URL first.
        Sdk.getInstance().QQShareLink("Join me", "Play now", "https://game.example/invite");

        Bundle share = Tencent.getLastShareParams();
        // req_type 1 is QQShare's default link type; the three arguments arrive under the keys
        // targetUrl, title and summary.
        assertEquals(1, share.getInt("req_type"));
        assertEquals("https://game.example/invite", share.getString("targetUrl"));
        assertEquals("Join me", share.getString("title"));
        assertEquals("Play now", share.getString("summary"));
    }
}
