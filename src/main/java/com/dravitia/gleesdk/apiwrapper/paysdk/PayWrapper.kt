package com.dravitia.gleesdk.apiwrapper.paysdk

import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.dravitia.gleesdk.AppsFlyerSDK
import com.dravitia.gleesdk.apiwrapper.bridgeapi.BridgeAPI

/**
 * Routes the script's pay requests to the pay registered under the order's "payWay" and reports
 * the result back to the script and to the trackers.
 */
object PayWrapper {
    private const val TAG = "paywrapper"
    private val pays = HashMap<String, PayInterface>()
    private var mOrder: JSONObject? = null

    fun registerPay(name: String, pay: PayInterface) {
        pays[name] = pay
    }

    fun registerActions() {
        BridgeAPI.registerAction("paywrapper:requestPay") { data, _ ->
            val payWay = data.getString("payWay")
            val pay = pays[payWay]
            if (pay == null) {
                Log.e(TAG, "no pay registered for $payWay")
                onPayResult(false)
            } else {
                mOrder = data
                pay.pay(data)
            }
        }
    }

    fun onPayResult(ok: Boolean) {
        val json = JSONObject()
        json["succ"] = ok
        BridgeAPI.emit("paywrapper:onPayResult", json.toJSONString())
    }

    /** Reports the current order's result to the trackers. */
    fun uploadPayResult(ok: Boolean) {
        val order = mOrder ?: return
        val price = order.getDoubleValue("price")
        AppsFlyerSDK.logPurchased(order.getString("sku"), price, price, order.getIntValue("count"),
            order.getString("currency"), order.getString("payWay"), ok, order.getString("title"))
    }
}
