/*
 * Reports app starts, custom events, logins, registrations, orders and purchases to GDT action
 * tracking. mStarted, set once in initOnCreate, gates every report. It becomes true only when the
 * manifest has both GDT_ACTION_SET_ID and GDT_ACTION_SECRET_KEY; until then every call does
 * nothing. The typed methods pass their arguments as key and value pairs to log, which builds the
 * JSON params.
 */
package com.dravitia.gleesdk.apiwrapper.gdtadtracking;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.qq.gdt.action.ActionType;
import com.qq.gdt.action.GDTAction;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * GDT action tracking. It starts only when the manifest has GDT_ACTION_SET_ID and
 * GDT_ACTION_SECRET_KEY; before that every report is dropped. Failed logins, registers and
 * payments are not reported.
 */
public class GDTAdvertTracking {
    private static final String TAG = "GDTAdvertTracking";
    private static final GDTAdvertTracking sInstance = new GDTAdvertTracking();
    /**
     * Written only by initOnCreate and read by every reporting method.
     */
    private boolean mStarted;

    public static GDTAdvertTracking getInstance() {
        return sInstance;
    }

    public void initOnCreate(Application app) {
        try {
            // A PackageManager.NameNotFoundException is logged and leaves tracking off.
            Bundle metaData = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object setId = metaData.get("GDT_ACTION_SET_ID");
            Object secretKey = metaData.get("GDT_ACTION_SECRET_KEY");
            // Both keys are needed. If only one is present, GDTAction is never initialised and
            // mStarted stays false.
            if (setId != null && secretKey != null) {
                GDTAction.init(app, setId.toString(), secretKey.toString());
                mStarted = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no application info", e);
        }
    }

    public void logOnResume() {
        if (mStarted) {
            GDTAction.logAction(ActionType.START_APP);
        }
    }

    /**
     * Each map entry becomes a string field of the CUSTOM action's params.
     */
    public void logCustom(HashMap<String, String> dic) {
        if (mStarted) {
            GDTAction.logAction(ActionType.CUSTOM, new JSONObject(dic));
        }
    }

    /**
     * The succ flag filters these calls: a false value means nothing is reported.
     */
    public void onLogin(String method, String userId, boolean succ) {
        if (succ) {
            log(ActionType.LOGIN, "method", method, "userId", userId);
        }
    }

    public void onRegister(String method, boolean succ) {
        if (succ) {
            log(ActionType.REGISTER, "method", method);
        }
    }

    public void onStartPay(String payWay, String title, String productId, int count, boolean isVirtualCurrency,
                           String virtualCurrency, String currency, boolean succ) {
        if (succ) {
            // A started payment is reported as COMPLETE_ORDER with all seven fields as params.
            log(ActionType.COMPLETE_ORDER, "payWay", payWay, "title", title, "productId", productId, "count", count,
                    "isVirtualCurrency", isVirtualCurrency, "virtualCurrency", virtualCurrency, "currency", currency);
        }
    }

    public void onPurchase(String payWay, String title, String productId, int count, String channel,
                           String currency, int price, boolean succ) {
        if (succ) {
            log(ActionType.PURCHASE, "payWay", payWay, "title", title, "productId", productId, "count", count,
                    "channel", channel, "currency", currency, "price", price);
        }
    }

    /** Reports type with the given key, value pairs as its params. */
    private void log(String type, Object... keyValues) {
        // Callers must pass an even number of arguments, with each key a String followed by its
        // value. For example, onLogin("wx", "42", true) yields the params
        // {"method":"wx","userId":"42"}.
        if (!mStarted) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                params.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // The action is still logged after a JSONException, with the pairs that were put
            // before the error.
            Log.e(TAG, "bad params for " + type, e);
        }
        GDTAction.logAction(type, params);
    }
}
