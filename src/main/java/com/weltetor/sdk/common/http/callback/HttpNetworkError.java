/*
 * An immutable failure: BaseApi fills it with the HTTP status and error body, or with -1 and the
 * exception text when no answer came.
 */
package com.weltetor.sdk.common.http.callback;

/**
 * 网络请求错误
 */
public class HttpNetworkError {

    private final int errorCode;
    private final String errorMessage;

    public HttpNetworkError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "HttpNetworkError{code=" + errorCode + ", message=" + errorMessage + "}";
    }
}
