/*
 * Sends a signed heartbeat GET to ApiUrls.onlineUrl every heartbeat seconds on the main looper,
 * using a Runnable that sends and then schedules itself again. start switches it on. onStop halts
 * it and marks the game as in the back, and onStart resumes it only if start has run. destroy
 * switches it off until start runs again. schedule removes any pending beat before posting, so
 * repeated start or onStart calls do not stack beats.
 */
package com.pridanix.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pridanix.bean.UserParam;
import com.pridanix.constant.ApiUrls;
import com.pridanix.util.HttpRequestTask;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.LogUtil;
import com.pridanix.util.SdkUtils;

import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * Online heartbeat: after login a signed report goes to the server once every interval while
 * the game is in front; onStop pauses it, onStart resumes it, destroy ends it.
 */
public class Online {

    private static Online instance;

    /**
     * A main-looper handler, so send runs on the main thread; the network work runs on the thread
     * that HttpUtil starts.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private int heartbeat;
    private boolean started;
    /**
     * Starts true, so a start call made while in front schedules at once without needing an
     * onStart first.
     */
    private boolean inFront = true;

    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            send();
            schedule();
        }
    };

    public static synchronized Online getInstance() {
        if (instance == null) {
            instance = new Online();
        }
        return instance;
    }

    /**
     * No beat is sent at once; the first comes one interval later. A heartbeat of zero or less
     * sets started but schedules nothing.
     */
    public void start(Activity activity, int heartbeat) {
        this.activity = activity;
        this.heartbeat = heartbeat;
        started = true;
        schedule();
    }

    public void onStart(Activity activity) {
        inFront = true;
        if (started) {
            this.activity = activity;
            schedule();
        }
    }

    /**
     * Leaves started set, so the next onStart picks the beat up again.
     */
    public void onStop(Activity activity) {
        inFront = false;
        handler.removeCallbacks(beat);
    }

    public void destroy() {
        started = false;
        handler.removeCallbacks(beat);
    }

    private void schedule() {
        handler.removeCallbacks(beat);
        if (started && inFront && heartbeat > 0) {
            // Multiplying by 1000L works in long, so a large second count cannot overflow int; 30
            // gives 30000 ms.
            handler.postDelayed(beat, heartbeat * 1000L);
        }
    }

    private void send() {
        // TreeMap iterates its keys in sorted order, and getSign and the query string both receive
        // the entries in that order.
        Map<String, Object> params = new TreeMap<>();
        params.put("product_code", UserParam.getProductCode());
        params.put("token", UserParam.getToken());
        params.put("time", System.currentTimeMillis());
        params.put("uniqueid", SdkUtils.getImei(activity));
        params.put("mac", SdkUtils.getMac());
        params.put("idfa", "");
        params.put("os", "android");
        params.put("oaid", SdkUtils.getOaid(activity.getApplicationContext()));
        params.put("equipmentname", SdkUtils.getBase64(SdkUtils.getDeviceModel()));
        params.put("equipmentos", SdkUtils.getBase64(SdkUtils.getDeviceVersion()));
        params.put("version", "2.0.7");
        params.put("package_code", SdkUtils.getChannel(activity));
        params.put("uuid", SdkUtils.getUuid(activity));
        params.put("imei", SdkUtils.getImei(activity));
        params.put("androidid", SdkUtils.getAndroidid(activity));
        // sign is added last. It is computed over every other entry and is then sent in the query
        // itself.
        params.put("sign", SdkUtils.getSign(params));
        // No activity is given to the task. Success and failure are only logged; there is no retry
        // before the next beat.
        HttpUtil.sendGetRequest(ApiUrls.onlineUrl, params, new HttpRequestTask(null, false) {
            @Override
            public void callbackSuccess(JSONObject obj) {
                LogUtil.debug("Online", obj.toString());
            }

            @Override
            public void callbackError(String message) {
                LogUtil.error("Online", message);
            }
        });
    }
}
