/*
 * Makes a new PKCE verifier and challenge pair for sign-in. It keeps the pair in the protected
 * pkceParams field for subclasses to read later, and returns only the challenge to the host
 * through the reflective callback.
 */
package com.weltetor.core.sdk;

import com.weltetor.sdk.common.bean.PkceParams;
import com.weltetor.sdk.common.bean.SdkCallbackModel;
import com.weltetor.sdk.common.enums.SdkCoreEnum;
import com.weltetor.sdk.common.http.utils.SdkLog;
import com.weltetor.sdk.common.utils.ReflectionUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import org.json.JSONObject;

/**
 * SDK基类，保存登录用的PKCE参数
 */
public class BaseSdk {

    /**
     * 当前PKCE参数，登录成功后清空
     */
    protected PkceParams pkceParams;

    /**
     * 生成新的PKCE参数，回调code_challenge
     */
    public void getCodeChallenge(JSONObject model, JSONObject callback) {
        // Reading the callback model first also records the host class and method that every later
        // callback goes to.
        SdkCallbackModel sdkCallbackModel = ReflectionUtils.getSdkCallbackModel(callback);
        try {
            byte[] random = new byte[32];
            new SecureRandom().nextBytes(random);
            Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
            String verifier = encoder.encodeToString(random);
            // The challenge is the SHA-256 of the verifier's ASCII bytes, Base64url-encoded
            // without padding, so 32 random bytes give a 43-character verifier and a 43-character
            // challenge.
            String challenge = encoder.encodeToString(MessageDigest.getInstance("SHA-256")
                    .digest(verifier.getBytes(StandardCharsets.US_ASCII)));
            pkceParams = new PkceParams(verifier, challenge);
            ReflectionUtils.invokeSdkCallbackSuccess(sdkCallbackModel.getCallbackId(), SdkCoreEnum.SDK_SUCCESS, challenge);
        } catch (Exception e) {
            SdkLog.error(e);
        }
    }
}
