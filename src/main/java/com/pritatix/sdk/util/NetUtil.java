/*
 * Reads network facts for the SDK: the kind of the active connection from ConnectivityManager, and
 * a local IPv4 address from the network interfaces.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetUtil {

    /**
     * 当前网络：0 无网络，1 WiFi，2 移动数据（及其它非 WiFi 网络）
     */
    @SuppressWarnings("deprecation")
    public static int getNetWorkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing system service and no active network are both treated as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than WiFi, such as ethernet or VPN, also returns 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /**
     * 本机的 IPv4 地址（非回环）；没有时返回 ""
     */
    public static String getIp(Context context) {
        try {
            // Returns the first non-loopback IPv4 address in the order the interfaces are listed,
            // which may be WiFi, cellular or another interface. Any exception ends the search with
            // "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
