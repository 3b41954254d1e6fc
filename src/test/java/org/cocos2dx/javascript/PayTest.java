package org.cocos2dx.javascript;

import static com.dravitia.core.PayErrorCode.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.dravitia.core.PayErrorCode;
import com.dravitia.gleesdk.apiwrapper.paysdk.WechatPay;
import com.dravitia.sdk.R;
import com.dravitia.zombiewar2cn.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;

public class PayTest extends AppTestBase {
    static final String FAIL = "onPayResult\",\"{\\\"succ\\\":false}", OK = "onPayResult\",\"{\\\"succ\\\":true}";
    int m;

    String out() {
        return printed().substring(m);
    }

    void pay(String way) throws Exception {
        m = printed().length();
        app.run(("call paywrapper:requestPay {'payWay':'" + way + "','extraStr':'o=1','sku':'g1','price':6.5,'count':2,'currency':'CNY','title':'gems'}").replace('\'', '"'));
    }

    @Test
    public void wechatPay() throws Exception {
        pay("WechatPay");
        assertTrue(out().contains("TOAST 请先登录微信客户端~"));
        assertTrue(out().contains(FAIL));
    }

    @Test
    public void aliPayUnpaid() throws Exception {
        pay("AliPay");
        expect("TOAST 支付失败");
        assertTrue(out().contains(FAIL));
        assertTrue(log("AppLog").endsWith("purchase AliPay g1 g1 2 unknown CNY false 6\n"));
        assertFalse(log("GDTAction").contains("PURCHASE"));
    }

    @Test
    public void aliPayPaid() throws Exception {
        PayTask.answerWith("9000");
        try {
            pay("AliPay");
            app.run("wait 1500");
            assertFalse(out().contains("TOAST"));
            expect("TOAST 支付成功", "wait 600");
            assertTrue(out().contains(OK));
            assertTrue(log("AppLog").endsWith("purchase AliPay g1 g1 2 unknown CNY true 6\n"));
            assertTrue(log("GDTAction").contains("PURCHASE {\"payWay\":\"AliPay\",\"title\":\"gems\",\"productId\":\"g1\",\"count\":2,\"channel\":\"\",\"currency\":\"CNY\",\"price\":6}"));
        } finally {
            PayTask.answerWith("6001");
        }
    }

    @Test
    public void wxPayReply() throws Exception {
        pay("WechatPay");
        String[] text = {"支付成功", "支付已取消", "支付失败"};
        int[] code = {0, -2, -1};
        for (int i = 0; i < 3; i++) {
            m = printed().length();
            WXPayEntryActivity a = buildActivity(WXPayEntryActivity.class).create().get();
            PayResp r = new PayResp();
            r.errCode = code[i];
            a.onResp(r);
            app.settle();
            assertEquals(text[i], ((TextView) a.findViewById(R.id.pay_text_tip)).getText().toString());
            assertTrue(a.isFinishing());
            assertTrue(out().contains(i == 0 ? OK : FAIL));
            assertTrue(log("AppLog").endsWith("CNY " + (i == 0) + " 6\n"));
        }
    }

    @Test
    public void wechatPayActions() throws Exception {
        WechatPay.INSTANCE.registerActions();
        try {
            pay("WechatPay");
            assertTrue(out().contains("TOAST 请先登录微信客户端~"));
            assertFalse(out().contains(FAIL));
            app.run("pause");
            app.run("resume");
            JSONObject a = cb(1, 1), b = cb(1, 2);
            assertEquals(1, a.getIntValue("code"));
            assertEquals(666667, a.getJSONObject("data").getIntValue("responseCode"));
            assertEquals(3, b.getIntValue("code"));
            assertEquals(666669, b.getJSONObject("data").getIntValue("responseCode"));
        } finally {
            WechatPay.INSTANCE.setMPayDoneCallback(null);
        }
    }

    @Test
    public void payErrorCodes() throws Exception {
        WechatPay.INSTANCE.registerActions();
        try {
            pay("WechatPay");
            WechatPay.INSTANCE.onPaySuccess(5, "");
            for (PayErrorCode e : new PayErrorCode[]{PAY_SUCCESS, DEPENDENCE_APP_NOT_INSTALLED, INVALID_PARAMS, PAY_RESULT_UNKNOWN}) {
                WechatPay.INSTANCE.onPayFailed(5, e, "");
            }
            app.settle();
            int[] want = {1, 0, 0, 1, 2, 3};
            for (int i = 0; i < want.length; i++) {
                assertEquals(want[i], cb(1, i + 1).getIntValue("code"));
            }
        } finally {
            WechatPay.INSTANCE.setMPayDoneCallback(null);
        }
    }
}
