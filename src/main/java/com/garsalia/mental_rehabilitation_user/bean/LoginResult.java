/*
 * Two-string holder for the login reply. Since result can hold either a user id or the error
 * marker, callers tell the two cases apart by its value.
 */
package com.garsalia.mental_rehabilitation_user.bean;

/**
 * 登录返回：result 为用户ID（或 phoneOrPasswdError），appLoginToken 为登录令牌
 */
public class LoginResult {

    private String result;
    private String appLoginToken;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getAppLoginToken() {
        return appLoginToken;
    }

    public void setAppLoginToken(String appLoginToken) {
        this.appLoginToken = appLoginToken;
    }
}
