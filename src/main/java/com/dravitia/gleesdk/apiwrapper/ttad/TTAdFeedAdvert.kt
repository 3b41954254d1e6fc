package com.dravitia.gleesdk.apiwrapper.ttad

import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.alibaba.fastjson.JSONObject
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.dravitia.gleesdk.apiwrapper.bridgeapi.BridgeAPI
import org.cocos2dx.lib.Cocos2dxHelper

/**
 * ByteDance feed (native express) ad, shown in the middle of the screen over the game view.
 */
object TTAdFeedAdvert {
    private var native: TTAdNative? = null
    private var placementId: String? = null
    private var ad: TTNativeExpressAd? = null

    fun registerActions() {
        BridgeAPI.registerAction("ttad:Feed.show") { _, cb ->
            Cocos2dxHelper.getActivity().runOnUiThreadSafe {
                val view = ad?.expressAdView
                if (view == null) {
                    load()
                } else if (view.parent == null) {
                    Cocos2dxHelper.getActivity().addContentView(view,
                        FrameLayout.LayoutParams(-1, -2, Gravity.CENTER))
                }
                cb(JSONObject().fluentPut("shown", view != null))
            }
        }
        BridgeAPI.registerAction("ttad:Feed.hide") { _, cb ->
            Cocos2dxHelper.getActivity().runOnUiThreadSafe {
                ad?.expressAdView?.let { (it.parent as? ViewGroup)?.removeView(it) }
                cb(JSONObject())
            }
        }
    }

    fun init(native: TTAdNative, placementId: String?) {
        this.native = native
        this.placementId = placementId
        load()
    }

    private fun load() {
        val slot = AdSlot.Builder()
            .setCodeId(placementId)
            .setExpressViewAcceptedSize(600f, 400f)
            .build()
        native?.loadNativeExpressAd(slot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String?) {
                Log.d("ttad", "feed error $code $message")
            }

            override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>) {
                ad = ads[0].also { it.render() }
                val params = JSONObject().fluentPut("available", true)
                BridgeAPI.emit("ttad:onFeedAvailabilityChanged",
                    JSONObject().fluentPut("method", "onFeedAvailabilityChanged").fluentPut("params", params).toJSONString())
            }
        })
    }
}
