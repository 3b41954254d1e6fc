/*
 * Answers the script's device-info request with one JSON object built from GleeCore's values, plus
 * a debug flag taken from the running app's own flags.
 */
package com.dravitia.gleesdk.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import com.alibaba.fastjson.JSONObject
import com.dravitia.core.GleeCore
import com.dravitia.gleesdk.apiwrapper.bridgeapi.BridgeAPI
import org.cocos2dx.lib.Cocos2dxHelper

object ServiceUtils {
    /**
     * True when the FLAG_DEBUGGABLE bit is set; Kotlin binds the infix and before !=, so this
     * reads (flags and FLAG_DEBUGGABLE) != 0.
     */
    fun isApkInDebug(context: Context): Boolean =
        context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    /** "ServiceUtils:getDeviceInfo" answers the device and build facts that GleeCore holds. */
    fun registerActions() {
        BridgeAPI.registerAction("ServiceUtils:getDeviceInfo") { _, callback ->
            val info = JSONObject()
            info["deviceId"] = GleeCore.getDeviceId()
            info["gameDeviceId"] = GleeCore.getGameDeviceId()
            info["imei"] = GleeCore.getIMEI()
            info["mac"] = GleeCore.getMacAddress()
            info["channel"] = GleeCore.getChannel()
            info["packageName"] = GleeCore.getPackageName()
            info["debug"] = isApkInDebug(Cocos2dxHelper.getActivity())
            callback(info)
        }
    }
}
