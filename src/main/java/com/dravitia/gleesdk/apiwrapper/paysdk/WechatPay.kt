/*
 * Sends WeChat in-app payments from JSON order data and reports the outcome both to PayWrapper and
 * to a one-shot completion callback. init must run before pay or the requestPay bridge action,
 * because both read the lateinit mAppId and mMsgApi; registerActions runs init first. Each payment
 * builds a PayReq from the server-signed fields, sends it through mMsgApi, and then installs
 * mPayDoneCallback. onPayFailed, onPaySuccess and onResume all feed that shared callback. onResp
 * reports only through PayWrapper.
 */
package com.dravitia.gleesdk.apiwrapper.paysdk

import android.app.AlertDialog
import android.util.Log
import android.view.Gravity
import android.widget.Toast
import com.alibaba.fastjson.JSONObject
import com.dravitia.core.PayErrorCode
import com.dravitia.gleesdk.apiwrapper.bridgeapi.BridgeAPI
import com.dravitia.gleesdk.apiwrapper.login.WechatLogin
import com.dravitia.gleesdk.utils.ServiceUtils
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.cocos2dx.lib.Cocos2dxHelper

object WechatPay : PayInterface {
    var enabled = false
    lateinit var mAppId: String
    lateinit var mMsgApi: IWXAPI
    var TAG: String = "WechatPay"
    var mPayResultStatisticCallback: ((Boolean) -> Unit)? = null
    var mPayDoneCallback: ((JSONObject, Boolean) -> Unit)? = null

    fun init() {
        val activity = Cocos2dxHelper.getActivity()
        // A missing meta value throws here and stops init. An empty value is only logged, and
        // registration still goes ahead with it.
        mAppId = BridgeAPI.getMetaValue("WECHAT_PAY_APPID") ?: throw NullPointerException()
        if (mAppId == "") {
            Log.e(TAG, "获取微信充值appid失败")
        }
        // The API is created without an app id, so registerApp on the next line is what binds it
        // to mAppId.
        mMsgApi = WXAPIFactory.createWXAPI(activity, null)
        // 将应用的appId注册到微信
        mMsgApi.registerApp(mAppId)

        // Makes this object available to PayWrapper under the key "WechatPay".
        PayWrapper.registerPay("WechatPay", this)
    }

