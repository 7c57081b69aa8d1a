/*
 * Builds one JSON request for each tracking event, records its string form in RequestStore, posts
 * it to the tracking server and removes that string when the answer's code is 1. The singleton
 * holds the application context, product code and uid that every event carries. init must run
 * first, because click and onPause use the context it stores and track drops any event whose
 * context is null. init also parses each stored string back into JSON and posts it again before
 * tracking its own init event. A CustomCallback, when one is given, receives the server's code and
 * msg, or -1 with the exception's message.
 */
package com.evtelin.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.evtelin.Util.CustomCallback;
import com.evtelin.Util.DeviceInfo;
import com.evtelin.Util.HttpRequestSender;
import com.evtelin.Util.RequestStore;
import com.evtelin.Util.ResponseCallback;
import com.pridanix.util.SdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event tracking: every event is one JSON request, kept in RequestStore until the tracking
 * server takes it (code 1); init sends again whatever is still kept.
 */
public class TrackingEntry {

    private static final String TRACK_URL = "https://track.sdk-platform.example/v1/event";
    /**
     * Only this answer code removes the stored copy; any other code leaves it for the next init to
     * send again.
     */
    private static final int CODE_TAKEN = 1;

    private static TrackingEntry instance;

    /**
     * Application context set by init; it stays null until then.
     */
    private Context context;
    private String productCode = "";
    /**
     * Sent with every event. It holds the last uid given to login, regist or charge, or the last
     * non-empty uid given to customEvent.
     */
    private String uid = "";

    public static synchronized TrackingEntry getInstance() {
        if (instance == null) {
            instance = new TrackingEntry();
        }
        return instance;
    }

    public void init(Context context, String productCode) {
        // The application context lives as long as the process, so the singleton keeps no screen
        // alive.
        this.context = context.getApplicationContext();
        this.productCode = productCode;
        // Stored requests are replayed before the init event below is tracked and stored.
        for (String request : RequestStore.getInstance().getList(this.context)) {
            try {
                // The unchanged stored string is the key that post deletes on code 1; no callback
                // is passed, so replay results go to nobody.
                post(this.context, request, new JSONObject(request), null);
            } catch (JSONException e) {
                // A string that no longer parses can never be sent, so it is removed instead of
                // failing again at every later init.
                RequestStore.getInstance().delete(this.context, request);
            }
        }
        track(this.context, "init", new JSONObject(), null);
    }

    public void login(Context context, String uid) {
        this.uid = uid;
        track(context, "login", new JSONObject(), null);
    }

    public void regist(Context context, String uid) {
        this.uid = uid;
        track(context, "regist", new JSONObject(), null);
    }

    /**
     * The amount goes as the string given. A put failure is only printed, and the event is still
     * sent with whatever data holds.
     */
    public void charge(Context context, String uid, String orderNumber, String amount) {
        this.uid = uid;
        JSONObject data = new JSONObject();
        try {
            data.put("order_num", orderNumber);
            data.put("amount", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track(context, "charge", data, null);
    }

    public void customEvent(Context context, String uid, String eventName, String data) {
        customEvent(context, uid, eventName, data, null);
    }

    /**
     * A null or empty uid keeps the previous one. Text that is not a JSON object becomes an empty
     * object: data "abc" is sent as data {}.
     */
    public void customEvent(Context context, String uid, String eventName, String data, CustomCallback callback) {
        if (uid != null && !uid.equals("")) {
            this.uid = uid;
        }
        JSONObject eventData;
        try {
            eventData = new JSONObject(data);
        } catch (JSONException e) {
            eventData = new JSONObject();
        }
        track(context, eventName, eventData, callback);
    }

    public void click() {
        // Uses the context from init, not a caller's, so before init the event is logged and
        // dropped.
        track(context, "click", new JSONObject(), null);
    }

    public void onStart(Activity activity) {
        track(activity, "start", new JSONObject(), null);
    }

    public void onStop(Activity activity) {
        track(activity, "stop", new JSONObject(), null);
    }

    public void onPause() {
        track(context, "pause", new JSONObject(), null);
    }

    public void onResume(Activity activity) {
        track(activity, "resume", new JSONObject(), null);
    }

    public String getSubPackageChannel(Context context) {
        return SdkUtils.getChannel(context);
    }

    public String getLoadType(Context context) {
        return SdkUtils.getLoadType(context);
    }

    /**
     * Storing before posting means that a request that fails, or gets no answer, stays kept for
     * the next init.
     */
    private void track(Context context, String event, JSONObject data, CustomCallback callback) {
        if (context == null) {
            Log.e("TrackingEntry", "not initialized, event dropped: " + event);
            return;
        }
        JSONObject request = new JSONObject();
        try {
            request.put("product_code", productCode);
            request.put("channel", getSubPackageChannel(context));
            request.put("uid", uid);
            request.put("event", event);
            request.put("data", data);
            request.put("time", DeviceInfo.getTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This one string is both what is stored and the key that post deletes by, so it is built
        // once and handed on.
        String stored = request.toString();
        RequestStore.getInstance().insert(context, stored);
        post(context, stored, request, callback);
    }

    /**
     * onFinish hands any code to onSuccess, so a caller also sees codes other than 1 there; only
     * onError gives -1.
     */
    private void post(final Context context, final String stored, JSONObject request, final CustomCallback callback) {
        HttpRequestSender.sendPostRequest(TRACK_URL, request, new ResponseCallback() {
            @Override
            public void onFinish(int code, String msg, String data) {
                if (code == CODE_TAKEN) {
                    RequestStore.getInstance().delete(context, stored);
                }
                if (callback != null) {
                    callback.onSuccess(code, msg);
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    // String.valueOf turns a null exception message into the text "null" instead
                    // of passing null on.
                    callback.onError(-1, String.valueOf(e.getMessage()));
                }
            }
        });
    }
}
