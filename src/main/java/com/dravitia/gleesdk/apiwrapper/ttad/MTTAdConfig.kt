package com.dravitia.gleesdk.apiwrapper.ttad

/** ByteDance ad ids from the manifest, filled by TTAdImpl.buildConfig. */
object MTTAdConfig {
    var appid: String? = null
    var bannderADPlacementId: String? = null
    var feedADPlacementId: String? = null
}
