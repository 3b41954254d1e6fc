/*
 * Sends analytics events from the Cocos game layer to several tracking libraries at once. init
 * registers five GleeBridge actions named "AppsFlyerSDK:...". Each action parses its JSON string
 * with fastjson and calls the matching static log method. That method passes the same event to
 * GleeCore's fb logger, AppsFlyerLib, AppLog or GameReportHelper, and GDTAdvertTracking, in
 * whatever mix it chooses. Every log path returns early while LogHelper.mLogTest is set. The
 * methods take their context from Cocos2dxHelper.getActivity(), so a Cocos activity must exist
 * when an action fires.
 */
package com.dravitia.gleesdk;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.appsflyer.AppsFlyerLib;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.fm.openinstall.OpenInstall;
import com.dravitia.core.GleeCore;
import com.dravitia.core.LogHelper;
import com.dravitia.gleesdk.apiwrapper.gdtadtracking.GDTAdvertTracking;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.GleeBridge;
import org.cocos2dx.lib.GleeBridgeAction;
import org.cocos2dx.lib.GleeBridgeCallback;
import org.json.JSONException;

public class AppsFlyerSDK {
    public static final boolean supportReyun = false;
    public static final boolean supportToutiaoAdvert = true;

    /**
     * Optional extra sink. When set, the custom-event action also passes it the whole request
     * JSON, and the login action passes it type and userId. Left null, those calls are skipped.
     */
    public static LogHandler mFabicLogger;
    public static void setFabricLogger(LogHandler fabricLogger)
    {
        mFabicLogger = fabricLogger;
    }

