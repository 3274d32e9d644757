/*
 * Tests the web screen. Each FunctionUtil entry point opens a WebActivity on its page with the
 * right query string. The page's JS interface can open a chat or a payment screen. The back button
 * steps back through the web history and closes the screen once no page is left to go back to.
 */
package com.garsalia.mental_rehabilitation_user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.garsalia.mental_rehabilitation_user.JobTestBase;
import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.util.FunctionUtil;
import com.garsalia.mental_rehabilitation_user.util.JsFuncData;
import com.garsalia.mental_rehabilitation_user.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.function.Consumer;

/** Web pages load their URL with its parameters, run the page's JS calls and go back. */
public class WebActivityTest extends JobTestBase {
    /**
     * Every expected URL is this base plus the page path and its query.
     */
    private static final String WAP = "http://api-host.example/SpiritRecovery/app/wap/";

    @Test
    public void eachKindOfPageLoadsItsUrlWithItsParameters() {
        WebActivity from = doctorList();
        // Each helper is called from the same activity, and the next WebActivity it starts is
        // checked.
        assertLoads(from, a -> FunctionUtil.goDoctorList(a, "101"), "patient/treatment/doctorList.jsp?patientId=101");
        assertLoads(from, a -> FunctionUtil.goAgreement(a), "public/imageText/imageText.jsp?imageTextType=1");
        // The comma between cart ids is URL-encoded as %2C.
        assertLoads(from, a -> FunctionUtil.goApplyOrder(a, "5001,5002", "101"),
                "patient/shop/applyOrder.jsp?patientId=101&shoppingCartIds=5001%2C5002");
        assertLoads(from, a -> FunctionUtil.goDoctorEvaluate(a, "101", "202", "304"),
                "doctor/evaluate/doctorEvaluate.jsp?patientId=101&doctorId=202&treatmentAppointmentId=304");
        assertLoads(from, a -> FunctionUtil.goCommodity(a, "101", "601"), "patient/shop/commodity.jsp?patientId=101&commodityId=601");
        assertLoads(from, a -> FunctionUtil.goCommodityList(a, "101", "11"),
                "patient/shop/commodityList.jsp?patientId=101&commodityTypeId=11");
    }

    @Test
    public void pageCallsOpenChatAndPayAndBackGoesBackAPage() {
        WebActivity web = doctorList();
        // The object the activity registered under "android", called here as page script would
        // call it.
        JsFuncData js = (JsFuncData) shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("android");

        js.goTalk("201");
        // goTalk opens a chat whose userId is the id given.
        assertEquals("201", follow(ChatActivity.class).getIntent().getStringExtra("userId"));

        for (String mode : new String[]{"AliPay", "WeChatPay"}) {
            // Both pay modes start the same pay activity for a result, passing the mode, type and
            // object id through unchanged.
            js.goPay("{\"payMode\":\"" + mode + "\",\"payType\":\"consultOrder\",\"objectId\":\"502\"}");
            Intent pay = shadowOf(web).getNextStartedActivityForResult().intent;
            assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
            assertEquals(mode, pay.getStringExtra(WXPayEntryActivity.Tag_PayMode));
            assertEquals("consultOrder", pay.getStringExtra(WXPayEntryActivity.Tag_PayType));
            assertEquals("502", pay.getStringExtra(WXPayEntryActivity.Tag_ObjectId));
        }

        ShadowWebView webView = shadowOf((WebView) web.findViewById(R.id.webView));
        // Two history entries: the list page and then a doctor page on top of it.
        webView.pushEntryToHistory(WAP + "patient/treatment/doctorList.jsp");
        webView.pushEntryToHistory(WAP + "doctor/doctorInfo.jsp");
        click(web, R.id.toolbar_back);
        // The first back goes to the previous page, and the screen stays open.
        assertEquals(WAP + "patient/treatment/doctorList.jsp", ((WebView) web.findViewById(R.id.webView)).getUrl());
        assertFalse(web.isFinishing());
        click(web, R.id.toolbar_back);
        // With no earlier page left, back closes the screen.
        assertTrue(web.isFinishing());
    }

    private WebActivity doctorList() {
        return start(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra(WebActivity.TAG_URL, WAP + "patient/treatment/doctorList.jsp"));
    }

    /**
     * Runs the opener, then compares the URL last loaded by the WebActivity it started.
     */
    private void assertLoads(Activity from, Consumer<Activity> open, String url) {
        open.accept(from);
        assertEquals(WAP + url, url(follow(WebActivity.class)));
    }

    private static String url(WebActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }
}
