// Stand-in for Alipay's PayTask. Billing can't be had here, so every order answers unpaid
// (resultStatus "6001", cancelled by the user) unless a test sets another answer with answerWith.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String sResultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public static void answerWith(String resultStatus) {
        sResultStatus = resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", sResultStatus);
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
