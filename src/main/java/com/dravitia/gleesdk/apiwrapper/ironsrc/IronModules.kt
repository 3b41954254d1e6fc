/*
 * Serves the script's "ironsrc:" rewarded-video actions through ironSource. Its listener turns
 * each ironSource callback into a bridge event. ironSource tracks availability itself, so this
 * object keeps no state. The init and show actions run on the UI thread and answer with an empty
 * object. onResume and onPause pass the activity lifecycle on to ironSource.
 */
package com.dravitia.gleesdk.apiwrapper.ironsrc

import android.app.Activity
import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.dravitia.gleesdk.apiwrapper.bridgeapi.BridgeAPI
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.RewardedVideoListener
import org.cocos2dx.lib.Cocos2dxHelper

/**
 * ironSource rewarded video behind the script's "ironsrc:" actions and events. ironSource loads the
 * next video by itself.
 */
object IronModules {
    private val listener = object : RewardedVideoListener {
        // Forwards ironSource's availability flag as {"available":true} or {"available":false}.
        override fun onRewardedVideoAvailabilityChanged(available: Boolean) =
            emit("onRewardedVideoAvailabilityChanged", JSONObject().fluentPut("available", available))

        override fun onRewardedVideoAdStarted() = emit("onRewardedVideoAdStarted")
        override fun onRewardedVideoAdRewarded(placement: Placement) = emit("onRewardedVideoAdRewarded")
        override fun onRewardedVideoAdClosed() = emit("onRewardedVideoAdClosed")

        override fun onRewardedVideoAdShowFailed(error: IronSourceError) {
            Log.d("ironsrc", "show failed: ${error.errorMessage}")
            // The error text is only logged. The script receives the event with empty params.
            emit("onRewardedVideoAdShowFailed")
        }
    }

    fun registerActions() {
        BridgeAPI.registerAction("ironsrc:IronSource.init") { _, cb ->
            Cocos2dxHelper.getActivity().runOnUiThreadSafe {
                // ironSource wants its listener before init
                IronSource.setRewardedVideoListener(listener)
                // The app key comes from the IRONSOURCE_APPKEY manifest meta-data.
                IronSource.init(Cocos2dxHelper.getActivity(), BridgeAPI.getMetaValue("IRONSOURCE_APPKEY"))
                cb(JSONObject())
            }
        }
        // Answers at once, because the listener was already set in the init action.
        BridgeAPI.registerAction("ironsrc:IronSource.setRewardedVideoListener") { _, cb -> cb(JSONObject()) }
        // Unlike the other actions, this one answers on the calling thread instead of the UI
        // thread.
        BridgeAPI.registerAction("ironsrc:IronSource.isRewardedVideoAvailable") { _, cb ->
            cb(JSONObject().fluentPut("available", IronSource.isRewardedVideoAvailable()))
        }
        BridgeAPI.registerAction("ironsrc:IronSource.showRewardedVideo") { _, cb ->
            Cocos2dxHelper.getActivity().runOnUiThreadSafe {
                // The callback answers right after the show call, before the video plays. The
                // video's progress arrives as the listener's events.
                IronSource.showRewardedVideo()
                cb(JSONObject())
            }
        }
    }

    /**
     * These must be forwarded from the host activity's onResume and onPause.
     */
    fun onResume(activity: Activity) = IronSource.onResume(activity)

    fun onPause(activity: Activity) = IronSource.onPause(activity)

    /**
     * The event is named "ironsrc:" plus the method, with the payload {"method":...,
     * "params":...}.
     */
    private fun emit(method: String, params: JSONObject = JSONObject()) {
        BridgeAPI.emit("ironsrc:$method", JSONObject().fluentPut("method", method).fluentPut("params", params).toJSONString())
    }
}
