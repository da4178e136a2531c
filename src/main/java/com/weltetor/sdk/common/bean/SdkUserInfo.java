/*
 * Parses the host's user record from JSON and writes it back with the same keys, so a toJson
 * result fed to the constructor gives the same values. Only sdkUid can change after construction.
 */
package com.weltetor.sdk.common.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宿主用户信息
 */
public class SdkUserInfo {

    private final String thirdUserId;
    private final String nickName;
    private final String avatarUrl;
    private final String phone;
    private final String parentRecommendUserId;
    private String sdkUid;

    public SdkUserInfo(JSONObject json) {
        // Every missing key reads as an empty string, so the getters never return null.
        this.thirdUserId = json.optString("third_user_id");
        this.nickName = json.optString("nickname");
        this.avatarUrl = json.optString("avatar_url");
        this.phone = json.optString("phone");
        // The inviter comes from "inviter_third_user_id" and is written back under the same key.
        this.parentRecommendUserId = json.optString("inviter_third_user_id");
        this.sdkUid = json.optString("sdk_uid");
    }

    public String getThirdUserId() {
        return thirdUserId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getPhone() {
        return phone;
    }

    public String getParentRecommendUserId() {
        return parentRecommendUserId;
    }

    /**
     * With null, toJson leaves out "sdk_uid", because JSONObject.put with a null value removes the
     * key.
     */
    public void setSdkUid(String sdkUid) {
        this.sdkUid = sdkUid;
    }

    public String toJson() throws JSONException {
        return new JSONObject()
                .put("third_user_id", thirdUserId)
                .put("nickname", nickName)
                .put("avatar_url", avatarUrl)
                .put("phone", phone)
                .put("inviter_third_user_id", parentRecommendUserId)
                .put("sdk_uid", sdkUid)
                .toString();
    }
}
