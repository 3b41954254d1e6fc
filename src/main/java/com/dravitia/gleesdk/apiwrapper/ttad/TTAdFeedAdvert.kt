package com.dravitia.gleesdk.apiwrapper.ttad

import android.view.Gravity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative

/**
 * ByteDance feed (native express) ad, shown in the middle of the screen over the game view.
 */
object TTAdFeedAdvert : TTExpressAdvert("Feed", Gravity.CENTER, 400f) {
    private var placementId: String? = null

    override fun placementId() = placementId

    override fun load(native: TTAdNative, slot: AdSlot, listener: TTAdNative.NativeExpressAdListener) =
        native.loadNativeExpressAd(slot, listener)

    fun init(native: TTAdNative, placementId: String?) {
        this.native = native
        this.placementId = placementId
        load()
    }
}
