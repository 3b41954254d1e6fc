/*
 * Starts an Alipay payment on a worker thread from the order string in the JSON field "extraStr",
 * then posts the SDK's result map to a Handler that shows a toast and reports the outcome to
 * PayWrapper. init registers the shared instance with PayWrapper under the key "AliPay". The
 * no-argument Handler binds to the Looper of whichever thread first loads this class, so results
 * are handled on that thread.
 */
package com.dravitia.gleesdk.apiwrapper.paysdk;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;

public class AliPay implements PayInterface {


    /**
     * Eager singleton, so mHandler is created when the class is loaded.
     */
    static AliPay instance = new AliPay();
    public void init(){
        PayWrapper.INSTANCE.registerPay("AliPay", this);
    }

    public static AliPay getInstance(){
        return instance;
    }

    private static final int SDK_PAY_FLAG = 1;


    /**
     * Receives the single message that pay's worker thread sends with what set to SDK_PAY_FLAG;
     * any other message code is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map that payV2 returned, put there by pay.
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    //是否支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Only status "9000" takes this branch, and its report is delayed by 2 *
                        // 1000 = 2000 ms; both PayWrapper calls then receive true.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Cocos2dxHelper.getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
                                PayWrapper.INSTANCE.uploadPayResult(true);
                                PayWrapper.INSTANCE.onPayResult(true);
                            }
                        }, 2 * 1000);
                    }else{
                        // Any other status, including a null one, is reported as failure at once.
                        Toast.makeText(Cocos2dxHelper.getActivity(), "支付失败",Toast.LENGTH_SHORT).show();
                        PayWrapper.INSTANCE.uploadPayResult(false);
                        PayWrapper.INSTANCE.onPayResult(false);
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    public void pay(JSONObject param){
        // fastjson returns null when the key is absent, and that null is passed on to payV2.
        String orderInfo = param.getString("extraStr");
        Log.e("paywrapper","aliPay aliOrderInfo " + orderInfo);
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(Cocos2dxHelper.getActivity());
                // payV2 blocks until the payment flow ends, which is why this runs on its own
                // Thread instead of the caller's.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