    public static void init() {
        // Expects a JSON string with "key" and an optional "params" object. Any parse or logging
        // failure is caught and printed. None of the five actions ever invokes callback.
        GleeBridge.registerAction("AppsFlyerSDK:logCustomEvent", new GleeBridgeAction() {
            @Override
            public void logic(String params, GleeBridgeCallback callback) {
                // Checked here as well as inside logCustomEvent, so in test mode the fabric logger
                // is skipped too.
                if (LogHelper.mLogTest)return;
                try {
                    JSONObject json = JSON.parseObject(params);
                    // "params" is parsed again from its string form into a flat map, each value as
                    // a string, and a missing key gives an empty map. Example: {"key":"level_up",
                    // "params":{"lv":3}} logs "level_up" with lv=3, while {"key":"start"} takes the
                    // no-parameter path.
                    HashMap<String, String> dic = json.containsKey("params") ? JSON.parseObject(json.get("params").toString(), new TypeReference<HashMap<String, String>>() {}) : new HashMap<String, String>();
                    logCustomEvent(json.getString("key"), dic);
                    if (mFabicLogger != null) {
                        mFabicLogger.logEvent(json.toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Expects {"type","userId"}. The fabric logger gets the same pair only after the tracking
        // libraries have been called.
        GleeBridge.registerAction("AppsFlyerSDK:logLogin", new GleeBridgeAction() {
            @Override
            public void logic(String params, GleeBridgeCallback callback) {
                Log.d("AppsFlyerSDK", "logLogin");
                if (LogHelper.mLogTest)return;
                JSONObject json = JSON.parseObject(params);
                String type = json.getString("type");
                String userId = json.getString("userId");
                AppsFlyerSDK.logLogin(type, userId);
                if (mFabicLogger != null)
                    mFabicLogger.logLogin(type, userId);

            }
        });

        GleeBridge.registerAction("AppsFlyerSDK:logRegister", new GleeBridgeAction() {
            @Override
            public void logic(String params, GleeBridgeCallback callback) {
                Log.d("AppsFlyerSDK", "logRegister");
                if (LogHelper.mLogTest)return;
                JSONObject json = JSON.parseObject(params);
                String type = json.getString("type");
                AppsFlyerSDK.logRegister(type);
            }
        });

        // getDouble and getInteger are unboxed into primitives, so "price" and "count" must be
        // present in params. title and payWay are passed along unchanged.
        GleeBridge.registerAction("AppsFlyerSDK:logRequestPay", new GleeBridgeAction() {
            @Override
            public void logic(String params, GleeBridgeCallback callback) {
                Log.d("AppsFlyerSDK", "logRequestPay");
                if (LogHelper.mLogTest)return;
                JSONObject json = JSON.parseObject(params);
                String productId = json.getString("id");
                double price = json.getDouble("price");
                int count = json.getInteger("count");
                String currency = json.getString("currency");
                AppsFlyerSDK.logRequestPay(productId, price, count, currency, json.getString("title"), json.getString("payWay"));
            }
        });

        // "succ" decides whether the revenue events are sent inside logPurchased. The
        // GameReportHelper and GDT purchase reports go out either way.
        GleeBridge.registerAction("AppsFlyerSDK:logPurchased", new GleeBridgeAction() {
            @Override
            public void logic(String params, GleeBridgeCallback callback) {
                Log.e("AppsFlyerSDK", "logPurchased");
                if (LogHelper.mLogTest)return;
                JSONObject json = JSON.parseObject(params);
                String productId = json.getString("id");
                double price = json.getDouble("price");
                int count = json.getInteger("count");
                String currency = json.getString("currency");
                Boolean isSucc = json.getBoolean("succ");
                String title = json.getString("title");
                // the price is reported as the revenue as well
                AppsFlyerSDK.logPurchased(productId, price, price, count, currency, json.getString("payWay"), isSucc, title);

                Log.e("logPurchased", "isSucc =" + isSucc);

            }
        });
        // The isToutiaoInitOnce guard makes the second half of setup run once per process, even if
        // init is called again.
        initLogSDK();
    }

    /**
     * Only GDT tracking is set up from the Application here. AppLog starts in
     * GleeActivity.onApplicationCreate, and OpenInstall registration happens in initLogSDK.
     */
    public static void onApplicationCreate(Application app)
    {
        GDTAdvertTracking.getInstance().initOnCreate(app);
    }

    /**
     * Static, so the once-only guard covers every activity instance in the process. It is set
     * before the work, so a failing reportRegister is not retried.
     */
    protected static boolean isToutiaoInitOnce = false;
    public static void initLogSDK() {
        if (isToutiaoInitOnce)
            return;
        isToutiaoInitOnce = true;
        if (supportToutiaoAdvert) {
        }

        // Exceptions from OpenInstall are logged and swallowed, so a failure there does not abort
        // init.
        try {
            OpenInstall.reportRegister();
        }catch (Exception e)
        {
            Log.e("OpenInstall", "OpenInstall.reportRegister() failed", e);
        }
    }

    /**
     * GDT tracking is the only library told about resumes here.
     */
    public static void logOnResume(Context activity) {
        if(isToutiaoInitOnce &&supportToutiaoAdvert) {

        }
        GDTAdvertTracking.getInstance().logOnResume();
    }

    public static void logOnPause() {
        Cocos2dxHelper.getActivity();
    }

    public static void logOnQuit() {

    }

    /**
     * Takes one of two paths. With a null or empty dic, the fb logger gets just the name,
     * AppsFlyer gets only the device ids, AppLog gets an empty JSON object, and GDT is not told.
     * Otherwise each pair is copied into a Bundle for the fb logger, a map for AppsFlyer and an
     * org.json object for AppLog, and the raw dic goes to GDT.
     */
    public static void logCustomEvent(final String eventName, HashMap<String, String> dic) {
        if (LogHelper.mLogTest)return;
        if (dic == null || dic.isEmpty()) {
            GleeCore.getInstance().fbLoggerEvent(eventName);
            Map<String, Object> eventValues = new HashMap<>();
            AppsFlyerSDK.applyIdInfos(eventValues);
            AppsFlyerLib.getInstance().trackEvent(Cocos2dxHelper.getActivity().getApplicationContext(), eventName, eventValues);
            AppLog.onEventV3(eventName, new org.json.JSONObject());
        } else {
            Bundle bundle = new Bundle();
            Map<String, Object> eventValues = new HashMap<>();
            for (Map.Entry<String, String> entry : dic.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
                eventValues.put(entry.getKey(), entry.getValue());
            }
            GleeCore.getInstance().fbLoggerEvent(eventName, bundle);
            // applyIdInfos runs on the separate eventValues map after the Bundle is filled, so the
            // device identifiers reach AppsFlyer only, not fb, AppLog or GDT.
            AppsFlyerSDK.applyIdInfos(eventValues);
            AppsFlyerLib.getInstance().trackEvent(Cocos2dxHelper.getActivity().getApplicationContext(), eventName, eventValues);
            org.json.JSONObject data = new org.json.JSONObject();
            // If put fails partway, the error is logged and AppLog still receives the pairs added
            // before the failure.
            try {
                for (Map.Entry<String, String> entry : dic.entrySet()) {
                    data.put(entry.getKey(), entry.getValue());
                }
            }catch (JSONException e) {
                Log.e("toutiao", "custom log failed", e);
            }
            AppLog.onEventV3(eventName, data);
            GDTAdvertTracking.getInstance().logCustom(dic);
        }
    }

    /**
     * method goes to AppsFlyer as "loginType" and to GameReportHelper and GDT. userId becomes the
     * AppLog unique id and is also passed to GDT. Success is always reported as true.
     */
    public static void logLogin(final String method, String userId) {
        if (LogHelper.mLogTest)return;
        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put("loginType", method);
        GleeCore.getInstance().fbLoggerEvent("fb_mobile_login");
        AppsFlyerSDK.applyIdInfos(eventValues);
        AppsFlyerLib.getInstance().trackEvent(Cocos2dxHelper.getActivity().getApplicationContext(), "af_login", eventValues);
        AppLog.setUserUniqueID(userId);
        GameReportHelper.onEventLogin(method, true);

        GDTAdvertTracking.getInstance().onLogin(method, userId, true);

    }

    /**
     * AppsFlyer, the fb logger and GDT receive the passed method. GameReportHelper is always given
     * "mobile" instead.
     */
    public static void logRegister(final String method) {
        if (LogHelper.mLogTest)return;
        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put("af_registration_method", method);
        AppsFlyerSDK.applyIdInfos(eventValues);
        AppsFlyerLib.getInstance().trackEvent(Cocos2dxHelper.getActivity().getApplicationContext(), "af_complete_registration", eventValues);
        Bundle b = new Bundle();
        b.putString("fb_registration_method", method);
        GleeCore.getInstance().fbLoggerEvent("fb_mobile_complete_registration", b);

        GameReportHelper.onEventRegister("mobile", true);

        GDTAdvertTracking.getInstance().onRegister(method, true);

    }

    /**
     * price is placed in the AppsFlyer map and passed as the value argument of the fb checkout
     * event. The fb Bundle carries only id, count and currency. title and payWay are used only by
     * the GDT start-pay call.
     */
    public static void logRequestPay(final String productId, final double price, final int count,
                                     final String currency, String title, String payWay) {
        if (LogHelper.mLogTest)return;
        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put("af_price", price);
        eventValues.put("af_content_id", productId);
        eventValues.put("af_quantity", count);
        eventValues.put("af_currency", currency);
        AppsFlyerSDK.applyIdInfos(eventValues);
        AppsFlyerLib.getInstance().trackEvent(Cocos2dxHelper.getActivity().getApplicationContext(), "af_initiated_checkout", eventValues);

        Bundle b = new Bundle();
        b.putString("fb_content_id", productId);
        b.putInt("fb_num_items", count);
        b.putString("fb_currency", currency);

        GleeCore.getInstance().fbLoggerEvent("fb_mobile_initiated_checkout", price, b);

        GDTAdvertTracking.getInstance().onStartPay(payWay, title, productId, count, false, "钻石", currency, true);

    }

    /**
     * revenue and price are separate parameters, though the bridge passes the same value for both.
     * Only a successful purchase reaches AppsFlyer and fb, and fb always gets the revenue tagged
     * "USD" whatever currency says. GameReportHelper and GDT receive price cast to int, which
     * drops the fraction: 4.99 becomes 4.
     */
    public static void logPurchased(final String productId, final double revenue, double price, final int count,
                                    final String currency, String payWay, Boolean isSucc, String title) {
        if (LogHelper.mLogTest)return;
        if (isSucc) {
            Map<String, Object> eventValues = new HashMap<String, Object>();
            eventValues.put("af_revenue", revenue);
            eventValues.put("af_price", price);
            eventValues.put("af_quantity", count);
            eventValues.put("af_content_id", productId);
            eventValues.put("af_currency", currency);
            AppsFlyerSDK.applyIdInfos(eventValues);
            AppsFlyerLib.getInstance().trackEvent(Cocos2dxHelper.getActivity().getApplicationContext(), "af_purchase", eventValues);

            GleeCore.getInstance().fbLoggerPurchase((float) revenue, "USD");
        }

        GameReportHelper.onEventPurchase(payWay, productId, productId, count, "unknown", currency, isSucc, (int) price);

        GDTAdvertTracking.getInstance().onPurchase(payWay, title, productId, count, GleeCore.getChannel(), currency, (int) price, isSucc);
    }

    /**
     * Writes five GleeCore identifiers under fixed keys and overwrites entries with the same
     * names. For example, a custom parameter named "deviceId" is replaced by the real device id in
     * the AppsFlyer map.
     */
    protected static void applyIdInfos(Map<String, Object> eventValues) {
        eventValues.put("deviceId", GleeCore.getDeviceId());
        eventValues.put("gameDeviceId", GleeCore.getGameDeviceId());
        eventValues.put("mac", GleeCore.getMacAddress());
        eventValues.put("userAgent", GleeCore.getUserAgent());
        eventValues.put("imei", GleeCore.getIMEI());
    }
}
