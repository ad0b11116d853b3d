package com.velvonex.sdk.iapi.callback;

/**
 * The answer of an SDK call: a result code and the call's result.
 */
public interface ApiCallBack<T> {

    void onFinished(int resultCode, T result);
}
