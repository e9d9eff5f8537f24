/*
 * Gathers device facts from Android APIs: OS version and model, language and country, several
 * device identifiers with fallbacks, and window setup for full screen and notches. Several
 * identifier getters catch failures and return "", and some build on others: getImeiForWd falls
 * back to the Android ID, getMac falls back to the wlan0 address, and getUniqueSerial falls back
 * to the Android ID. mArea is static state shared across the SDK and is set by getArea. getOAID
 * answers at once with fixed values.
 */
package com.pritatix.sdk.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.pritatix.notchlib.INotchScreen;
import com.pritatix.notchlib.NotchScreenManager;
import com.pritatix.sdk.callback.Callable;

import java.net.NetworkInterface;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * 设备信息：系统、语言地区、设备标识（IMEI、MAC、序列号、Android ID、OAID）、全屏与刘海屏
 */
public class PhoneUtil {
    /** 默认的无效 MAC（Android 6.0 起应用读不到真实 WiFi MAC 时返回） */
    private static final String NO_MAC = "02:00:00:00:00:00";

    /**
     * 所在地区：0 中国大陆，1 境外，3 未确定（登录前以能否访问外网探测）
     */
    public static String mArea = "3";

    /**
     * 由系统地区与时区初判地区：可能在中国大陆（地区为 CN 或中国时区）时为 3，由登录前的探测确定；否则为 1
     */
    public static void getArea() {
        // Either the country or the time zone can mark a device as maybe mainland. For example,
        // zone Asia/Shanghai with locale en_US gives "3", while locale fr_FR with zone
        // Europe/Paris gives "1". This method never sets "0".
        String zone = TimeZone.getDefault().getID();
        boolean maybeMainland = "CN".equalsIgnoreCase(Locale.getDefault().getCountry())
                || "Asia/Shanghai".equals(zone) || "Asia/Chongqing".equals(zone) || "Asia/Urumqi".equals(zone)
                || "PRC".equals(zone);
        mArea = maybeMainland ? "3" : "1";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceMODEL() {
        return Build.MODEL;
    }

    /**
     * 当前语言，如 zh、en
     */
    public static String getLanguage(Context context) {
        return locale(context).getLanguage();
    }

    /**
     * 当前地区，如 CN、US（可能为 ""）
     */
    public static String getCountry(Context context) {
        return locale(context).getCountry();
    }

    private static Locale locale(Context context) {
        // Uses the first of the user's preferred locales from the resources configuration;
        // Configuration.getLocales needs API 24.
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ID becomes "", so callers can concatenate or compare it without a null check.
        return id == null ? "" : id;
    }

    /**
     * IMEI（需 READ_PHONE_STATE；Android 10 起系统不再提供给普通应用）；取不到时返回 ""
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            // The permission is checked first, so the call does not reach a SecurityException; any
            // other failure also returns "" through the catch.
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * wd 游戏的设备标识：IMEI，取不到时为 Android ID
     */
    public static String getImeiForWd(Context context) {
        String imei = getImei(context);
        // isAnyBlank treats null and whitespace-only values as missing.
        return PreCheck.isAnyBlank(imei) ? getAndroidId(context) : imei;
    }

    public static String getWdImei(Context context) {
        return getImeiForWd(context);
    }

    /**
     * WifiManager 提供的 MAC（Android 6.0 起为 02:00:00:00:00:00）
     */
    @SuppressLint("HardwareIds")
    @SuppressWarnings("deprecation")
    public static String getLocalMacAddressFromWifiInfo(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            // A null WifiInfo and a null address both return "".
            return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getWdMac(Context context) {
        return getLocalMacAddressFromWifiInfo(context);
    }

    /**
     * 网卡 wlan0 的硬件地址；没有时返回 ""
     */
    public static String getLogmonitorMac() {
        try {
            // A missing wlan0 interface and one with no hardware address both end in "".
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // Writes each byte as lowercase hex with ":" before every byte but the first; for
                // example, bytes 0x0A and 0xFF give "0a:ff".
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * MAC：WifiInfo 的地址，无效时取网卡地址
     */
    public static String getMac(Context context) {
        String mac = getLocalMacAddressFromWifiInfo(context);
        // For example, if WifiInfo returns the NO_MAC placeholder, the wlan0 address is used; if
        // that is also unavailable, the result is "".
        if (PreCheck.isAnyBlank(mac) || NO_MAC.equals(mac)) {
            mac = getLogmonitorMac();
        }
        return mac;
    }

    /**
     * 系统属性 ro.serialno；取不到时为 Build.SERIAL
     */
    @SuppressLint("HardwareIds")
    @SuppressWarnings("deprecation")
    public static String getSerialno() {
        String serial = null;
        try {
            // Reads the property through reflection on android.os.SystemProperties. A blank
            // result, or a failed lookup, falls back to Build.SERIAL.
            Class<?> c = Class.forName("android.os.SystemProperties");
            serial = (String) c.getMethod("get", String.class).invoke(null, "ro.serialno");
        } catch (Exception e) {
            // 无此属性
        }
        return PreCheck.isAnyBlank(serial) ? Build.SERIAL : serial;
    }

    /**
     * Build.getSerial()（需 READ_PHONE_STATE）；无权限时为 Build.SERIAL
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @SuppressWarnings("deprecation")
    public static String getSerialNumber() {
        try {
            // Without the permission, Build.getSerial throws a SecurityException, which the catch
            // turns into Build.SERIAL.
            return Build.getSerial();
        } catch (Exception e) {
            return Build.SERIAL;
        }
    }

    /**
     * 稳定的设备序列号：序列号有效时用序列号，否则用 Android ID
     */
    public static String getUniqueSerial(Context context) {
        String serial = getSerialno();
        // isAnyBlankOrNull also rejects the text "null", and Build.UNKNOWN ("unknown") is rejected
        // in any case. For example, a serial of "unknown" gives the Android ID.
        if (PreCheck.isAnyBlankOrNull(serial) || Build.UNKNOWN.equalsIgnoreCase(serial)) {
            serial = getAndroidId(context);
        }
        return serial;
    }

    /**
     * OAID 由厂商的移动安全联盟（MSA）服务提供；本版本未附带 MSA SDK，回调 oaid 为 ""、oaidCode 为 -1
     */
    public static void getOAID(Context context, Callable<Object> callable) {
        Map<String, Object> result = new HashMap<>();
        result.put("oaid", "");
        result.put("oaidCode", -1);
        // The callback runs on the calling thread before getOAID returns.
        callable.call(result);
    }

    /**
     * 允许内容显示到刘海区域，并记录刘海屏信息
     */
    public static void getNotchInfo(Activity activity) {
        NotchScreenManager manager = NotchScreenManager.getInstance();
        // The window is first allowed to lay out into the notch; the notch info that comes back is
        // only written to the debug log.
        manager.setDisplayInNotch(activity.getWindow());
        manager.getNotchInfo(activity, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo info) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "Is this screen notch? " + info.hasNotch);
                for (Rect rect : info.notchRects) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "notch screen Rect = " + rect.toShortString());
                }
            }
        });
    }

    /**
     * 沉浸式全屏：隐藏状态栏与导航栏
     */
    @SuppressWarnings("deprecation")
    public static void setFullScreen(Activity activity) {
        if (activity == null) {
            return;
        }
        // The LAYOUT flags let content draw behind the system bars, and the HIDE and FULLSCREEN
        // flags hide the bars. IMMERSIVE_STICKY lets a swipe show the bars briefly, after which
        // they hide again without clearing the flags.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
