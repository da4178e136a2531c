/*
 * Singleton that sets up the SDK core from a JSON model supplied by the host, exchanges an
 * authorization code for a user id and token, reports events, and starts the game and mission
 * SDKs. init stores the app id, OAID, MSA id and API version, and opens the HTTP request database.
 * It then starts a version check and a background retry of failed requests. setAuthCode needs
 * pkceParams (from BaseSdk) to be set beforehand. On success it saves the user id and token, runs
 * the version check again, and only when that succeeds calls initGame and initMission, which read
 * ext config from SDKConfig's update core. All results go back to the caller through
 * ReflectionUtils callbacks keyed by the callback id.
 */
package com.weltetor.core.sdk;

import com.flashgame.xswsdk.XSWManager;
import com.flashgame.xswsdk.XswConfig;
import com.xianwan.sdklibrary.helper.XWAdSdk;
import com.weltetor.sdk.common.bean.SDKConfig;
import com.weltetor.sdk.common.bean.SdkCallbackModel;
import com.weltetor.sdk.common.bean.SdkUserInfo;
import com.weltetor.sdk.common.databases.HttpDatabasesManager;
import com.weltetor.sdk.common.enums.SdkCoreEnum;
import com.weltetor.sdk.common.http.api.SdkApi;
import com.weltetor.sdk.common.http.callback.HttpNetworkCallback;
import com.weltetor.sdk.common.http.callback.HttpNetworkError;
import com.weltetor.sdk.common.http.callback.HttpNetworkResponse;
import com.weltetor.sdk.common.http.utils.SdkLog;
import com.weltetor.sdk.common.utils.ReflectionUtils;
import com.weltetor.sdk.common.utils.SdkSPUtils;
import com.weltetor.sdk.common.utils.StringUtils;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * SDK基础信息的初始化处理
 */
public class Sdk extends BaseSdk {

    /**
     * 单例
     */
    private static Sdk instance = null;
    private static  String TAG = "SDK Core";
    /**
     * 单例头部
     */
    private Sdk() {
    }

