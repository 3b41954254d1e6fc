// Stand-in for ByteDance's ad SDK (com.bytedance.sdk.openadsdk): the SDK settings, keeping only the app id.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    final String mAppId;

    private TTAdConfig(String appId) {
        mAppId = appId;
    }

    public static class Builder {
        private String mAppId;

        public Builder appId(String appId) { mAppId = appId; return this; }
        /**
         * These setters are ignored here, while the real builder applies them to the SDK's
         * settings.
         */
        public Builder useTextureView(boolean use) { return this; }
        public Builder appName(String appName) { return this; }
        public Builder titleBarTheme(int theme) { return this; }
        public Builder allowShowNotify(boolean allow) { return this; }
        public Builder allowShowPageWhenScreenLock(boolean allow) { return this; }
        public Builder debug(boolean debug) { return this; }
        public Builder directDownloadNetworkType(int... types) { return this; }
        public Builder supportMultiProcess(boolean support) { return this; }

        public TTAdConfig build() { return new TTAdConfig(mAppId); }
    }
}
