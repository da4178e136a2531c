/*
 * Reports ad points to the server. pushAdData builds a JSON body with the points, a type string
 * from getType, a remark and a millisecond action id, then signs that body and posts it. Any
 * exception is only printed, so the callback then receives nothing.
 */
package com.weltetor.sdk.common.http.api;

import com.weltetor.sdk.common.bean.WelteTorAdTypeBean;
import com.weltetor.sdk.common.http.callback.HttpNetworkCallback;
import com.weltetor.sdk.common.utils.AppUtils;
import com.weltetor.sdk.common.utils.SdkSPUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdApi extends BaseApi {

    public static final String push_ad_data_url = "/api/user/report-points";

    /**
     * 广告数据上报
     * @param adPoints
     * @param adType
     * @param remark
     * @param callBack
     */
    public static void pushAdData(long adPoints, Integer adType, String remark, HttpNetworkCallback callBack) {
        try {
            JSONObject params = new JSONObject();
            params.put("ad_points", adPoints);
            params.put("ad_type", getType(adType));
            params.put("remark", remark);
            params.put("action_id", "" + System.currentTimeMillis());

            Map<String, String> header = new HashMap<>();
            // The signature covers the exact string later sent as the body, so params must not
            // change between signing and sending.
            header.put("X-Signature", AppUtils.sign(SdkSPUtils.getSdkAppId(), params.getString("action_id"), params.toString()));

            sendPostRequest(push_ad_data_url, params.toString(), header, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 根据type类型获取上报的广告类型
    private static String getType(Integer adType) {
        // Checked first because the comparisons below unbox adType and would throw on null.
        if (adType == null) return "";
        if (WelteTorAdTypeBean.AD_TYPE_BANNER == adType) return "banner";
        if (adType == WelteTorAdTypeBean.AD_TYPE_NATIVE) return "native";
        // Any reward-video code, e.g. 1020, lands here; 5000 (splash) and other unmatched codes
        // fall through to an empty string.
        if(adType >= WelteTorAdTypeBean.AD_TYPE_REWARD_VIDEO && adType < WelteTorAdTypeBean.AD_TYPE_INTERSTITIAL) {
            return "incentive";
        }
        if (adType == WelteTorAdTypeBean.AD_TYPE_INTERSTITIAL) return "incentive";
        return "";
    }
}
