// Stand-in for the Hyphenate (Easemob) IM SDK's com.hyphenate.EMCallBack.
package com.hyphenate;

/**
 * Result of an IM operation that has no value (login, logout).
 */
public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
