/*
 * Holds a reply body as text and parses it on each getJsonObject call; a body that is not a JSON
 * object throws JSONException.
 */
package com.weltetor.sdk.common.http.callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求应答
 */
public class HttpNetworkResponse {

    private final String responseBody;

    public HttpNetworkResponse(String responseBody) {
        this.responseBody = responseBody;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public JSONObject getJsonObject() throws JSONException {
        return new JSONObject(responseBody);
    }
}
