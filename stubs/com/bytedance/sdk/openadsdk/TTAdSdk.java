// Stand-in for ByteDance's ad SDK (com.bytedance.sdk.openadsdk): init logs the app id; one manager is handed out.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {
    private static final TTAdManager sManager = new TTAdManager();

    public static void init(Context context, TTAdConfig config) {
        Log.d("TTAdSdk", "init " + config.mAppId);
    }

    public static TTAdManager getAdManager() {
        return sManager;
    }
}
