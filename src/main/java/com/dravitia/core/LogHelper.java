/*
 * Posts analytics records as JSON to the log server: activation, guide steps, and an online
 * heartbeat repeated every minute. commit adds appId, channel, deviceId and gameDeviceId to every
 * payload, so GleeCore.init must have run before any report. The heartbeat is a single Runnable
 * that reposts itself on a main-thread Handler. The sOnline flag, guarded by the class lock in
 * startOnlineLoop and stopOnlineLoop, keeps at most one loop running. Requests are sent
 * asynchronously through a shared OkHttp client; failures are only logged and are not retried.
 */
package com.dravitia.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.dravitia.gleesdk.apiwrapper.bridgeapi.BridgeAPI;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends activation, guide steps and the online heartbeat to the log server named by the
 * GLEE_LOG_SERVER meta-data.
 */
public class LogHelper {
    /** Test mode: AppsFlyerSDK sends no analytics while it is set. */
    public static boolean mLogTest = false;

    /**
     * The heartbeat interval: 60 × 1000 = 60,000 ms.
     */
    private static final long ONLINE_INTERVAL_MS = 60 * 1000;
    private static final OkHttpClient sClient = new OkHttpClient();
    /**
     * The Handler uses the main looper, so each heartbeat, including its GleeCore device-id
     * lookups, runs on the main thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static boolean sOnline = false;
    /**
     * After each report the Runnable schedules itself again. removeCallbacks in stopOnlineLoop
     * drops the pending repost.
     */
    private static final Runnable sOnlineReport = new Runnable() {
        @Override
        public void run() {
            commit("/log/online", new JSONObject());
            sHandler.postDelayed(this, ONLINE_INTERVAL_MS);
        }
    };

    public static void commitActive() {
        commit("/log/active", new JSONObject());
    }

    /**
     * For example, commitGuide(3, "shop") posts {"step":3,"name":"shop"} plus the four common
     * fields to the /log/guide path.
     */
    public static void commitGuide(int step, String name) {
        JSONObject data = new JSONObject();
        data.put("step", step);
        data.put("name", name);
        commit("/log/guide", data);
    }

    /** Reports online now and every minute until stopOnlineLoop; a second start keeps one loop. */
    public static synchronized void startOnlineLoop() {
        if (sOnline) {
            return;
        }
        sOnline = true;
        // post, not postDelayed, so the first online report goes out at once.
        sHandler.post(sOnlineReport);
    }

    public static synchronized void stopOnlineLoop() {
        sOnline = false;
        sHandler.removeCallbacks(sOnlineReport);
    }

    /**
     * The caller's object is modified in place. The path is appended to the meta-data value
     * exactly as given.
     */
    private static void commit(String path, JSONObject data) {
        data.put("appId", GleeCore.getAppId());
        data.put("channel", GleeCore.getChannel());
        data.put("deviceId", GleeCore.getDeviceId());
        data.put("gameDeviceId", GleeCore.getGameDeviceId());
        Request request = new Request.Builder()
                .url(BridgeAPI.INSTANCE.getMetaValue("GLEE_LOG_SERVER") + path)
                .post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), data.toJSONString()))
                .build();
        // The response is closed without checking its status, which frees the connection. A
        // failure is only logged.
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("LogHelper", "log " + path + " failed", e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }
}
