/*
 * Routes a web page's history.back calls into the native WebView history. After each page load,
 * injected script replaces window.history.back with a jump to a marker URL. The URL-loading hook
 * intercepts that marker, reads the step count, and either moves through WebView history or runs
 * the fallback runnable. The three-argument constructor can install a WebViewClient that wires
 * both hooks; otherwise the caller's own client must call onPageFinished and
 * shouldOverrideUrlLoading.
 */
package com.garsalia.mental_rehabilitation_user.util;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * webview返回方法的不执行历史记录的配置
 */
public class WebViewGoBackSupport {

    private Runnable whenCannotGoBackRunnable;//当不能返回时执行的任务
    private WebView webview;
    private final static String CONSTANTS_GO_BACK = "CONSTANTS_GO_BACK#";//返回操作的标志


    /**
     * @param whenClick 当WebViewGoBackSupport无法返回网页的时候会调用
     */
    public WebViewGoBackSupport(WebView webView, Runnable whenClick) {
        this.webview = webView;
        this.whenCannotGoBackRunnable = whenClick;
        // JavaScript must be on, or the script injected in onPageFinished never runs and the
        // marker URL is never produced.
        this.webview.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * @param isSetClient 是否设置自定义WebViewClient，当你已经特定义则无需设置为true
     * @param whenClick   同上
     */
    public WebViewGoBackSupport(final WebView webView, Runnable whenClick, boolean isSetClient) {
        this(webView, whenClick);

        if (isSetClient) {
//            加入重写webviewClient才能使用其下方法
            webView.setWebViewClient(new WebViewClient() {

                /**
                 * 页面加载完成
                 */
                @Override
                public void onPageFinished(WebView view, String url) {
                    //页面加载完毕后执行注入本地js的函数
                    WebViewGoBackSupport.this.onPageFinished(url);
                    super.onPageFinished(view, url);
                }

                /**
                 * 页面的跳转
                 * @return 如果url被拦截并处理了则返回true
                 */
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.i("mo--","加载网页："+url);
                    // A true result means the marker URL was consumed, so it is never handed to
                    // the default loading and never shown as a page.
                    if (WebViewGoBackSupport.this.shouldOverrideUrlLoading(url)) {
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
        }

    }

    /**
     * 页面加载完成调用
     */
    public void onPageFinished(String url) {
        //注入js函数监听

        webview.loadUrl("javascript:" + "(function(){" +
                "window.history.back = function(index){" +
                "window.location.href='" + CONSTANTS_GO_BACK + "'+index;" +
                "}" +
                "})()");
    }

    /**
     * 页面跳转监听
     */
    public boolean shouldOverrideUrlLoading(String url) {
        // Example: history.back(-2) in the page sets the location to the marker plus "#-2", so the
        // split gives "-2" and index becomes -2. A bare history.back() appends "undefined",
        // parseInt throws, and index stays -1.
        if (!TextUtils.isEmpty(url) && url.contains(CONSTANTS_GO_BACK)) {//如果是返回的操作
            int index = -1;//默认为-1
            try {
                index = Integer.parseInt(url.split("#")[1]);//拿到跳转的页数
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the WebView history can't move that many steps, the fallback runnable runs
            // instead, for example to close the screen.
            if (webview.canGoBackOrForward(index)) {//如果可以跳转
                webview.goBackOrForward(index);//执行跳转
            } else {//如果不能跳转
                if (whenCannotGoBackRunnable != null) {
                    whenCannotGoBackRunnable.run();//执行不可跳转的回调
                }
            }
            // The marker is reported as handled even when only the fallback ran or there was no
            // fallback.
            return true;
        }
        return false;
    }
}