    override fun pay(data: JSONObject) {
        val sku = data.getString("sku")

        val price = data.getDoubleValue("price")

        val quantity = data.getIntValue("count")

        val currency = data.getString("currency")

        // Missing signing fields become empty strings, so the PayReq can always be filled in.
        // req.checkArgs later decides whether those values are usable.
        val partnerId = data.getString("partnerId") ?: ""
        val prepayId = data.getString("prepayId") ?: ""
        val packageValue = data.getString("packageValue") ?: ""
        val nonceStr = data.getString("nonceStr") ?: ""
        val timestamp = data.getString("timestamp") ?: ""
        val paySign = data.getString("paySign") ?: ""

        val req = PayReq()

        req.appId = mAppId
        req.partnerId = partnerId
        req.prepayId = prepayId
        req.nonceStr = nonceStr
        req.timeStamp = timestamp
        req.packageValue = packageValue
        req.sign = paySign

        // The request is sent before the install and checkArgs tests below, so their failure paths
        // run after the send attempt, not instead of it.
        mMsgApi.sendReq(req)

        mPayResultStatisticCallback = { res ->
            this.mPayResultStatisticCallback = null
        }

        // In this path the done callback only clears itself. The first result delivered through it
        // is discarded, and any later one finds no callback.
        mPayDoneCallback = { res, ok ->
            this.mPayDoneCallback = null
        }

        // Failure is reported twice: through the done callback via onPayFailed, then directly to
        // PayWrapper. The toast depends on a separate install check made with WechatLogin's API.
        if (!mMsgApi.isWXAppInstalled) {
            onPayFailed(666667,
                PayErrorCode.DEPENDENCE_APP_NOT_INSTALLED,
                "微信未安装"
            )
            PayWrapper.onPayResult(false)

            if (!WechatLogin.sWXapi.isWXAppInstalled) {
                var toast =
                    Toast.makeText(Cocos2dxHelper.getActivity(), "请先登录微信客户端~", Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
        } else if (!req.checkArgs()) {
            onPayFailed(666668,
                PayErrorCode.INVALID_PARAMS,
                "无效的支付参数"
            )
            PayWrapper.onPayResult(false)

            var toast =
                Toast.makeText(Cocos2dxHelper.getActivity(), "无效的支付参数", Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
    }

    /**
     * An errCode equal to ERR_OK uploads and reports success; every other code reports failure. In
     * debug builds a failure also shows a dialog. mPayDoneCallback is not used here.
     */
    fun onResp(errCode: Int, data: String) {
        // 如果支付成功
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            PayWrapper.uploadPayResult(true)
            PayWrapper.onPayResult(true)
        } else {
            PayWrapper.uploadPayResult(false)
            PayWrapper.onPayResult(false)

            if (ServiceUtils.isApkInDebug(Cocos2dxHelper.getActivity())) {
                var dlg = AlertDialog.Builder(Cocos2dxHelper.getActivity())
                dlg.setTitle("提示")
                dlg.setMessage("支付失败")
                dlg.show()
            }
        }
    }

    /**
     * Builds the same result shape as onPayFailed, with code set to the PAY_SUCCESS ordinal and
     * the callback told ok = true.
     */
    fun onPaySuccess(responseCode: Int, data: String) {
        var res = JSONObject()
        res.put("code", PayErrorCode.PAY_SUCCESS.ordinal)
        var detail = JSONObject()
        detail.put("responseCode", responseCode)
        res.put("data", detail)
        res.put("message", "调起微信支付成功")
        this.mPayDoneCallback?.invoke(res, true)
    }

    /**
     * For example, (666668, INVALID_PARAMS, msg) gives {"code": INVALID_PARAMS.ordinal, "data":
     * {"responseCode": 666668}, "message": msg}. When no callback is pending, the result is
     * dropped.
     */
    fun onPayFailed(responseCode: Int, errCode: PayErrorCode, errMsg: String) {
        var res = JSONObject()
        res.put("code", errCode.ordinal)
        var data = JSONObject()
        data.put("responseCode", responseCode)
        res.put("data", data)
        res.put("message", errMsg)
        this.mPayDoneCallback?.invoke(res, false)
    }

    /**
     * Coming back to the foreground resolves any pending request as PAY_RESULT_UNKNOWN. Because
     * the callback clears itself, only the first such result is delivered. Exceptions thrown by
     * the callback are caught and logged.
     */
    fun onResume() {
        try {
            onPayFailed(666669,
                PayErrorCode.PAY_RESULT_UNKNOWN,
                "微信充值后台切回，实际充值结果未知"
            )
        } catch (e: Exception) {
            Log.e(TAG, "原生充值回调失败", e)
        }
    }

    /**
     * Calls init before registering the actions, so mAppId and mMsgApi are set before any
     * requestPay can arrive.
     */
    fun registerActions() {
        init()

        BridgeAPI.registerAction("paywrapper:requestPay") { data, callback ->
            val sku = data.getString("sku") ?: ""

            val price = data.getDoubleValue("price")

            val quantity = data.getIntValue("count")

            val currency = data.getString("currency") ?: ""

            // title is a var because the block below replaces a null title with sku. It is only
            // used in the log line.
            var title: String? = data.getString("title")

            val payWay = data.getString("payWay")

            val partnerId = data.getString("partnerId") ?: ""
            val prepayId = data.getString("prepayId") ?: ""
            val packageValue = data.getString("packageValue") ?: ""
            val nonceStr = data.getString("nonceStr") ?: ""
            val timestamp = data.getString("timestamp") ?: ""
            val paySign = data.getString("paySign") ?: ""

            // Runs synchronously on the calling thread
            Thread(Runnable {
                if (title == null) {
                    title = sku
                }
                Log.d(TAG, "requestPay sku=$sku price=$price count=$quantity currency=$currency title=$title payWay=$payWay")
            }).run()

            val req = PayReq()

            req.appId = mAppId
            req.partnerId = partnerId
            req.prepayId = prepayId
            req.nonceStr = nonceStr
            req.timeStamp = timestamp
            req.packageValue = packageValue
            req.sign = paySign

            mMsgApi.sendReq(req)

            mPayResultStatisticCallback = { res ->
                this.mPayResultStatisticCallback = null
            }

            // The first onPayFailed, onPaySuccess or onResume result after this request reaches
            // its bridge callback, which then clears itself.
            mPayDoneCallback = { res, _ ->
                this.mPayDoneCallback = null
                callback(res)
            }

            // Unlike pay, these branches do not call PayWrapper.onPayResult. The failure reaches
            // the caller only through the bridge callback set above.
            if (!mMsgApi.isWXAppInstalled) {
                onPayFailed(666667,
                    PayErrorCode.DEPENDENCE_APP_NOT_INSTALLED,
                    "微信未安装"
                )

                if (!WechatLogin.sWXapi.isWXAppInstalled) {
                    var toast =
                        Toast.makeText(Cocos2dxHelper.getActivity(), "请先登录微信客户端~", Toast.LENGTH_SHORT)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                }
            } else if (!req.checkArgs()) {
                onPayFailed(666668,
                    PayErrorCode.INVALID_PARAMS,
                    "无效的支付参数"
                )

                var toast =
                    Toast.makeText(Cocos2dxHelper.getActivity(), "无效的支付参数", Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
        }

        // These actions are registered with empty handlers. They return without doing any work or
        // invoking their callback.
        BridgeAPI.registerAction("paywrapper:consumePurchase") { _, _ ->
        }

        BridgeAPI.registerAction("paywrapper:queryItemInfo") { _, _ ->
        }
    }
}
