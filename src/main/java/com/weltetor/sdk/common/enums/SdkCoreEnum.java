/*
 * Status codes sent to the host with their messages: 200 for plain success, 100x for init and 200x
 * for sign-in, where a final 0 means success.
 */
package com.weltetor.sdk.common.enums;

/**
 * SDK回调状态码
 */
public enum SdkCoreEnum {
    SDK_SUCCESS(200, "成功"),
    SDK_INIT_SUCCESS(1000, "初始化成功"),
    SDK_INIT_FAIL(1001, "初始化失败"),
    SDK_INIT_FAIL_NOT_VERIFIER(1002, "未获取code_challenge"),
    SDK_AUTH_SUCCESS(2000, "登录成功"),
    SDK_AUTH_FAIL(2001, "登录失败");

    private final int code;
    private final String message;

    SdkCoreEnum(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