    /**
     * 获取单例
     */
    public static Sdk getInstance() {
        // The outer test skips locking once the instance exists. The inner test stops a thread
        // that was waiting on the lock from creating a second instance.
        if (instance == null) {
            synchronized (Sdk.class) {
                if (instance == null) {
                    instance = new Sdk();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化SDK
     */
    public void init(JSONObject model, JSONObject callback) {

        // This is parsed before the try so that the catch can still report failure to the same
        // callback id.
        SdkCallbackModel sdkCallbackModel = ReflectionUtils.getSdkCallbackModel(callback);
        try {
            // sdk_appid is required. getString throws when the key is missing, and the catch then
            // reports SDK_INIT_FAIL and rethrows.
            String sdk_app_id = model.getString("sdk_appid");
            SdkSPUtils.setSdkAppId(sdk_app_id);
            if (model.has("oaid")) {
                SdkSPUtils.setSdkOAID(model.getString("oaid"));
            }
            // The MSA id falls back to the OAID when msaid is absent. With neither key present, no
            // MSA id is stored.
            if (model.has("msaid")) {
                SdkSPUtils.setSdkMsaID(model.getString("msaid"));
            } else if (model.has("oaid")) {
                SdkSPUtils.setSdkMsaID(model.getString("oaid"));
            }
            if (model.has("sdk_version")) {
                SDKConfig.getInstance().sdkApiVersion = model.getString("sdk_version");
            }
            // The request database is opened before the success callback, so a failure here is
            // reported as init failure, not success.
            HttpDatabasesManager.getInstance().init(SDKConfig.getInstance().getApplication());

            ReflectionUtils.invokeSdkCallbackSuccess(sdkCallbackModel.getCallbackId(), SdkCoreEnum.SDK_INIT_SUCCESS, true);
        } catch (Exception e) {
            try {
                String callbackId = sdkCallbackModel.getCallbackId();
                ReflectionUtils.invokeSdkCallbackError(callbackId,
                        SdkCoreEnum.SDK_INIT_FAIL);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The exception is rethrown unchecked, so the caller sees it after the error callback,
            // and the version check and retry below never run.
            throw new RuntimeException(e);
        }
        // This line is reached only after a successful init. Passing null means nothing here
        // receives the result of the version check.
        checkUpdate(null);
        checkNetworkError();
    }

    /**
     * 检查网络错误的请求
     */
    private void checkNetworkError() {
        // Pending requests are retried on a new thread, so init returns without waiting for them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SdkLog.debug("重试所有错误请求");
                HttpDatabasesManager.getInstance().retryPendingRequests();
            }
        }).start();

    }

    /**
     * 设置授权码，登录鉴权
     */
    public void setAuthCode(String model, JSONObject callback) {
        SdkCallbackModel sdkCallbackModel = ReflectionUtils.getSdkCallbackModel(callback);
        try {
            // pkceParams must be set before this call because its code verifier is sent with the
            // code. Without it, the call reports SDK_INIT_FAIL_NOT_VERIFIER and sends no request.
            if (null == pkceParams) {
                ReflectionUtils.invokeSdkCallbackError(sdkCallbackModel.getCallbackId(), SdkCoreEnum.SDK_INIT_FAIL_NOT_VERIFIER);
                return;
            }

            SdkApi.getAuthCode(SdkSPUtils.getSdkAppId(), model, SdkSPUtils.getSdkAppUserInfo(),
                    pkceParams.getCodeVerifier()
                    , new HttpNetworkCallback() {
                        @Override
                        public void onSuccess(HttpNetworkResponse response) {
                            try {
                                JSONObject json_response = new JSONObject(response.getResponseBody());
                                // Any body code other than 200 is passed back as an error carrying
                                // the server's own code and message.
                                if (json_response.getInt("code") != 200) {
                                    ReflectionUtils.invokeSdkCallbackError(sdkCallbackModel.getCallbackId(),
                                            json_response.getInt("code"), json_response.getString("message"));
                                    return;
                                }
                                // The success callback carries only sdk_user_id, wrapped in a
                                // one-element array.
                                Object[] data = new Object[]{
                                        json_response.getJSONObject("result").getString("sdk_user_id")
                                };
                                String sdk_user_id = json_response.getJSONObject("result").getString("sdk_user_id");
                                String token = json_response.getJSONObject("result").getString("token");
                                String expire_at = json_response.getJSONObject("result").getString("expire_at");

                                SdkSPUtils.setSdkUserId(sdk_user_id);
                                SdkSPUtils.setSdkAppToken(token);

                                // The stored user info gets the new uid and is written back as
                                // JSON, so later calls to getSdkAppUserInfo return it.
                                SdkUserInfo sdk_app_user_info = SdkSPUtils.getSdkAppUserInfo();
                                sdk_app_user_info.setSdkUid(sdk_user_id);

                                SdkSPUtils.setSdkAppUserInfo(sdk_app_user_info.toJson());

                                ReflectionUtils.invokeSdkCallbackSuccess(sdkCallbackModel.getCallbackId(), SdkCoreEnum.SDK_AUTH_SUCCESS, data);
                                // pkceParams is cleared after use, so each verifier serves one
                                // exchange. A second setAuthCode without new pkceParams takes the
                                // not-verifier branch.
                                pkceParams = null;

                                // The game and mission SDKs start only if this check succeeds. On
                                // error or cancel they stay uninitialized until the page opens
                                // their lists.
                                checkUpdate(new HttpNetworkCallback() {
                                    @Override
                                    public void onSuccess(HttpNetworkResponse response) {
                                        initGame();
                                        initMission();
                                    }

                                    @Override
                                    public void onError(HttpNetworkError error) {

                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                            } catch (Exception e) {
                                // A missing field in result, or a failure while storing, lands
                                // here and is reported as SDK_AUTH_FAIL.
                                SdkLog.error(e);
                                ReflectionUtils.invokeSdkCallbackError(sdkCallbackModel.getCallbackId(), SdkCoreEnum.SDK_AUTH_FAIL);
                            }
                        }

                        @Override
                        public void onError(HttpNetworkError error) {
                            SdkLog.error(error.getErrorMessage() + " code = " + error.getErrorCode());
                            ReflectionUtils.invokeSdkCallbackError(sdkCallbackModel.getCallbackId(), error.getErrorCode(), error.getErrorMessage());
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

        } catch (Exception e) {
            // Failures while building or sending the request are reported the same way as an
            // unusable response.
            ReflectionUtils.invokeSdkCallbackError(sdkCallbackModel.getCallbackId(), SdkCoreEnum.SDK_AUTH_FAIL);
        }
    }

    /**
     * Passing a null callback, as init does, starts the version request without waiting for its
     * result.
     */
    private void checkUpdate(HttpNetworkCallback callback) {
        SdkApi.initSdkVersion(callback);
    }

    public void reportEvent(JSONObject model, JSONObject callback) {
        try {
            // Events are dropped silently when no user is logged in, and no callback fires for
            // that call.
            if (!SDKConfig.getInstance().isLogin()) {
                return;
            }
            SdkCallbackModel sdkCallbackModel = ReflectionUtils.getSdkCallbackModel(callback);
            JSONObject params = new JSONObject();
            // eventType and data are required. A missing key throws into the catch, which reports
            // it with code -1.
            params.put("watch_type", model.getString("eventType"));
            // action_id is the current time in milliseconds, converted to a string.
            params.put("action_id", System.currentTimeMillis() + "");
            JSONObject data = model.getJSONObject("data");
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Keys from data are copied last, so a data key named watch_type or action_id
                // overwrites the value set above.
                params.put(key, data.get(key));
            }

            SdkApi.reportEvent(params, new HttpNetworkCallback() {
                @Override
                public void onSuccess(HttpNetworkResponse response) {
                    SdkLog.info(TAG, "上报数据:" + response.getResponseBody());
                    try {
                        JSONObject responseJSON = response.getJsonObject();
                        // A body code of 100003 logs the user out, but the caller still receives
                        // SDK_SUCCESS below.
                        if (responseJSON.getInt("code") == 100003) {
                            SdkAd.getInstance().logout();
                        }
                    } catch (Exception e) {
                        SdkLog.error(e);
                    }
                    ReflectionUtils.invokeSdkCallbackSuccess(sdkCallbackModel.getCallbackId(), SdkCoreEnum.SDK_SUCCESS, true);
                }

                @Override
                public void onError(HttpNetworkError error) {
                    SdkLog.error(TAG, "上报数据失败:" + error.toString());

                    try {
                        // On the error path, code 100003 also logs the user out before the error
                        // is passed to the callback.
                        if (error.getErrorCode() == 100003) {
                            SdkAd.getInstance().logout();
                        }
                    } catch (Exception e) {
                        SdkLog.error(e);
                    }
                    ReflectionUtils.invokeSdkCallbackError(sdkCallbackModel.getCallbackId(), error.getErrorCode(), error.getErrorMessage());

                }

                @Override
                public void onCancel() {

                }
            });
        } catch (Exception e) {
            SdkLog.error(e);
            // sdkCallbackModel is declared inside the try, so the callback model is parsed again
            // here.
            ReflectionUtils.invokeSdkCallbackError(ReflectionUtils.getSdkCallbackModel(callback).getCallbackId(), -1, e.toString());
        }

    }

    public void initGame() {
        String key = "xianwan";
        // This needs both the update core and an ext config entry under key. Otherwise only an
        // error is logged and isInitGame stays unchanged.
        if (SDKConfig.getInstance().getUpdateCore() != null && SDKConfig.getInstance().getUpdateCore().hasExtConfig(key)) {

            String _appId = SDKConfig.getInstance().getUpdateCore().getExtConfig(key).getId();
            String _appSecret = SDKConfig.getInstance().getUpdateCore().getExtConfig(key).getSecret();
            SdkLog.info("初始化游戏SDK", _appId);
            // An empty id or secret, or the id "111", skips init without logging an error, which
            // leaves isInitGame false.
            if (StringUtils.isEmpty(_appId, _appSecret) || "111".equals(_appId)) {
                return;
            }
            try {
                XWAdSdk.init(_appId, _appSecret);
                XWAdSdk.showLOG(true);
                // The flag is set only after init succeeds. openGameList reads it to decide
                // whether to call initGame again.
                SDKConfig.getInstance().getUpdateCore().isInitGame = true;
            } catch (Exception e) {
                SdkLog.error(e);
            }

        } else {
            SdkLog.error("游戏初始化失败," + SDKConfig.getInstance().getUpdateCore());
        }
    }

    public void initMission() {
        String key = "shanyou";
        // This follows the same rules as initGame, but uses the mission entry and the
        // isInitMission flag.
        if (SDKConfig.getInstance().getUpdateCore() != null && SDKConfig.getInstance().getUpdateCore().hasExtConfig(key)) {

            String _channelId = SDKConfig.getInstance().getUpdateCore().getExtConfig(key).getId();
            String _secretKey = SDKConfig.getInstance().getUpdateCore().getExtConfig(key).getSecret();
            SdkLog.info("初始化任务SDK", _channelId);
            // An empty channel id or secret, or the channel id "111", returns quietly, which
            // leaves isInitMission false.
            if (StringUtils.isEmpty(_channelId, _secretKey) || "111".equals(_channelId)) {
                return;
            }
            try {
                XswConfig xswConfig = new XswConfig(_channelId, _secretKey);
                XSWManager.setConfig(xswConfig);
                // The flag is set only after setConfig succeeds. openMissionList checks it before
                // opening the mission list.
                SDKConfig.getInstance().getUpdateCore().isInitMission = true;

            } catch (Exception e) {
                SdkLog.error(e);
            }

        } else {
            SdkLog.error("任务初始化失败," + SDKConfig.getInstance().getUpdateCore());
        }
    }
}
