package com.bytedance.sdk.openadsdk;

/** Stand-in for the ad SDK's start configuration (not served by any registry): what the app sets. */
public class TTAdConfig {

    private final String appId;
    private final boolean useMediation;
    private final boolean supportMultiProcess;

    private TTAdConfig(Builder builder) {
        this.appId = builder.appId;
        this.useMediation = builder.useMediation;
        this.supportMultiProcess = builder.supportMultiProcess;
    }

    public String getAppId() {
        return appId;
    }

    public static class Builder {

        private String appId;
        private boolean useMediation;
        private boolean supportMultiProcess;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder useMediation(boolean useMediation) {
            this.useMediation = useMediation;
            return this;
        }

        public Builder supportMultiProcess(boolean supportMultiProcess) {
            this.supportMultiProcess = supportMultiProcess;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
