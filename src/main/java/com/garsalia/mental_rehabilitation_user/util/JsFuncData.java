/*
 * Receives calls from page script in a WebView and hands them to native code. Each method marked
 * @JavascriptInterface forwards its string arguments unchanged to the one registered
 * OnFuncCallListener. Set the listener before the page calls in, because calls made while it is
 * null are dropped without any notice.
 */
package com.garsalia.mental_rehabilitation_user.util;

import android.webkit.JavascriptInterface;

/**
 * Js交互数据中转类
 */

public class JsFuncData {
    /**
     * Null until setCallListener runs, and a later call replaces the previous listener.
     */
    public OnFuncCallListener mCallListener;

    public JsFuncData() {
    }

    public void setCallListener(OnFuncCallListener callListener) {
        mCallListener = callListener;
    }

    /**
     * 咨询
     *
     * @param type   咨询类型
     * @param doctor 医生信息
     */
    @JavascriptInterface
    public void goAsk(String type, String doctor) {
        if (mCallListener != null) {
            mCallListener.goAsk(type, doctor);
        }
    }

    /**
     * 聊天
     *
     * @param cId 医生ID
     */
    @JavascriptInterface
    public void goTalk(String cId) {
        if (mCallListener != null) {
            mCallListener.goTalk(cId);
        }
    }

    /**
     * 支付
     *
     * @param orderInfo 订单信息
     */
    @JavascriptInterface
    public void goPay(String orderInfo) {
        if (mCallListener != null) {
            mCallListener.goPay(orderInfo);
        }
    }

    public interface OnFuncCallListener {
        void goAsk(String type, String doctor);

        void goTalk(String cId);

        void goPay(String orderInfo);
    }
}
