/*
 * Starts WXPayEntryActivity for consult order 501 in each pay mode and checks how it ends. An
 * unpaid order shows the failure view with its text, then closes as cancelled after 2 s. A
 * shadowed Alipay answer of 9000 shows the completion view and returns Tag_PayOKResult with
 * ObjectId 501. Leaving before the 2 s start delay must mean no Alipay payment is started.
 */
package com.garsalia.mental_rehabilitation_user.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.garsalia.mental_rehabilitation_user.JobTestBase;
import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.activity.ChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

/** The pay screen orders a consult order from the server and ends as billing answers. */
public class WXPayEntryActivityTest extends JobTestBase {

    @Test
    public void unpaidOrdersShowTheirFailureAndClose() {
        // WeChat: the server answers that it cannot order; Alipay: billing answers unpaid.
        for (String[] mode : new String[][]{{"WeChatPay", "返回错误"}, {"AliPay", "支付失败"}}) {
            WXPayEntryActivity pay = pay(mode[0]);
            waitFor(() -> pay.findViewById(R.id.pay_defeated).getVisibility() == View.VISIBLE);
            assertEquals(mode[1], ((TextView) pay.findViewById(R.id.handle_process_tv)).getText().toString());
            // The 2 s wait lets the screen close itself after showing the failure.
            advance(2000);
            assertTrue(pay.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        }
    }

    /** Tests only: billing that answers paid, in place of the stand-in's unpaid answer. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        /**
         * payV2 answers with status 9000 and an empty JSON result, so the activity treats the
         * order as paid.
         */
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showLoading) {
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "9000");
            result.put("result", "{}");
            return result;
        }
    }

    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk.app")
    public void paidOrderReturnsItsIdToTheChat() {
        // With instrumentedPackages set, Robolectric instruments com.alipay.sdk.app so that
        // PaidPayTask can replace payV2; without it, the shadow would not be applied.
        WXPayEntryActivity pay = pay("AliPay");
        waitFor(() -> pay.findViewById(R.id.handle_complete_ll).getVisibility() == View.VISIBLE);
        advance(2000);
        assertTrue(pay.isFinishing());
        // The result code is ChatActivity's paid code, not RESULT_OK.
        assertEquals(ChatActivity.Tag_PayOKResult, shadowOf(pay).getResultCode());
        assertEquals("501", shadowOf(pay).getResultIntent().getStringExtra("ObjectId"));
    }

    @Test
    public void leavingBeforeThePayStartsOrdersNothing() {
        // setup runs create, start and resume, so the screen is showing with its start delay
        // pending.
        ActivityController<WXPayEntryActivity> controller = Robolectric.buildActivity(WXPayEntryActivity.class, intent("AliPay")).setup();
        controller.get().findViewById(R.id.toolbar_back).performClick();
        // The lifecycle reaches destroy before the 2 s delay runs out.
        controller.pause().stop().destroy();
        advance(2000);
        // The absence of the "开始支付宝支付" log under the tag mo-- is the sign that the Alipay step
        // never began.
        assertTrue(ShadowLog.getLogsForTag("mo--").stream().noneMatch(l -> l.msg.equals("开始支付宝支付")));
    }

    /** The pay screen as FunctionUtil opens it for consult order 501, past its 2 s start delay. */
    private WXPayEntryActivity pay(String mode) {
        WXPayEntryActivity pay = start(WXPayEntryActivity.class, intent(mode));
        advance(2000);
        return pay;
    }

    /**
     * The pay type, order id and pay mode are the extras the screen reads.
     */
    private static Intent intent(String mode) {
        return new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
                .putExtra(WXPayEntryActivity.Tag_PayType, "consultOrder")
                .putExtra(WXPayEntryActivity.Tag_ObjectId, "501")
                .putExtra(WXPayEntryActivity.Tag_PayMode, mode);
    }
}
