// Billing stand-in for Alipay's com.alipay.sdk.app.PayTask (not the Alipay SDK): no payment is
// made; every order answers unpaid. Only tests may switch it to paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * payV2 answers resultStatus "6001" (the user left the payment) with result and memo, unless a
 * test has called setPaidForTests(true): then "9000" and a result that names the order.
 */
public class PayTask {

    /** Tests only: whether payV2 answers paid. Nothing in the app sets it. */
    private static volatile boolean paid;

    /** Tests only: makes payV2 answer paid (true) or unpaid (false). */
    public static void setPaidForTests(boolean value) {
        paid = value;
    }

    public PayTask(Activity activity) {
        // shows nothing: no payment screen is opened
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (!paid) {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户中途取消");
            return result;
        }
        result.put("resultStatus", "9000");
        result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\""
                + field("app_id", orderInfo) + field("out_trade_no", orderInfo)
                + field("total_amount", orderInfo) + "}}");
        result.put("memo", "");
        return result;
    }

    /** ,"name":"value" for a value the order string holds, else "". */
    private static String field(String name, String orderInfo) {
        String text = orderInfo == null ? "" : orderInfo;
        try {
            text = URLDecoder.decode(text, "UTF-8");
        } catch (Exception ignored) {
            // not URL-encoded: read it as it is
        }
        Matcher m = Pattern.compile(name + "\"?\\s*[=:]\\s*\"?([^\"&,}]+)").matcher(text);
        return m.find() ? ",\"" + name + "\":\"" + m.group(1) + "\"" : "";
    }
}
