/*
 * Copies the three known entries of the map returned by Alipay's payV2 into fields. Any other key
 * is ignored, and a null map leaves all three fields null.
 */
package com.garsalia.mental_rehabilitation_user.wxapi.utils;

import java.util.Map;

/**
 * 支付宝 PayTask.payV2 返回结果的解析：resultStatus（9000 为支付成功）、result、memo
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        for (Map.Entry<String, String> entry : rawResult.entrySet()) {
            // A Map cannot hold a key twice, so each field is set at most once.
            switch (entry.getKey()) {
                case "resultStatus":
                    resultStatus = entry.getValue();
                    break;
                case "result":
                    result = entry.getValue();
                    break;
                case "memo":
                    memo = entry.getValue();
                    break;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        // Example: status 9000, an empty memo and result r give
        // resultStatus={9000};memo={};result={r}.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
