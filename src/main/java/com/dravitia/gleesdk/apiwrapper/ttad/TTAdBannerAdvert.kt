package com.dravitia.gleesdk.apiwrapper.ttad

import android.view.Gravity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative

/**
 * ByteDance banner ad, shown at the bottom of the screen over the game view.
 */
object TTAdBannerAdvert : TTExpressAdvert("Banner", Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 90f) {
    override fun placementId() = MTTAdConfig.bannderADPlacementId

    override fun load(native: TTAdNative, slot: AdSlot, listener: TTAdNative.NativeExpressAdListener) =
        native.loadBannerExpressAd(slot, listener)

    fun init(native: TTAdNative) {
        this.native = native
        load()
    }
}
