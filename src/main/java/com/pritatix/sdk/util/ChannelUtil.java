/*
 * Turns a numeric channel type into its channel name string.
 */
package com.pritatix.sdk.util;

public class ChannelUtil {

    /**
     * 渠道类型对应的渠道名（与 ChannelService 中渠道表的键一致）：1 Googleplay，2 Facebook，4 Twitter；其它为 null
     */
    public static String getChannelName(int channelType) {
        // Types without a case, 3 among them, give null, so callers must handle null.
        switch (channelType) {
            case 1:
                return "Googleplay";
            case 2:
                return "Facebook";
            case 4:
                return "Twitter";
            default:
                return null;
        }
    }
}
