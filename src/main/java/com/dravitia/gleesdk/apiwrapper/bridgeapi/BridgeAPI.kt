package com.dravitia.gleesdk.apiwrapper.bridgeapi

import android.content.pm.PackageManager
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import org.cocos2dx.lib.Cocos2dxHelper
import org.cocos2dx.lib.GleeBridge
import org.cocos2dx.lib.GleeBridgeCallback

/**
 * Kotlin face of GleeBridge: actions take and answer JSON objects, and answers and events are
 * handed over on the GL thread.
 */
object BridgeAPI {
    /** An application meta-data value as a string, or null when the manifest has none. */
    fun getMetaValue(key: String): String? {
        val activity = Cocos2dxHelper.getActivity()
        val info = activity.packageManager.getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.get(key)?.toString()
    }

    fun registerAction(name: String, action: (JSONObject, (JSONObject) -> Unit) -> Unit) {
        GleeBridge.registerAction(name) { params, cb ->
            action(JSON.parseObject(params) ?: JSONObject()) { result -> doCallback(cb, result.toJSONString()) }
        }
    }

    fun doCallback(cb: GleeBridgeCallback, result: String) {
        Cocos2dxHelper.getActivity().runOnGLThread { cb.callback(result) }
    }

    fun emit(name: String, json: String) {
        GleeBridge.emit(name, json)
    }
}
