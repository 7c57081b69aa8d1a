/*
 * Checks SDK calls the demo game exposes: getInfo's JSON of device and product fields, the network
 * check with its tip dialog, saving the screen as a PNG, and SIM numbers without phone-state
 * permission. Each test starts the game or takes the application, adjusts Robolectric's network,
 * storage or telephony shadows where needed, and reads back JSON, dialogs, toasts, started intents
 * or files.
 */
package com.pridanix.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.pridanix.SdkTestBase;
import com.pridanix.demo.MainActivity;
import com.pridanix.demo.R;
import com.pridanix.dialog.NetworkTipDialog;
import com.pridanix.util.ResourceUtil;
import com.pridanix.util.SdkUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Jobs 16, 18 and 21: saving the screen, the network check and the device info. */
public class DeviceCallsTest extends SdkTestBase {

    @Test
    public void getInfoHoldsTheDeviceAndProductFields() throws Exception {
        MainActivity game = startGame().get();
        // The argument becomes device_id; equipmentname and equipmentos are Base64 encoded.
        JSONObject info = new JSONObject(Sdk.getInstance().getInfo(game, "device-42"));

        assertEquals("demo001", info.getString("product_code"));
        assertEquals("device-42", info.getString("device_id"));
        assertEquals("com.pridanix.demo", info.getString("package_name"));
        assertEquals("android", info.getString("os"));
        assertEquals("2.0.7", info.getString("sdk_version"));
        assertEquals(Build.MODEL, decode(info.getString("equipmentname")));
        assertEquals(Build.VERSION.RELEASE, decode(info.getString("equipmentos")));
        // Both fields are present but empty for this game.
        assertEquals("", info.getString("package_code"));
        assertEquals("", info.getString("isNative"));
        String uuid = info.getString("uuid");
        assertFalse(uuid.isEmpty());
        // The uuid stays the same on a second call with another device id, so it does not come
        // from that argument.
        assertEquals("kept across calls", uuid, new JSONObject(Sdk.getInstance().getInfo(game, "x")).getString("uuid"));
    }

    @Test
    public void checkNetworkWithoutConnectionShowsTheTipWhoseButtonOpensSettings() {
        MainActivity game = startGame().get();
        game.findViewById(R.id.btn_check_network).performClick();
        // While connected, the button shows no tip dialog.
        assertNull("connected: no tip", ShadowDialog.getLatestDialog());

        // Clearing the active network makes the check fail: a toast and a shown NetworkTipDialog.
        shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        game.findViewById(R.id.btn_check_network).performClick();
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NetworkTipDialog && dialog.isShowing());

        // The tip's confirm button starts the system settings screen for a result with request
        // code 99 and dismisses the dialog.
        dialog.findViewById(ResourceUtil.getId(game, "network_sure")).performClick();
        IntentForResult settings = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_SETTINGS, settings.intent.getAction());
        assertEquals(99, settings.requestCode);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void callSaveScreenWritesThePngUnderDcim() {
        // Storage is mounted before the game starts so the PNG can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity game = startGame().get();
        game.findViewById(R.id.btn_save_screen).performClick();

        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // Exactly one PNG is written under DCIM, 120 by 160 pixels, and the toast names its /DCIM/
        // path.
        File[] pngs = dcim.listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, pngs.length);
        Bitmap saved = BitmapFactory.decodeFile(pngs[0].getPath());
        assertEquals(120, saved.getWidth());
        assertEquals(160, saved.getHeight());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("/DCIM/"));
    }

    @Test
    public void simNumbersWithoutPhoneStatePermissionAreEmpty() {
        Context app = RuntimeEnvironment.getApplication();
        // With phone-state permission withheld, both SIM numbers come back as empty strings rather
        // than failing.
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        assertEquals("", SdkUtils.getIccid(app));
        assertEquals("", SdkUtils.getImsi(app));
    }

    private static String decode(String base64) {
        // new String without a charset decodes the bytes in the platform default.
        return new String(Base64.decode(base64, Base64.DEFAULT));
    }
}
