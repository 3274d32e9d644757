// Billing stand-in for Alipay's com.alipay.sdk.app.PayTask (not the Alipay SDK): no payment is
// made; every order answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * payV2 answers resultStatus "6001" (the user left the payment) with result and memo.
 */
public class PayTask {

    public PayTask(Activity activity) {
        // shows nothing: no payment screen is opened
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
