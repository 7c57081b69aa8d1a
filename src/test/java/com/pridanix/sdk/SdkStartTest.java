/*
 * Covers SDK start-up in the demo game: init's checks of product code, key and server signature,
 * the update prompt in its forced and optional forms, the storage permission and APK download
 * behind it, the channel and load type read from an APK Signing Block, and the settings passed to
 * the outside SDKs. Update tests set a version on the server, build MainActivity directly, wait
 * for the update dialog and follow its buttons to the started install intent, whose APK must name
 * the new version. Dialog views are found by name through ResourceUtil. Results come from shown
 * text, toasts, dialogs, started intents and the server's request counts and events.
 */
package com.pridanix.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MeizuRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.bytedance.applog.AppLog;
import com.pridanix.SdkTestBase;
import com.pridanix.callback.InitNotifier;
import com.pridanix.constant.ConstantKey;
import com.pridanix.demo.MainActivity;
import com.pridanix.util.ResourceUtil;
import com.qq.gdt.action.GDTAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

/** Job 1 (start) and job 2 (update prompt), and the channel read from the APK. */
public class SdkStartTest extends SdkTestBase {

    @Test
    public void emptyKeyFailsWithoutRequestAndBadSignFailsAtTheServer() {
        // A key differing from the game's makes the server reject the request's signature, so the
        // first init fails with 签名错误.
        server.patchProduct("demo001", "key", "another-key");
        MainActivity game = startGame().get();
        assertTrue(shown(game), shown(game).contains("init failed: 签名错误"));

        // An empty key is refused before any request is sent, which the final count of two
        // /appInit.php requests confirms.
        Sdk.getInstance().init(game, "demo001", "", "demo-game");
        assertTrue(shown(game), shown(game).contains("init failed: productKey参数不能为空"));

        server.patchProduct("demo001", "key", MainActivity.PRODUCT_KEY);
        Sdk.getInstance().init(game, "demo001", MainActivity.PRODUCT_KEY, "demo-game");
        waitFor(() -> shown(game).contains("init ok"));
        assertEquals("bad sign + good init only", 2, server.requestCount("/appInit.php"));
    }

    @Test
    public void forcedUpdateDownloadsTheServersApkAndStartsItsInstall() throws Exception {
        // Update type 2 is the forced one: its dialog hides the close button.
        server.setUpdate("2.1.0", 2);
        // Storage permission is already granted, so the confirm button downloads at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = updateDialog(game);
        assertEquals(View.GONE, view(dialog, "whale_update_close").getVisibility());

        view(dialog, "update_sure").performClick();
        assertInstallsServersApk(game);
        assertFalse(dialog.isShowing());
        // While the forced update runs, init reports neither success nor failure.
        assertFalse(shown(game).contains("init"));

        // A new game instance shows the dialog again and downloads the APK again.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        view(updateDialog(next), "update_sure").performClick();
        assertInstallsServersApk(next);
    }

    @Test
    public void updateAsksStoragePermissionAndDownloadsOnlyOnceGranted() throws Exception {
        server.setUpdate("2.1.0", 2);
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = updateDialog(game);
        view(dialog, "update_sure").performClick();
        // Without the permission, confirming requests WRITE_EXTERNAL_STORAGE; the started
        // permission screen is taken off the queue so later checks see only the install intent.
        PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        shadowOf(game).getNextStartedActivity(); // the system's permission screen

        // A denial shows a toast, starts nothing and keeps the dialog up, so the player can try
        // again.
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("应用缺少必要权限"));
        assertNull(shadowOf(game).peekNextStartedActivity());
        assertTrue(dialog.isShowing());

