/* Stand-in for the QQ SDK's Tencent: there is no QQ here. shareToQQ records the share's Bundle
   (static, for tests) and keeps its listener; nothing is opened. The outcome comes back the way a
   real one would, through onActivityResultData with request code 10103 (REQUEST_QQ_SHARE) only:
   resultCode Activity.RESULT_OK -> onComplete(a JSONObject of the intent's extras),
   Activity.RESULT_CANCELED -> onCancel(), anything else -> onError(UiError). The listener kept
   from the last shareToQQ gets it (once); the listener passed in only when none is kept. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Tencent {
    public static final int REQUEST_QQ_SHARE = 10103;

    private static final List<Bundle> shares = new ArrayList<Bundle>();
    private static IUiListener pendingListener;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        synchronized (Tencent.class) {
            shares.add(params);
            pendingListener = listener;
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE) {
            return false;
        }
        IUiListener target;
        synchronized (Tencent.class) {
            target = pendingListener != null ? pendingListener : listener;
            pendingListener = null;
        }
        if (target == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            target.onComplete(extrasAsJson(data));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            target.onCancel();
        } else {
            target.onError(new UiError());
        }
        return true;
    }

    private static JSONObject extrasAsJson(Intent data) {
        JSONObject json = new JSONObject();
        Bundle extras = data == null ? null : data.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                try {
                    json.put(key, JSONObject.wrap(extras.get(key)));
                } catch (JSONException e) {
                    // a key that cannot be put is left out
                }
            }
        }
        return json;
    }

    /** Test hook: the Bundle of the last shareToQQ, or null. */
    public static synchronized Bundle getLastShareParams() {
        return shares.isEmpty() ? null : shares.get(shares.size() - 1);
    }

    /** Test hook: a copy of every share's Bundle, in order. */
    public static synchronized List<Bundle> getShares() {
        return new ArrayList<Bundle>(shares);
    }

    /** Test hook: forget the recorded shares and the kept listener. */
    public static synchronized void reset() {
        shares.clear();
        pendingListener = null;
    }
}
