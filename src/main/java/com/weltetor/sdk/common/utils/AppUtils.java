/*
 * Builds a request signature string from an app id, an action id and a body.
 */
package com.weltetor.sdk.common.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 应用工具
 */
public class AppUtils {

    /**
     * 签名：以appId为密钥，对actionId + body做HMAC-SHA256，小写十六进制
     */
    public static String sign(String appId, String actionId, String body) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(appId.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder sb = new StringBuilder();
        // The two strings are joined with no separator before hashing, and the 32-byte MAC becomes
        // 64 hex characters.
        for (byte b : mac.doFinal((actionId + body).getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