        // The same request code, now granted, downloads the APK and starts its install.
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertInstallsServersApk(game);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void optionalUpdateClosedWithDontRemindTodayIsNotShownAgainToday() {
        // Type 1 is optional: the dialog shows the don't-remind-today checkbox and a close button,
        // and closing it completes init.
        server.setUpdate("2.1.0", 1);
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = updateDialog(game);
        assertEquals(View.VISIBLE, view(dialog, "tip_ll_check").getVisibility());
        ((CheckBox) view(dialog, "checkbox")).setChecked(true);
        view(dialog, "whale_update_close").performClick();
        assertTrue(shown(game), shown(game).contains("init ok"));
        assertFalse(dialog.isShowing());

        MainActivity again = startGame().get();
        assertTrue(shown(again).contains("init ok"));
        // On the next start init succeeds and no new dialog is shown, so the latest dialog is
        // still the closed one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedUpdateCheckStillCompletesInit() {
        // When the update check fails at the server, init still reports success.
        server.fail("update");
        MainActivity game = startGame().get();
        assertTrue(shown(game), shown(game).contains("init ok"));
    }

    @Test
    public void closingTheOptionalUpdateReportsTheInitConfig() {
        server.setUpdate("2.1.0", 1);
        Dialog dialog = updateDialog(Robolectric.buildActivity(MainActivity.class).setup().get());
        List<String> reported = new ArrayList<>();
        // The notifier is set while the dialog is open; closing it reports success with the init
        // config, which holds pay_channels.
        PridaNix.getInstance().setInitNotifier(new InitNotifier() {
            public void onSuccess(String message) { reported.add(message); }
            public void onFailed(String message, String detail) { }
        });
        view(dialog, "whale_update_close").performClick();
        assertTrue(reported.toString(), reported.get(0).contains("\"pay_channels\""));
    }

    @Test
    public void gameClosesAfterAnInitThatReturnedEarly() {
        ActivityController<MainActivity> game = startGame();
        // Clearing the singleton gives a fresh Sdk; its init with an empty product code returns
        // early, and the game's pause, stop and destroy must still go through.
        Sdk.instance = null; // an SDK whose only init returns early
        Sdk.getInstance().init(game.get(), "", MainActivity.PRODUCT_KEY, "demo-game");
        game.pause().stop().destroy();
        assertTrue(shown(game.get()).contains("init failed: productCode参数不能为空"));
    }

