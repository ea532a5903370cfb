package com.zensatra.superplan.bean.model;

import java.util.Map;

/**
 * The result map of an Alipay payV2 call: resultStatus ("9000" = paid), result (JSON) and memo.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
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
