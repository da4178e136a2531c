/*
 * An immutable PKCE verifier and the challenge derived from it; BaseSdk makes a new one on each
 * getCodeChallenge call and replaces the old one.
 */
package com.weltetor.sdk.common.bean;

/**
 * PKCE参数
 */
public class PkceParams {

    private final String codeVerifier;
    private final String codeChallenge;

    public PkceParams(String codeVerifier, String codeChallenge) {
        this.codeVerifier = codeVerifier;
        this.codeChallenge = codeChallenge;
    }

    public String getCodeVerifier() {
        return codeVerifier;
    }

    public String getCodeChallenge() {
        return codeChallenge;
    }
}
