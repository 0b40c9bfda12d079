package com.renvozo.pushkit.sdk.info;

/**
 * Stand-in for the maker's push SDK (the delivery channels, each with its id).
 */
public enum PushChannel {
    MT_PUSH(0), XIAO_MI(1), HUA_WEI(2), OPPO(3), MEI_ZU(4), FCM(5);

    private final int pushChannelId;

    PushChannel(int pushChannelId) {
        this.pushChannelId = pushChannelId;
    }

    public int getPushChannelId() {
        return pushChannelId;
    }
}
