package org.cocos2dx.lib;

import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

/**
 * The script bridge. The game script calls {@link #callAction} by reflection; replies and events
 * reach the script through Cocos2dxJavascriptJavaBridge.evalString as calls of its GleeBridge
 * object, each payload passed as a quoted string.
 */
public class GleeBridge {
    private static final String TAG = "GleeBridge";
    private static final Map<String, GleeBridgeAction> sActions = new HashMap<String, GleeBridgeAction>();

    public static void registerAction(String name, GleeBridgeAction action) {
        synchronized (sActions) {
            sActions.put(name, action);
        }
    }

    /**
     * Entry point for the script, on the GL thread. The callback answers the script's callbackId.
     */
    public static void callAction(String name, String params, final int callbackId) {
        GleeBridgeAction action;
        synchronized (sActions) {
            action = sActions.get(name);
        }
        if (action == null) {
            Log.e(TAG, "no action registered for " + name);
            return;
        }
        action.logic(params, new GleeBridgeCallback() {
            @Override
            public void callback(String result) {
                Cocos2dxJavascriptJavaBridge.evalString("GleeBridge.onCallback(" + callbackId + "," + JSON.toJSONString(result) + ")");
            }
        });
    }

    /**
     * Sends an event to the script. Safe from any thread: the script runs on the GL thread.
     */
    public static void emit(String name, String json) {
        final String script = "GleeBridge.onEmit(" + JSON.toJSONString(name) + "," + JSON.toJSONString(json) + ")";
        Cocos2dxHelper.getActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }
}
