/*
 * Keeps at most one ByteDance full-screen video ready for the script. init stores the ad client
 * and the slot id read from the meta values, then loads. A finished load stores the ad at once and
 * emits an availability event once its video is cached. The show action plays the held ad and
 * drops it, and closing the ad starts the next load, so ad stays null from a show until that load
 * succeeds. load does nothing before init, because native is still null.
 */
package com.dravitia.gleesdk.apiwrapper.ttad

import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.dravitia.gleesdk.apiwrapper.bridgeapi.BridgeAPI
import org.cocos2dx.lib.Cocos2dxHelper

/**
 * ByteDance full-screen video ad: one is kept loaded, shown on request and loaded again after closing.
 */
object TTAdFullscreenAd {
    private var native: TTAdNative? = null
    private var slotId: String? = null
    private var ad: TTFullScreenVideoAd? = null

    fun registerListener() {
        BridgeAPI.registerAction("ttad:FullScreenVideo.isAvailable") { _, cb ->
            Cocos2dxHelper.getActivity().runOnUiThreadSafe {
                cb(JSONObject().fluentPut("available", ad != null))
                // Each query that finds no ad starts another load, so a missed or failed load is
                // retried on the next query.
                if (ad == null) load()
            }
        }
        BridgeAPI.registerAction("ttad:FullScreenVideo.show") { _, cb ->
            Cocos2dxHelper.getActivity().runOnUiThreadSafe {
                ad?.showFullScreenVideoAd(Cocos2dxHelper.getActivity())
                // Cleared at once, so a second show before the reload arrives plays nothing and
                // availability reads false.
                ad = null
                cb(JSONObject())
            }
        }
    }

    fun init(native: TTAdNative) {
        this.native = native
        slotId = BridgeAPI.getMetaValue("TTAD_FULLSCREEN_ADVERT_SLOTID")
        load()
    }

    private fun load() {
        val slot = AdSlot.Builder()
            .setCodeId(slotId)
            .setSupportDeepLink(true)
            .setImageAcceptedSize(1080, 1920)
            .setOrientation(1)
            .build()
        native?.loadFullScreenVideoAd(slot, object : TTAdNative.FullScreenVideoAdListener {
            override fun onError(code: Int, message: String?) {
                Log.d("ttad", "fullscreen video error $code $message")
            }

            override fun onFullScreenVideoAdLoad(loaded: TTFullScreenVideoAd) {
                loaded.setFullScreenVideoAdInteractionListener(object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                    override fun onAdShow() = emit("onFullScreenVideoAdShow")
                    override fun onVideoComplete() = emit("onFullScreenVideoComplete")
                    override fun onAdClose() {
                        emit("onFullScreenVideoAdClosed")
                        // This reload puts the next ad in place; without it ad would stay null
                        // until the next isAvailable query.
                        load()
                    }
                })
                ad = loaded
            }

            override fun onFullScreenVideoCached() {
                emit("onFullScreenVideoAvailabilityChanged", JSONObject().fluentPut("available", true))
            }
        })
    }

    private fun emit(method: String, params: JSONObject = JSONObject()) {
        BridgeAPI.emit("ttad:$method", JSONObject().fluentPut("method", method).fluentPut("params", params).toJSONString())
    }
}
