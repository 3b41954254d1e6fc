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
 * ByteDance banner ad, shown at the bottom of the screen over the game view.
 */
object TTAdBannerAdvert {
    private var native: TTAdNative? = null
    private var ad: TTNativeExpressAd? = null

    fun registerActions() {
        BridgeAPI.registerAction("ttad:Banner.show") { _, cb ->
            Cocos2dxHelper.getActivity().runOnUiThreadSafe {
                val view = ad?.expressAdView
                if (view == null) {
                    load()
                } else if (view.parent == null) {
                    Cocos2dxHelper.getActivity().addContentView(view,
                        FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
                }
                cb(JSONObject().fluentPut("shown", view != null))
            }
        }
        BridgeAPI.registerAction("ttad:Banner.hide") { _, cb ->
            Cocos2dxHelper.getActivity().runOnUiThreadSafe {
                ad?.expressAdView?.let { (it.parent as? ViewGroup)?.removeView(it) }
                cb(JSONObject())
            }
        }
    }

    fun init(native: TTAdNative) {
        this.native = native
        load()
    }

    private fun load() {
        val slot = AdSlot.Builder()
            .setCodeId(MTTAdConfig.bannderADPlacementId)
            .setExpressViewAcceptedSize(600f, 90f)
            .build()
        native?.loadBannerExpressAd(slot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String?) {
                Log.d("ttad", "banner error $code $message")
            }

            override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>) {
                ad = ads[0].also { it.render() }
                val params = JSONObject().fluentPut("available", true)
                BridgeAPI.emit("ttad:onBannerAvailabilityChanged",
                    JSONObject().fluentPut("method", "onBannerAvailabilityChanged").fluentPut("params", params).toJSONString())
            }
        })
    }
}
