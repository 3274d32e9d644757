/*
 * Shows the shop web page inside a WebView. initView configures the WebView, initData reads
 * "User_ID" and loads the shop page with it as the patientId parameter, and initEvent wires the
 * retry button. Load failures call setErrorPage, which swaps the WebView for the error layout;
 * retry swaps them back and loads again. JavaScript alert, confirm and prompt all go through one
 * two-button dialog that confirms or cancels the page's JsResult. Links starting with http or
 * https open in a separate page through FunctionUtil.goWebPage instead of replacing the shop page.
 */
package com.garsalia.mental_rehabilitation_user.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.util.FunctionUtil;
import com.garsalia.mental_rehabilitation_user.util.LogUtils;
import com.garsalia.mental_rehabilitation_user.util.SPUtils;
import com.garsalia.mental_rehabilitation_user.util.WebViewGoBackSupport;

import java.lang.reflect.Method;

import moe.div.mobase.fragment.MoBaseFragment;

public class TabShopFragment extends MoBaseFragment {

    private WebView webView;
    private RelativeLayout progress_ll;
    private ConstraintLayout error_cl;
    private TextView no_data_button_tv;
    private String mUserID;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflaterView = inflater.inflate(R.layout.fragment_tab_shop, container, false);
        webView = inflaterView.findViewById(R.id.webView);
        progress_ll = inflaterView.findViewById(R.id.progress_ll);
        error_cl = inflaterView.findViewById(R.id.error_cl);
        no_data_button_tv = inflaterView.findViewById(R.id.no_data_button_tv);
        // Settings and clients are installed before initData calls loadUrl, so the first load
        // already uses them.
        initWevView();
        return inflaterView;
    }
    private void initWevView() {
        //设置编码
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        // TEXT_AUTOSIZING exists only from API 19, so older devices fall back to NORMAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // API 19 可以使用此方法
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);// 设置可以支持缩放
        webView.getSettings().setBuiltInZoomControls(true);// 显示放大缩小controler按钮
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setAllowFileAccess(true);//允许访问文件
        webView.getSettings().setDomStorageEnabled(true);//开启本地DOM存储
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // 设置此属性，可任意比例缩放。大视图模式
        webView.getSettings().setUseWideViewPort(true);
        // 和setUseWideViewPort(true)一起解决网页自适应问题
        webView.getSettings().setLoadWithOverviewMode(true);//缩放至屏幕的大小

        //设置返回上一页事件
        new WebViewGoBackSupport(webView, this::back, true);

        // Returning true from each JS dialog callback tells the WebView that the app handles the
        // dialog; the page stays blocked until showMessageDialog calls confirm or cancel on the
        // result.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                //消息的弹出框
                Log.i("mo--","弹出框: "+message);
                showMessageDialog(message,result);
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Log.i("mo--","弹出框: "+message);
                showMessageDialog(message,result);
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                Log.i("mo--","弹出框: "+message);
                // JsPromptResult extends JsResult, so prompts reuse the same confirm/cancel
                // dialog.
                showMessageDialog(message,result);
                return true;
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // MIXED_CONTENT_ALWAYS_ALLOW lets a page loaded over https pull in http subresources.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        } else {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        //自己设置调试模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // setWebContentsDebuggingEnabled is static, so it is looked up by reflection and
                // invoked with a null receiver. Any exception is swallowed, which leaves debugging
                // at its default.
                Method m = Class.forName("android.webkit.WebView")
                        .getMethod("setWebContentsDebuggingEnabled", Boolean.TYPE);
                if (m != null) {
                    m.setAccessible(true);
                    m.invoke(null, true);
                }
            } catch (Exception e) {
            }
        }
        //进行连接配置
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                int statusCode = errorResponse.getStatusCode();
                Log.i("mo--", "onReceivedHttpError statusCode=" + statusCode);
                Log.i("mo--", "request url=" + request.getUrl());
                Log.i("mo--", "request Method=" + request.getMethod());
                Log.i("mo--", "request Headers=" + request.getRequestHeaders());
                // Only status 404 or 500 switches to the error layout, and other codes leave the
                // page visible. Unlike onReceivedError there is no main-frame check, so such a
                // status on any resource request of the page also triggers the switch.
                if (404 == statusCode || 500 == statusCode) {
                    setErrorPage();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.i("mo--", "onReceivedError statusCode=");
                Log.i("mo--", "request url=" + request.getUrl());
                // Network-level failures on subresources such as images are only logged; only a
                // failure of the main document shows the error layout.
                if(request.isForMainFrame()){//判断错误是否由主页面发送
                    setErrorPage();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("mo--", "shouldOverrideUrlLoading加载链接=" + url);
                // Returning true stops the WebView from navigating and hands http or https links
                // to a separate web page; other schemes return false and the WebView handles them
                // itself. The initial loadUrl call does not pass through this method.
                if (url.startsWith("http://") || url.startsWith("https://")) {//处理http和https开头的url
                    LogUtils.i("加载页面："+url);
                    FunctionUtil.goWebPage(getActivity(),url);
                    return true;
                } else
                    return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //页面加载完成
                Log.i("mo--", "页面加载完成 = " + url);
                // Clears both the dialog progress and the in-layout progress bar once any page
                // finishes, including after a retry.
                hideProgressDialog();
                progress_ll.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //页面开始加载
                Log.i("mo--", "页面开始加载=" + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView webView,
                                           SslErrorHandler sslErrorHandler, SslError sslError) {
                // Every certificate error cancels the request, so pages with SSL problems do not
                // load here.
                sslErrorHandler.cancel();
            }
        });
    }

    @Override
    protected void initData() {
        // The user id is kept in mUserID so that retries from the error layout load the same URL.
        mUserID = SPUtils.getInstance().getString("User_ID");
        loadUrl();
    }

    private void loadUrl() {
        // The user id is concatenated into the query as-is.
        String url = "http://shop.example/app/wap/patient/shop/shop.jsp?patientId=" + mUserID;
        webView.loadUrl(url);
    }

    @Override
    protected void initEvent() {
        // Restores the WebView and progress bar and hides the error layout before reloading;
        // onPageFinished hides the progress bar again, or setErrorPage reverts these changes.
        no_data_button_tv.setOnClickListener((v)->{
            webView.setVisibility(View.VISIBLE);
            progress_ll.setVisibility(View.VISIBLE);
            error_cl.setVisibility(View.GONE);
            loadUrl();
        });
    }

    /**
     * Hides both the WebView and the progress bar so that only the error layout with its retry
     * button is visible.
     */
    private void setErrorPage(){
        //网页加载错误
        Log.i("mo--", "setErrorPage");
        webView.setVisibility(View.GONE);
        progress_ll.setVisibility(View.GONE);
        error_cl.setVisibility(View.VISIBLE);
    }

    /**
     * One button of the two-button dialog calls result.confirm() and the other calls
     * result.cancel(), so the page's alert, confirm or prompt call returns only after the user
     * picks one.
     */
    private void showMessageDialog(String message, JsResult result) {
        showTwiceConfirmDialog("提示",message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        },new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        });
    }

    private void back(){

    }


}
