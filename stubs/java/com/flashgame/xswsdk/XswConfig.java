/*
 * Only holds the channel id and secret.
 */
package com.flashgame.xswsdk;

/**
 * Stand-in for the mission-list partner SDK's settings.
 */
public class XswConfig {

    final String channelId;
    final String secretKey;

    public XswConfig(String channelId, String secretKey) {
        this.channelId = channelId;
        this.secretKey = secretKey;
    }
}
