/*
 * Response envelope with three string fields and no logic. resultData stays a raw string, so
 * callers parse it a second time into the concrete type they expect.
 */
package com.garsalia.mental_rehabilitation_user.bean;

/**
 * 接口返回的通用结构：resultCode 为 "0" 时成功，resultData 为具体数据
 */
public class HttpResult {

    private String resultCode;
    private String resultMsg;
    private String resultData;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public String getResultData() {
        return resultData;
    }

    public void setResultData(String resultData) {
        this.resultData = resultData;
    }
}
