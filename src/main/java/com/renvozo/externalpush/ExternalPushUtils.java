/*
 * Picks the push channels to register for from the app's channel id, and persists the channel of
 * the last successful token upload. ExternalPushReceiver calls saveChannel after such an upload.
 * getChannelId reads the value back, or MT_PUSH's id when nothing is stored.
 */
package com.renvozo.externalpush;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.util.prefs.SharedPrefs;

public class ExternalPushUtils {
    private static final String CURRENT_CHAMMEL = "CURRENT_CHAMMEL";

    public static PushChannel[] getPushChannels() {
        PushChannel[] channels;
        // TODO 根据渠道处理
        switch (AppConfig.getInstance().getChannelId().toLowerCase()) {
            case "xm":
                channels = new PushChannel[]{PushChannel.XIAO_MI, PushChannel.MT_PUSH};
                break;
            case "oppo":
                channels = new PushChannel[]{PushChannel.OPPO, PushChannel.MT_PUSH};
                break;
            case "zhy": // 华为
                channels = new PushChannel[]{PushChannel.HUA_WEI, PushChannel.MT_PUSH};
                break;
            case "m9": // 魅族
                channels = new PushChannel[]{PushChannel.MEI_ZU, PushChannel.MT_PUSH};
                break;
            case "google":
                channels = new PushChannel[]{PushChannel.FCM};
                break;
            case "vivo":
                channels = new PushChannel[]{PushChannel.MT_PUSH};
                break;
            default:
                channels = new PushChannel[]{PushChannel.XIAO_MI, PushChannel.HUA_WEI,
                        PushChannel.OPPO, PushChannel.MT_PUSH};
                break;
        }
        return channels;
    }

    public static void saveChannel(PushChannel channel) {
        // Stores the channel's numeric id, not the enum, which is why getChannelId returns an int.
        SharedPrefs.putInt(BaseApplication.getApplication(), CURRENT_CHAMMEL, channel.getPushChannelId());
    }

    @ExportedMethod
    public static int getChannelId() {
        return SharedPrefs.getInt(BaseApplication.getApplication(), CURRENT_CHAMMEL,
                PushChannel.MT_PUSH.getPushChannelId());
    }
}
