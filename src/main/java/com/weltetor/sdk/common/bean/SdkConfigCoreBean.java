/*
 * Holds the core update data (version, MD5, URL), third-party settings by key, and two init flags.
 * update downloads the core jar into the SDK's internal folder when its version is above the
 * running SDK's version. It hashes the bytes while writing them and deletes the file when the MD5
 * does not match. The setters must run before update; a null version or URL throws there and is
 * only logged.
 */
package com.weltetor.sdk.common.bean;

import com.weltetor.sdk.common.http.utils.SdkLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * sdk更新参数
 */
public class SdkConfigCoreBean {

    private String coreVersion;
    private String coreMd5;
    private String coreUrl;

    public boolean isInitGame = false;
    public boolean isInitMission = false;

    /**
     * Keyed by each item's "key"; a later item with the same key replaces the earlier one.
     */
    private final Map<String, ExtConfig> extConfigs = new HashMap<>();

    public void setCoreVersion(String coreVersion) {
        this.coreVersion = coreVersion;
    }

    public void setCoreMd5(String coreMd5) {
        this.coreMd5 = coreMd5;
    }

    public void setCoreUrl(String coreUrl) {
        this.coreUrl = coreUrl;
    }

    /**
     * 按key保存扩展配置 {"key","id","secret"}
     */
    public void buildExtConfig(JSONArray ext) throws JSONException {
        if (ext == null) return;
        for (int i = 0; i < ext.length(); i++) {
            JSONObject item = ext.getJSONObject(i);
            // A missing "key" throws JSONException out of the method, leaving earlier items
            // stored; a missing id or secret becomes an empty string.
            ExtConfig config = new ExtConfig(item.getString("key"), item.optString("id"), item.optString("secret"));
            extConfigs.put(config.getKey(), config);
        }
    }

    public boolean hasExtConfig(String key) {
        return extConfigs.containsKey(key);
    }

    public ExtConfig getExtConfig(String key) {
        return extConfigs.get(key);
    }

    /**
     * 核心版本高于当前时下载，MD5一致才保留
     */
    public void update() {
        try {
            // A non-numeric version throws and is only logged. For example, version "12" with SDK
            // version code 12 returns without downloading.
            if (Integer.parseInt(coreVersion) <= SDKConfig.getInstance().getSdkVersionCode()) return;
            File dir = new File(SDKConfig.getInstance().getApplication().getFilesDir(), SDKConfig.INTERNAL_DIR);
            dir.mkdirs();
            // The name carries the version, so version 13 is written to core_13.jar and a repeat
            // download overwrites it.
            File file = new File(dir, "core_" + coreVersion + ".jar");
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            try (InputStream in = new URL(coreUrl).openStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    // The digest is fed the same bytes that are written, so the file is never read
                    // back.
                    md5.update(buffer, 0, n);
                    out.write(buffer, 0, n);
                }
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) hex.append(String.format("%02x", b));
            // Each digest byte becomes two lowercase hex digits, 32 in all. The comparison ignores
            // case, so an uppercase coreMd5 still matches.
            if (!hex.toString().equalsIgnoreCase(coreMd5)) {
                SdkLog.error("核心MD5不一致", coreUrl);
                file.delete();
            }
        } catch (Exception e) {
            SdkLog.error(e);
        }
    }

    @Override
    public String toString() {
        return "SdkConfigCoreBean{coreVersion=" + coreVersion + ", ext=" + extConfigs.keySet() + "}";
    }

    /**
     * 第三方SDK配置
     */
    public static class ExtConfig {

        private final String key;
        private final String id;
        private final String secret;

        public ExtConfig(String key, String id, String secret) {
            this.key = key;
            this.id = id;
            this.secret = secret;
        }

        public String getKey() {
            return key;
        }

        public String getId() {
            return id;
        }

        public String getSecret() {
            return secret;
        }
    }
}
