/*
 * Gives banner and feed ads one show/hide flow, keyed by name. A subclass supplies the placement
 * id and the loader call, and must set native before calling load. load asks for an ad 600 wide by
 * the given height, keeps the first one returned after rendering it, and emits
 * "ttad:on<name>AvailabilityChanged" with available true. The show action attaches that ad's view
 * to the activity at the subclass's gravity, or starts a load when none is held. hide detaches the
 * view but keeps the ad.
 */
package com.dravitia.gleesdk.apiwrapper.ttad

import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import com.alibaba.fastjson.JSONObject
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.dravitia.gleesdk.apiwrapper.bridgeapi.BridgeAPI
import org.cocos2dx.lib.Cocos2dxHelper

/**
 * A ByteDance express ad shown over the game view: "ttad:<name>.show" adds the loaded ad's view
 * (or loads one), "ttad:<name>.hide" removes it.
 */
abstract class TTExpressAdvert(private val name: String, private val gravity: Int, private val height: Float) {
    protected var native: TTAdNative? = null
    private var ad: TTNativeExpressAd? = null

    protected abstract fun placementId(): String?

    protected abstract fun load(native: TTAdNative, slot: AdSlot, listener: TTAdNative.NativeExpressAdListener)

    fun registerActions() {
        BridgeAPI.registerAction("ttad:$name.show") { _, cb ->
            Cocos2dxHelper.getActivity().runOnUiThreadSafe {
                val view = ad?.expressAdView
                // With no ad yet, show starts a load and answers shown false; a later show, after
                // the availability event, attaches the view.
                if (view == null) {
                    load()
                } else if (view.parent == null) {
                    Cocos2dxHelper.getActivity().addContentView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity))
                }
                cb(JSONObject().fluentPut("shown", view != null))
            }
        }
        BridgeAPI.registerAction("ttad:$name.hide") { _, cb ->
            Cocos2dxHelper.getActivity().runOnUiThreadSafe {
                ad?.expressAdView?.let { (it.parent as? ViewGroup)?.removeView(it) }
                cb(JSONObject())
            }
        }
    }

    protected fun load() {
        val slot = AdSlot.Builder()
            .setCodeId(placementId())
            .setExpressViewAcceptedSize(600f, height)
            .build()
        native?.let {
            load(it, slot, object : TTAdNative.NativeExpressAdListener {
                override fun onError(code: Int, message: String?) {
                    Log.d("ttad", "$name error $code $message")
                }

                override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>) {
                    ad = ads[0].also { ad -> ad.render() }
                    val params = JSONObject().fluentPut("available", true)
                    BridgeAPI.emit("ttad:on${name}AvailabilityChanged",
                        JSONObject().fluentPut("method", "on${name}AvailabilityChanged").fluentPut("params", params).toJSONString())
                }
            })
        }
    }
}
