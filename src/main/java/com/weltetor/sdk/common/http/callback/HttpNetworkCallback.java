/*
 * The outcome of a network request: success with a body, an error, or a cancel.
 */
package com.weltetor.sdk.common.http.callback;

/**
 * 网络请求回调
 */
public interface HttpNetworkCallback {

    void onSuccess(HttpNetworkResponse response);

    void onError(HttpNetworkError error);

    void onCancel();
}
