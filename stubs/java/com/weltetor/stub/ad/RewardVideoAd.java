/*
 * Calls onReward at once, on the caller's thread.
 */
package com.weltetor.stub.ad;

/**
 * Stand-in for the ad network's reward video: plays no video and reports the reward at once.
 */
public class RewardVideoAd {

    public interface RewardListener {
        void onReward(String customData);
    }

    public static void show(String customData, RewardListener listener) {
        listener.onReward(customData);
    }
}
