// Stand-in for the Hyphenate (Easemob) IM SDK's com.hyphenate.EMValueCallBack.
package com.hyphenate;

/**
 * Result of an IM operation that yields a value.
 */
public interface EMValueCallBack<T> {

    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
