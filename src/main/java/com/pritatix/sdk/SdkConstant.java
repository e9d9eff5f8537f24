package com.pritatix.sdk;

/**
 * SDK 常量
 */
public class SdkConstant {
    /** 日志上报与关键数据上报签名用的盐 */
    public static final String G_2 = "PritatixSdk#G2@2021";

    /** 统计类插件：激活日志的 extend.plug 中带上这些插件的配置值 */
    public static final String[] MONITOR_PLUGS = {"LtAdjust", "AppsflyerLog", "GoogleAnalytics", "Kochava"};

    /** 以网卡（wlan0）地址作为 MAC 上报的游戏编号 */
    public static final String[] NEW_MAC_GAMES = {};
}
