/*
 * The Builder fills one instance in place, and build() returns that same instance every time.
 */
package com.xianwan.sdklibrary.helper;

/**
 * Stand-in for the game-list partner SDK's page settings.
 */
public class XWADPageConfig {

    final String userId;
    int pageType;
    String msaOAID;
    String cnOAID;

    private XWADPageConfig(String userId) {
        this.userId = userId;
    }

    public static class Builder {

        private final XWADPageConfig config;

        public Builder(String userId) {
            config = new XWADPageConfig(userId);
        }

        public Builder pageType(int pageType) {
            config.pageType = pageType;
            return this;
        }

        public Builder msaOAID(String msaOAID) {
            config.msaOAID = msaOAID;
            return this;
        }

        public Builder cnOAID(String cnOAID) {
            config.cnOAID = cnOAID;
            return this;
        }

        public XWADPageConfig build() {
            return config;
        }
    }
}
