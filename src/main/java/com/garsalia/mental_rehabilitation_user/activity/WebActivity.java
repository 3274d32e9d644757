/*
 * Hosts a WebView that loads the TAG_URL address with selected Intent extras appended as query
 * parameters, and exposes a JsFuncData object under the name "android" so page script can call
 * into the app. Script calls arrive in goAsk, goTalk and goPay, which move to the UI thread before
 * opening the quick-question screen, the chat screen or a payment. A consultation started from
 * goAsk comes back through onActivityResult, which opens chat with the returned doctor and
 * appointment ids. Back navigation walks the WebView history first and closes the screen only when
 * the history is empty.
 */
package com.garsalia.mental_rehabilitation_user.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.util.FunctionUtil;
import com.garsalia.mental_rehabilitation_user.util.JsFuncData;
import com.garsalia.mental_rehabilitation_user.util.LogUtils;
import com.garsalia.mental_rehabilitation_user.util.WebViewGoBackSupport;

import moe.div.mobase.activity.MoBaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页页面：TAG_URL加上各个参数，页面通过JS接口"android"调用咨询、聊天和支付
 */
public class WebActivity extends MoBaseActivity implements JsFuncData.OnFuncCallListener {

    public static final String TAG_URL = "TAG_URL";
    public static final String JS_INTERFACE_NAME = "android";
    /**
     * Links the quick-question result in onActivityResult to the request made in goAsk.
     */
    private static final int REQUEST_CODE_ASK = 0x0aa1;
    // Intent参数和对应的网页参数
    private static final String[][] URL_PARAMS = {
            {"TAG_PatientID", "patientId"},
            {"TAG_ShoppingCartIds", "shoppingCartIds"},
            {"TAG_DoctorId", "doctorId"},
            {"TAG_TreatmentAppointmentId", "treatmentAppointmentId"},
            {"TAG_CommodityId", "commodityId"},
            {"TAG_CommodityTypeId", "commodityTypeId"},
    };

    private Toolbar toolbar;
    private ImageView toolbar_back;
    private TextView toolbar_title;
    private WebView webView;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_web);

        toolbar = findViewById(R.id.toolbar);
        toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_title = findViewById(R.id.toolbar_title);
        webView = findViewById(R.id.webView);
    }

    @Override
    protected void initData() {
        setSupportActionBar(toolbar);

        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // Lets page scripts use localStorage and sessionStorage.
        webView.getSettings().setDomStorageEnabled(true);
        // 页面的history.back在没有历史时关闭页面
        new WebViewGoBackSupport(webView, this::finish, true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                toolbar_title.setText(title);
            }
        });
        JsFuncData jsFuncData = new JsFuncData();
        jsFuncData.setCallListener(this);
        // The bridge is registered before loadUrl, so it is already available to the first page's
        // scripts.
        webView.addJavascriptInterface(jsFuncData, JS_INTERFACE_NAME);

        String url = buildUrl(getIntent());
        LogUtils.i("加载网页：" + url);
        webView.loadUrl(url);
    }

    /**
     * TAG_URL加上Intent里带的参数
     */
    private String buildUrl(Intent intent) {
        // Example: an Intent with TAG_DoctorId "12" and TAG_PatientID "7" gets
        // patientId=7&doctorId=12 appended, in URL_PARAMS order, with each value encoded by
        // appendQueryParameter.
        Uri.Builder builder = Uri.parse(intent.getStringExtra(TAG_URL)).buildUpon();
        for (String[] param : URL_PARAMS) {
            String value = intent.getStringExtra(param[0]);
            if (value != null) {
                builder.appendQueryParameter(param[1], value);
            }
        }
        return builder.build().toString();
    }

    @Override
    protected void initEvent() {
        toolbar_back.setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 向医生咨询：打开快速提问，提交后进入聊天
     */
    @Override
    public void goAsk(String type, String doctor) {
        LogUtils.i("咨询类型：" + type + " 医生：" + doctor);
        // WebView calls JavaScript interface methods on a background thread, so starting
        // activities and showing toasts are posted to the UI thread.
        runOnUiThread(() -> {
            try {
                // doctor is a JSON object string. A missing doctorId or treatmentAppointmentId
                // becomes an empty string through optString, and malformed JSON shows the error
                // toast instead.
                JSONObject doctorJson = new JSONObject(doctor);
                startActivityForResult(new Intent(this, QuickQuestionsActivity.class)
                        .putExtra(QuickQuestionsActivity.TAG_DoctorId, doctorJson.optString("doctorId"))
                        .putExtra(QuickQuestionsActivity.TAG_TreatmentAppointmentId,
                                doctorJson.optString("treatmentAppointmentId")), REQUEST_CODE_ASK);
            } catch (JSONException e) {
                e.printStackTrace();
                showMoErrorToast("医生信息有误");
            }
        });
    }

    /**
     * 与医生聊天
     */
    @Override
    public void goTalk(String cId) {
        runOnUiThread(() -> FunctionUtil.goChatActivity(this, cId, null));
    }

    /**
     * 支付：orderInfo里的payMode（AliPay或WeChatPay）、payType和objectId
     */
    @Override
    public void goPay(String orderInfo) {
        runOnUiThread(() -> {
            try {
                JSONObject order = new JSONObject(orderInfo);
                String payType = order.optString("payType");
                String objectId = order.optString("objectId");
                // Any payMode other than exactly AliPay, including a missing one, goes to the
                // WeChat payment path.
                if ("AliPay".equals(order.optString("payMode"))) {
                    FunctionUtil.goAliPay(this, payType, objectId);
                } else {
                    FunctionUtil.goWXPay(this, payType, objectId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showMoErrorToast("订单信息有误");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Chat opens only on a successful return that carries data. Cancelling the quick-question
        // screen leaves the web page as it was.
        if (requestCode == REQUEST_CODE_ASK && resultCode == RESULT_OK && data != null) {
            FunctionUtil.goChatActivity(this, data.getStringExtra("doctorId"),
                    data.getStringExtra("treatmentAppointmentId"));
        }
    }
}
