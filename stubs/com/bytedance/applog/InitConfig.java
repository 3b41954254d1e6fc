// Stand-in for ByteDance AppLog's InitConfig.
package com.bytedance.applog;

public class InitConfig {
    final String appId;
    final String channel;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    /**
     * Ignored here; real InitConfig keeps it.
     */
    public void setUriConfig(int config) {
    }

    public void setEnablePlay(boolean enable) {
    }
}
