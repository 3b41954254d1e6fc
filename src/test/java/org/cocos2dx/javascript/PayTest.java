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
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class PayTest extends AppTestBase {
    /**
     * onPayResult's JSON argument is printed inside a quoted string, so its quotes show up
     * backslash-escaped; these fragments match that escaped form.
     */
    static final String FAIL = "onPayResult\",\"{\\\"succ\\\":false}", OK = "onPayResult\",\"{\\\"succ\\\":true}";
    /**
     * Length of printed() before the current step; out() returns only the text printed after it.
     */
    int mark;

    String out() {
        return printed().substring(mark);
    }

    void pay(String way) throws Exception {
        mark = printed().length();
        // Single quotes are turned into double quotes to form the JSON. The 6.5 price shows up as
        // 6 in the purchase events checked below.
        app.run(("call paywrapper:requestPay {'payWay':'" + way + "','extraStr':'o=1','sku':'g1','price':6.5,'count':2,'currency':'CNY','title':'gems'}").replace('\'', '"'));
    }

    @Test
    public void wechatPay() throws Exception {
        pay("WechatPay");
        // With no WeChat client logged in, the payment stops at once with a toast asking the user
        // to log in to WeChat first, followed by a failed onPayResult.
        assertTrue(out().contains("TOAST 请先登录微信客户端~"));
        assertTrue(out().contains(FAIL));
    }

    @Test
    public void aliPayUnpaid() throws Exception {
        pay("AliPay");
        expect("TOAST 支付失败");
        assertTrue(out().contains(FAIL));
        // The failed purchase is still logged to AppLog with false, count 2 and amount 6;
        // GDTAction gets no PURCHASE event for it.
        assertTrue(log("AppLog").endsWith("purchase AliPay g1 g1 2 unknown CNY false 6\n"));
        assertFalse(log("GDTAction").contains("PURCHASE"));
    }

    @Test
    public void aliPayPaid() throws Exception {
        PayTask.answerWith("9000");
        try {
            pay("AliPay");
            // Success is not shown at once: after 1500 ms there is still no toast. The success
            // toast is looked for only with a further "wait 600".
            app.run("wait 1500");
            assertFalse(out().contains("TOAST"));
            expect("TOAST 支付成功", "wait 600");
            assertTrue(out().contains(OK));
            assertTrue(log("AppLog").endsWith("purchase AliPay g1 g1 2 unknown CNY true 6\n"));
            // Only a paid order sends the GDT PURCHASE event. Its channel is empty and its price
            // is 6.
            assertTrue(log("GDTAction").contains("PURCHASE {\"payWay\":\"AliPay\",\"title\":\"gems\",\"productId\":\"g1\",\"count\":2,\"channel\":\"\",\"currency\":\"CNY\",\"price\":6}"));
        } finally {
            PayTask.answerWith("6001");
        }
    }

    @Test
    public void wxPayReply() throws Exception {
        pay("WechatPay");
        String[] text = {"支付成功", "支付已取消", "支付失败"};
        // Reply codes pair by index with the texts above: OK gives success, user cancel gives
        // cancelled, common error gives failed.
        int[] code = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_COMM};
        for (int i = 0; i < 3; i++) {
            mark = printed().length();
            // A new activity is built for each reply because every reply finishes the activity it
            // reaches.
            WXPayEntryActivity a = buildActivity(WXPayEntryActivity.class).create().get();
            PayResp r = new PayResp();
            r.errCode = code[i];
            a.onResp(r);
            app.settle();
            assertEquals(text[i], ((TextView) a.findViewById(R.id.pay_text_tip)).getText().toString());
            assertTrue(a.isFinishing());
            assertTrue(out().contains(i == 0 ? OK : FAIL));
            // Only i == 0 logs a successful purchase, so each log line ends "CNY true 6" or "CNY
            // false 6".
            assertTrue(log("AppLog").endsWith("CNY " + (i == 0) + " 6\n"));
        }
    }

    @Test
    public void wechatPayActions() throws Exception {
        // With actions registered, the not-logged-in path still shows its toast but prints no
        // failed onPayResult. The answer comes after pause and resume instead.
        WechatPay.INSTANCE.registerActions();
        try {
            pay("WechatPay");
            assertTrue(out().contains("TOAST 请先登录微信客户端~"));
            assertFalse(out().contains(FAIL));
            app.run("pause");
            app.run("resume");
            JSONObject a = answer(1, 1);
            assertEquals(1, a.getIntValue("code"));
            assertEquals(666667, a.getJSONObject("data").getIntValue("responseCode"));
            // Splitting on "onCallback(1," gives 2 pieces only when it appears exactly once, so
            // callback 1 was answered a single time.
            assertEquals("answered once", 2, printed().split("onCallback\\(1,").length);
        } finally {
            WechatPay.INSTANCE.setMPayDoneCallback(null);
        }
    }

    @Test
    public void payErrorCodes() throws Exception {
        List<JSONObject> got = new ArrayList<>();
        PayErrorCode[] codes = {PAY_SUCCESS, DEPENDENCE_APP_NOT_INSTALLED, INVALID_PARAMS, PAY_RESULT_UNKNOWN};
        WechatPay.INSTANCE.setMPayDoneCallback((res, ok) -> {
            got.add(res);
            return Unit.INSTANCE;
        });
        try {
            // Six steps, codes.length + 2: i = 0 reports success, i = 1 to 4 report failure with
            // codes[i - 1], and i = 5 pauses and resumes the app.
            for (int i = 0; i <= codes.length + 1; i++) {
                if (i == 0) {
                    WechatPay.INSTANCE.onPaySuccess(5, "");
                } else if (i <= codes.length) {
                    WechatPay.INSTANCE.onPayFailed(5, codes[i - 1], "");
                } else {
                    app.run("pause");
                    app.run("resume");
                }
            }
            // Results in order: onPaySuccess and PAY_SUCCESS both give 0, not installed gives 1,
            // invalid params gives 2, result unknown gives 3, and the resume result also gives 3.
            int[] want = {0, 0, 1, 2, 3, 3};
            for (int i = 0; i < want.length; i++) {
                assertEquals(want[i], got.get(i).getIntValue("code"));
            }
            assertEquals(666669, got.get(5).getJSONObject("data").getIntValue("responseCode"));
        } finally {
            WechatPay.INSTANCE.setMPayDoneCallback(null);
        }
    }
}
