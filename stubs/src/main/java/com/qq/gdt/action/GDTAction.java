/* Stand-in for Tencent GDT's (Guangdiantong ads) GDTAction: it reports nowhere; it records the
   init arguments and the type of each logged action in static state for tests (an action's
   parameters are not kept). */
package com.qq.gdt.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GDTAction {
    private static String userActionSetId;
    private static String appSecretKey;
    private static final List<String> actions = new ArrayList<String>();

    public static synchronized void init(Context context, String actionSetId, String secretKey) {
        userActionSetId = actionSetId;
        appSecretKey = secretKey;
    }

    public static synchronized void logAction(String actionType) {
        actions.add(actionType);
    }

    public static synchronized void logAction(String actionType, JSONObject params) {
        actions.add(actionType);
    }

    /** Test hook: the action set id of the last init (null if none). */
    public static synchronized String getUserActionSetId() {
        return userActionSetId;
    }

    /** Test hook: the secret key of the last init (null if none). */
    public static synchronized String getAppSecretKey() {
        return appSecretKey;
    }

    /** Test hook: a copy of the logged action types, in order. */
    public static synchronized List<String> getActions() {
        return new ArrayList<String>(actions);
    }

    /** Test hook: forget everything recorded. */
    public static synchronized void reset() {
        userActionSetId = null;
        appSecretKey = null;
        actions.clear();
    }
}
