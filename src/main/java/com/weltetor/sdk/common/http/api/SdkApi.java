/*
 * Wraps the user-sync, event-report and SDK-config requests on top of BaseApi.sendPostRequest. A
 * successful sync stores the returned token as a global Authorization header and then asks for the
 * SDK config, so that request goes out with the token attached. The config response is copied into
 * SDKConfig: the home and store URLs, and a SdkConfigCoreBean that SDKConfig.checkExt reads.
 * getAuthCode needs a non-null callback, while initSdkVersion accepts null.
 */
package com.weltetor.sdk.common.http.api;

import com.weltetor.sdk.common.bean.SDKConfig;
import com.weltetor.sdk.common.bean.SdkConfigCoreBean;
import com.weltetor.sdk.common.bean.SdkUserInfo;
import com.weltetor.sdk.common.http.callback.HttpNetworkCallback;
import com.weltetor.sdk.common.http.callback.HttpNetworkError;
import com.weltetor.sdk.common.http.callback.HttpNetworkResponse;
import com.weltetor.sdk.common.http.utils.SdkLog;
import com.weltetor.sdk.common.utils.AppUtils;
import com.weltetor.sdk.common.utils.SdkSPUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkApi extends BaseApi {

    public static final String report_url = "/api/user/watch-duration/report";

    /**
     * 上报用户信息
     * @param appId
     */
    public static void getAuthCode(String appId, String authCode, SdkUserInfo userInfo, String code_verifier, final HttpNetworkCallback callback) {
        // Every field is taken from the arguments as given; a null userInfo throws here and is
        // reported through callback.onError with code -1.
        JSONObject params = new JSONObject();
        try {
            params.put("app_id", appId);
            params.put("auth_code", authCode);
            params.put("third_user_id", userInfo.getThirdUserId());
            params.put("third_username", userInfo.getNickName());
            params.put("nickname", userInfo.getNickName());
            params.put("avatar_url", userInfo.getAvatarUrl());
            params.put("phone", userInfo.getPhone());
            params.put("inviter_third_user_id", userInfo.getParentRecommendUserId());
            params.put("code_verifier", code_verifier);

            sendPostRequest("/api/user/sync", params.toString(), new HttpNetworkCallback() {
                @Override
                public void onSuccess(HttpNetworkResponse response) {
                    try {
                        JSONObject rsp = new JSONObject(response.getResponseBody());
                        int code = rsp.getInt("code");
                        // A non-200 code leaves the header unset and skips the config request, but
                        // the finally block still passes the response on.
                        if (code != 200) return;

                        JSONObject result = rsp.getJSONObject("result");
                        String token = result.getString("token");
                        // Set before initSdkVersion so that the config request already carries the
                        // token.
                        BaseApi.addGlobalHeader("Authorization", "Bearer " + token);

                        initSdkVersion(null);
                    } catch (Exception e) {
                        SdkLog.error(e);
                    } finally {
                        // The caller checks the code itself; it is told only once the token is set.
                        callback.onSuccess(response);
                    }
                }

                @Override
                public void onError(HttpNetworkError error) {
                    callback.onError(error);
                }

                @Override
                public void onCancel() {
                    callback.onCancel();
                }
            });
        } catch (Exception e) {
            // Catches failures while building the body or starting the request, so the caller
            // hears back through onError rather than through an exception.
            callback.onError(new HttpNetworkError(-1, e.toString()));
        }
    }

    /**
     * 上报数据
     * @param params
     * @param callBack
     */
    public static void reportEvent(JSONObject params, HttpNetworkCallback callBack) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("X-App-Id", SdkSPUtils.getSdkAppId());
            // params must already hold action_id; without it getString throws, and the
            // JSONException is rethrown unchecked to the caller, unlike pushAdData, which swallows
            // errors. The signature covers the same string that is sent as the body.
            headers.put("X-Signature", AppUtils.sign(SdkSPUtils.getSdkAppId(), params.getString("action_id"), params.toString()));

            sendPostRequest(report_url, params.toString(), headers, callBack);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取sdk配置
     * @param callBack
     */
    public static void initSdkVersion(HttpNetworkCallback callBack) {
        try {
            JSONObject params = new JSONObject();
            params.put("app_id", SdkSPUtils.getSdkAppId());
            // Sent as a string, e.g. "116", taken from SDKConfig's version code.
            params.put("core_version", SDKConfig.getInstance().getSdkVersion());
            sendPostRequest("/api/user/sdk-config", params.toString(), new HttpNetworkCallback() {
                @Override
                public void onSuccess(HttpNetworkResponse response) {
                    try {
                        JSONObject json = response.getJsonObject();
                        int code = json.getInt("code");
                        if (code == 200) {
                            JSONObject result = json.getJSONObject("result");
                            SdkConfigCoreBean coreBean = new SdkConfigCoreBean();
                            coreBean.setCoreVersion(result.getString("core_version"));
                            coreBean.setCoreMd5(result.getString("core_md5"));
                            coreBean.setCoreUrl(result.getString("core_download_url"));

                            try {
                                // ext_config is optional: when it is absent, buildExtConfig gets
                                // null, and a failure here is only logged so the URLs and the core
                                // bean are still applied.
                                JSONArray ext = result.has("ext_config") ? result.getJSONArray("ext_config") : null;
                                coreBean.buildExtConfig(ext);
                            } catch (Exception e) {
                                SdkLog.error(e);
                            }

                            // A missing home_url or store_manager_url throws into the outer catch
                            // and leaves updateCore as it was; a missing store URL still leaves
                            // the new home URL set.
                            SDKConfig.getInstance().setHomeUrl(result.getString("home_url"));
                            SDKConfig.getInstance().setStoreUrl(result.getString("store_manager_url"));

                            coreBean.update();
                            // Published last, after coreBean.update() has returned, so checkExt
                            // only sees this bean once update() has run on it.
                            SDKConfig.getInstance().setUpdateCore(coreBean);
                        }
                    } catch (Exception e) {
                        SdkLog.error(e);
                    }

                    // Reached for every response, whatever its code or parse outcome; a null
                    // callBack simply ends here.
                    if (callBack == null) return;
                    callBack.onSuccess(response);
                }

                @Override
                public void onError(HttpNetworkError error) {
                    if (callBack == null) return;
                    callBack.onError(error);
                }

                @Override
                public void onCancel() {
                    if (callBack == null) return;
                    callBack.onCancel();
                }
            });
        } catch (Exception e) {
            // A failure while building the request body is only printed, and no callback is
            // invoked.
            e.printStackTrace();
        }
    }

}
