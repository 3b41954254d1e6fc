package com.dravitia.gleesdk.apiwrapper.multiadverts

import android.content.Intent

/**
 * Lifecycle hooks GleeActivity forwards to the multi-advert network.
 */
object MultiAdvert {
    // No multi-advert network is in this build, so every hook does nothing.
    fun onResume() {}
    fun onPause() {}
    fun onDestroy() {}
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    fun onStop() {}
    fun onStart() {}
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {}
}
