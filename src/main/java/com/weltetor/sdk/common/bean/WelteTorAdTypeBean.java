/*
 * Integer ad-type codes, one block of a thousand per kind; AdApi.getType turns them into report
 * strings and treats every code from 1000 up to but not including 2000 as a reward video.
 */
package com.weltetor.sdk.common.bean;

/**
 * 广告类型定义
 *
 * <ul>
 *   <li>1000-1999：激励视频</li>
 *   <li>2000：插屏视频</li>
 *   <li>3000：Banner视频</li>
 *   <li>4000：信息流视频</li>
 *   <li>5000：开屏广告</li>
 * </ul>
 *
 */
public class WelteTorAdTypeBean {

    /**
     *  激励视频
     */
    public static final int AD_TYPE_REWARD_VIDEO = 1000;
    /**
     * These variants fall inside 1000–1999, so they report as "incentive" just like 1000.
     */
    public static final int AD_TYPE_REWARD_VIDEO_1010 = 1010;
    public static final int AD_TYPE_REWARD_VIDEO_1020 = 1020;
    public static final int AD_TYPE_REWARD_VIDEO_1030 = 1030;
    public static final int AD_TYPE_REWARD_VIDEO_1040 = 1040;

    /**
     * 插屏视频
     */
    public static final int AD_TYPE_INTERSTITIAL = 2000;

    /**
     * banner 广告
     */
    public static final int AD_TYPE_BANNER = 3000;

    /**
     * 信息流广告
     */
    public static final int AD_TYPE_NATIVE = 4000;

    /**
     * 开屏广告
     */
    public static final int AD_TYPE_SPLASH = 5000;
}
