// Stand-in for Tencent GDT's ad SDK entry (com.qq.e.comm.managers): init only logs the app id.
package com.qq.e.comm.managers;

import android.content.Context;
import android.util.Log;

public class GDTAdSdk {
    public static void init(Context context, String appId) {
        Log.d("GDTAdSdk", "init " + appId);
    }
}
