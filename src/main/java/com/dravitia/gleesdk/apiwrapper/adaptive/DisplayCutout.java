/*
 * Registers the script action "adaptive:getDisplayCutout". It answers with the cutout's safe
 * insets in pixels as {"left","top","right","bottom"}. The insets are read on the UI thread, and
 * the answer goes back through BridgeAPI.doCallback, which delivers it on the GL thread. Any side
 * is 0 when the window has no insets yet or the screen has no cutout.
 */
package com.dravitia.gleesdk.apiwrapper.adaptive;

import android.view.WindowInsets;

import com.alibaba.fastjson.JSONObject;
import com.dravitia.gleesdk.apiwrapper.bridgeapi.BridgeAPI;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.GleeBridge;
import org.cocos2dx.lib.GleeBridgeAction;
import org.cocos2dx.lib.GleeBridgeCallback;

/**
 * Tells the script how far the screen's cutout reaches in from each edge, in pixels.
 */
public class DisplayCutout {
    public static void registerActions() {
        GleeBridge.registerAction("adaptive:getDisplayCutout", new GleeBridgeAction() {
            @Override
            public void logic(String params, final GleeBridgeCallback callback) {
                Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
                    @Override
                    public void run() {
                        // getRootWindowInsets is null while the decor view is not attached. It and
                        // getDisplayCutout can both be null, and both cases lead to all zeros.
                        WindowInsets insets = Cocos2dxHelper.getActivity().getWindow().getDecorView().getRootWindowInsets();
                        android.view.DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                        JSONObject result = new JSONObject();
                        result.put("left", cutout == null ? 0 : cutout.getSafeInsetLeft());
                        result.put("top", cutout == null ? 0 : cutout.getSafeInsetTop());
                        result.put("right", cutout == null ? 0 : cutout.getSafeInsetRight());
                        result.put("bottom", cutout == null ? 0 : cutout.getSafeInsetBottom());
                        BridgeAPI.INSTANCE.doCallback(callback, result.toJSONString());
                    }
                });
            }
        });
    }
}