    @Test
    public void gamesOwnPermissionGrantStartsNoDownload() {
        MainActivity game = startGame().get();
        // A grant for the game's own request code 1 is not the SDK's storage request, so no
        // download toast appears.
        game.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotEquals("正在下载新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(application = ConstantKey.class)
    public void constantKeyIsTheRunningApplication() {
        assertEquals("com.pridanix.demo", ConstantKey.getInstance().getPackageName());
    }

    @Test
    public void channelAndLoadTypeComeFromTheApkSigningBlock() throws Exception {
        MainActivity game = startGame().get();
        // The game's own APK holds no such block, so both values are empty.
        assertEquals("", Sdk.getInstance().getChannel(game));
        assertEquals("", Sdk.getInstance().getLoadType(game));

        File apk = new File(game.getCacheDir(), "channel.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // Writes a zip whose signing block holds two id-text pairs, the second carrying the
            // channel JSON; sourceDir is then pointed at it so the SDK reads this file.
            out.write(apkWithSigningBlock(0x7109871a, "v2 signature", 0x71777777, "{\"channel\":\"promo_2\"}"));
        }
        game.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals("promo_2", Sdk.getInstance().getChannel(game));
        assertEquals("2", Sdk.getInstance().getLoadType(game));
        // The click event sent afterwards carries the channel read from the file.
        Sdk.getInstance().clickScreen();
        waitFor(() -> server.events().stream().anyMatch(e -> e.optString("event").equals("click")
                && e.optString("channel").equals("promo_2")));
    }

    @Test
    public void initApplicationAndInitGdtConfigureTheOutsideSdksFromConfigAndMetaData() {
        Application app = RuntimeEnvironment.getApplication();
        // The analytics and ad classes are reset and the push registration count noted, so the
        // assertions see only this start's effect.
        AppLog.reset();
        GDTAction.reset();
        int pushRegistrations = PushServiceFactory.getRegisterCount();
        MainActivity game = startGame().get();

        // These values come from the demo's config and meta-data; one start adds exactly one push
        // registration and creates notification channel "1".
        assertEquals("100001", AppLog.getInitConfig().getAid());
        assertEquals("default", AppLog.getInitConfig().getChannel());
        assertEquals(pushRegistrations + 1, PushServiceFactory.getRegisterCount());
        assertEquals("2882303761517000000", MiPushRegister.getAppId());
        assertEquals("5601700000000", MiPushRegister.getAppKey());
        assertEquals("100000", MeizuRegister.getAppId());
        assertEquals("meizu-demo-key", MeizuRegister.getAppKey());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("1"));
        assertTrue(GDTAction.getActions().contains("START_APP"));

        // initGDT then sets the action set id and secret key.
        Sdk.getInstance().initGDT(app);
        assertEquals("1100000001", GDTAction.getUserActionSetId());
        assertEquals("gdt-demo-secret", GDTAction.getAppSecretKey());
    }

    private static Dialog updateDialog(MainActivity game) {
        // Waits for any showing dialog, then proves it is the update dialog by its update_sure
        // button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(view(dialog, "update_sure"));
        return dialog;
    }

    private static View view(Dialog dialog, String id) {
        return dialog.findViewById(ResourceUtil.getId(dialog.getContext(), id));
    }

    /**
     * The install intent is ACTION_VIEW with the APK MIME type; its file is opened as a zip whose
     * AndroidManifest.xml must name version 2.1.0, so the server's APK was downloaded.
     */
    private static void assertInstallsServersApk(MainActivity game) throws Exception {
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        try (ZipFile zip = new ZipFile(install.getData().getPath())) {
            String manifest = new String(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes(),
                    StandardCharsets.UTF_8);
            assertTrue(manifest, manifest.contains("versionName=\"2.1.0\""));
        }
    }

    /** An empty zip whose APK Signing Block holds the given (id, text) pairs. */
    private static byte[] apkWithSigningBlock(Object... pairs) {
        // Little-endian, as the zip and signing block formats use; 1024 bytes bounds the whole
        // file, so texts must stay short.
        ByteBuffer buf = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        int pairsLength = 0;
        // Each pair takes an 8-byte length, a 4-byte id and its text; length() counts chars while
        // UTF-8 bytes are written below, so texts must be ASCII. Example: "v2 signature" 12 gives
        // 24, the channel JSON 21 gives 33, total 57.
        for (int i = 1; i < pairs.length; i += 2) pairsLength += 12 + ((String) pairs[i]).length();
        // The size counts everything after the leading size field: the pairs, the trailing 8-byte
        // size and the 16-byte magic, so 57 + 24 = 81.
        long blockSize = pairsLength + 24;
        buf.putLong(blockSize);
        for (int i = 0; i < pairs.length; i += 2) {
            byte[] value = ((String) pairs[i + 1]).getBytes(StandardCharsets.UTF_8);
            // Each pair's length covers its 4-byte id plus the text.
            buf.putLong(4 + value.length).putInt((Integer) pairs[i]).put(value);
        }
        // The block ends with its size repeated and the magic, which a reader finds just before
        // the central directory.
        buf.putLong(blockSize).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        // The End of Central Directory record follows at once; its offset field points here, so
        // the empty central directory starts right after the block.
        int centralDirectory = buf.position();
        // Signature, four zero fields for disk numbers and entry counts, central directory size 0,
        // its offset, and a zero comment length.
        buf.putInt(0x06054b50).putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0)
                .putInt(0).putInt(centralDirectory).putShort((short) 0);
        // Copies only the bytes written, not the whole 1024.
        byte[] bytes = new byte[buf.position()];
        buf.flip();
        buf.get(bytes);
        return bytes;
    }
}
