/*
 * Holds process-wide SDK state in one lazily built instance: the Application, app id, the home and
 * store URLs, and the SdkConfigCoreBean that SdkApi.initSdkVersion fills in after a successful
 * config request. Login state is read from SdkSPUtils and is not kept here. The extension checks
 * return false until that config has arrived. update() starts the config request, so the URL
 * getters and extension checks change only once its response is handled.
 */
package com.weltetor.sdk.common.bean;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.weltetor.sdk.common.http.api.SdkApi;
import com.weltetor.sdk.common.http.callback.HttpNetworkCallback;
import com.weltetor.sdk.common.http.utils.SdkLog;
import com.weltetor.sdk.common.utils.SdkSPUtils;
import com.weltetor.sdk.common.utils.StringUtils;

public class SDKConfig {

    public static final String FRAGMENT_HOME = "home";
    public static final String FRAGMENT_MALL_HOME = "mall_home";
    public static final String FRAGMENT_STORE = "store";

    /**
     * Created lazily by getInstance and not replaced afterwards.
     */
    private static SDKConfig instance;

    public static final String INTERNAL_DIR = "xj/core"; // sdk目录

    private Application application;

    private SdkConfigCoreBean updateCore; // sdk更新参数

    public static boolean isDebug = false;

    private String appId;

    private String homeUrl;
    private String storeUrl;

    // sdk版本号
    private int sdkVersion = 116;
    /**
     * Compared with minSdkVersion by checkVersion; with the defaults "1.0.0" gives 1000000 against
     * 1000008, so checkVersion returns false until this is raised to at least 1.0.8.
     */
    public String sdkApiVersion = "1.0.0";

    public String minSdkVersion = "1.0.8";

    private SDKConfig() {

    }

    public static SDKConfig getInstance() {
        if (instance == null) {
            synchronized (SDKConfig.class) {
                if (instance == null) {
                    instance = new SDKConfig();
                }
            }
        }
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Bound to the main looper when the class loads, so anything posted through getHandler runs on
     * the UI thread.
     */
    static Handler handler = new Handler(Looper.getMainLooper());

    public static Handler getHandler() {
        return handler;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public SdkConfigCoreBean getUpdateCore() {
        return updateCore;
    }

    public void setUpdateCore(SdkConfigCoreBean updateCore) {
        this.updateCore = updateCore;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    public void setHomeUrl(String homeUrl) {
        this.homeUrl = homeUrl;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public void setStoreUrl(String storeUrl) {
        this.storeUrl = storeUrl;
    }

    // 是否登录
    public boolean isLogin() {
        // Both the stored token and the user id must be non-empty; if either one is missing, the
        // user counts as logged out.
        boolean tokenEmpty = StringUtils.isEmpty(SdkSPUtils.getSdkAppToken());
        boolean userIdEmpty = StringUtils.isEmpty(SdkSPUtils.getSdkUserId());
        return !tokenEmpty && !userIdEmpty;
    }

    // 校验版本号
    public boolean checkVersion() {
        // Each dotted part counts as three digits: "1.0.8" gives 1000008 and "1.0.10" gives 1000010.
        // A malformed minSdkVersion throws from here and is not caught.
        int min = 0;
        for (String part : minSdkVersion.split("\\.")) min = min * 1000 + Integer.parseInt(part);
        int cur = 0;
        try {
            for (String part : sdkApiVersion.split("\\.")) cur = cur * 1000 + Integer.parseInt(part);
        } catch (Exception e) {
            // An unparsable sdkApiVersion counts as 0, which is below any positive minimum, so the
            // check fails and does not throw.
            cur = 0;
            SdkLog.error(e);
        }
        return cur >= min;
    }

    // 获取版本号
    public String getSdkVersion() {
        // String form of the version code, e.g. "116", which SdkApi.initSdkVersion sends as
        // core_version.
        return "" + this.sdkVersion;
    }

    public int getSdkVersionCode() {
        return this.sdkVersion;
    }

    public boolean checkGameSdkInit() {
        return checkExt("xianwan");
    }

    public boolean checkMissionSdkInit() {
        return checkExt("shanyou");
    }

    /**
     * Reads updateCore, set by a successful initSdkVersion; while no config has arrived it is false.
     */
    private boolean checkExt(String key) {
        if (updateCore == null) return false;
        SdkConfigCoreBean.ExtConfig config = updateCore.getExtConfig(key);
        if (config == null) return false;
        // The extension counts as configured unless StringUtils.isEmpty reports its id/key empty
        // or its id is the literal "111"; either case makes status true and the result false.
        boolean status = StringUtils.isEmpty(config.getId(), config.getKey());
        status = status | "111".equals(config.getId());
        return !status;
    }

    // 更新sdk
    public void update() {
        // Starts the config request without a callback; the result shows up only through the
        // fields SdkApi sets on this instance.
        this.update(null);
    }

    // 更新sdk
    public void update(HttpNetworkCallback callback) {
        SdkApi.initSdkVersion(callback);
    }

}
