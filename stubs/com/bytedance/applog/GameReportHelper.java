// Stand-in for ByteDance AppLog's game events: it writes each event to the log.
package com.bytedance.applog;

import android.util.Log;

public class GameReportHelper {
    public static void onEventLogin(String method, boolean isSuccess) {
        Log.d(AppLog.TAG, "login " + method + " " + isSuccess);
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        Log.d(AppLog.TAG, "register " + method + " " + isSuccess);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel, String currency, boolean isSuccess, int amount) {
        Log.d(AppLog.TAG, "purchase " + type + " " + name + " " + id + " " + num + " " + channel + " " + currency + " " + isSuccess + " " + amount);
    }
}
