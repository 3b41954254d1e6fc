/*
 * Serves the script's "ironsrc:" rewarded-video actions from a GDT reward video. It emits events
 * under the same names and payload shape as IronModules. loaded and showing are shared between the
 * bridge actions and the listener. Loading is on demand: init only creates the ad, the first
 * availability query starts a load, and each close starts the next one. onVideoCached then marks
 * the ad loaded and emits the availability change.
 */
package com.dravitia.gleesdk.apiwrapper.gdtadvert

import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.dravitia.gleesdk.apiwrapper.bridgeapi.BridgeAPI
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.managers.GDTAdSdk
import com.qq.e.comm.util.AdError
import org.cocos2dx.lib.Cocos2dxHelper

/**
 * GDT reward video behind the script's "ironsrc:" actions and events.
 */
object GdtModules {
    var enabled = false
    private var ad: RewardVideoAD? = null
    /**
     * loaded is true from caching until a show starts. showing is true from showAD until the ad
     * closes or errors.
     */
    private var loaded = false
    private var showing = false

    private val listener = object : RewardVideoADListener {
        override fun onVideoCached() {
            loaded = true
            emit("onRewardedVideoAvailabilityChanged", JSONObject().fluentPut("available", true))
        }

        override fun onADShow() = emit("onRewardedVideoAdStarted")
        override fun onReward(map: Map<String, Any>) = emit("onRewardedVideoAdRewarded")

        override fun onADClose() {
            showing = false
            emit("onRewardedVideoAdClosed")
            // Starts loading the next video right after a close. Its onVideoCached sets loaded and
            // tells the script again.
            ad?.loadAD()
        }

        override fun onError(error: AdError) {
            Log.d("gdt", "reward video error ${error.errorCode} ${error.errorMsg}")
            // Errors while nothing is showing, such as load failures, are only logged. loaded
            // stays false and the script receives no event.
            if (showing) {
                showing = false
                emit("onRewardedVideoAdShowFailed")
            }
        }
    }

    fun registerActions() {
        BridgeAPI.registerAction("ironsrc:IronSource.init") { _, cb ->
            Cocos2dxHelper.getActivity().runOnUiThreadSafe {
                val activity = Cocos2dxHelper.getActivity()
                // Both the app id and the slot id come from manifest meta-data. The ad is created
                // here but not loaded.
                GDTAdSdk.init(activity.applicationContext, BridgeAPI.getMetaValue("GDT_ADVERT_APPID"))
                ad = RewardVideoAD(activity, BridgeAPI.getMetaValue("GDT_REWARD_VIDEO_POSID"), listener)
                cb(JSONObject())
            }
        }
        // the listener is given to the ad when it is made
        BridgeAPI.registerAction("ironsrc:IronSource.setRewardedVideoListener") { _, cb -> cb(JSONObject()) }
        BridgeAPI.registerAction("ironsrc:IronSource.isRewardedVideoAvailable") { _, cb ->
            Cocos2dxHelper.getActivity().runOnUiThreadSafe {
                // The answer reflects the state before any load starts, so the first query answers
                // false. A later onVideoCached emits availability true.
                cb(JSONObject().fluentPut("available", loaded))
                if (!loaded) ad?.loadAD()
            }
        }
        BridgeAPI.registerAction("ironsrc:IronSource.showRewardedVideo") { _, cb ->
            Cocos2dxHelper.getActivity().runOnUiThreadSafe {
                // Without a cached video, showAD is skipped, but the script gets the same empty
                // answer either way.
                if (loaded) {
                    loaded = false
                    showing = true
                    ad?.showAD()
                }
                cb(JSONObject())
            }
        }
    }

    fun onResume() {
        // GDT's reward video needs nothing when the game comes back
    }

    private fun emit(method: String, params: JSONObject = JSONObject()) {
        // The event is named "ironsrc:" plus the method. For example, a close emits
        // {"method":"onRewardedVideoAdClosed","params":{}}.
        BridgeAPI.emit("ironsrc:$method", JSONObject().fluentPut("method", method).fluentPut("params", params).toJSONString())
    }
}
