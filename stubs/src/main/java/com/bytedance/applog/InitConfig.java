/* Stand-in for ByteDance AppLog's InitConfig: the settings the SDK gives to AppLog.init. It keeps
   the aid and channel; the other settings (uri config, play, A/B, auto start) are accepted and
   ignored. */
package com.bytedance.applog;

public class InitConfig {
    private final String aid;
    private final String channel;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
    }

    public void setEnablePlay(boolean enable) {
    }

    public void setAbEnable(boolean enable) {
    }

    public void setAutoStart(boolean autoStart) {
    }

    public String getAid() {
        return aid;
    }

    public String getChannel() {
        return channel;
    }
}
