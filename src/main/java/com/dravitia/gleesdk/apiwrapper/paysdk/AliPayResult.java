package com.dravitia.gleesdk.apiwrapper.paysdk;

import java.util.Map;

/**
 * The map that PayTask.payV2 answers: resultStatus ("9000" is paid) and result.
 */
public class AliPayResult {
    private String resultStatus;
    private String result;

    public AliPayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
