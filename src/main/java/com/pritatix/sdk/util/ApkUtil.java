/*
 * Reads facts about the installed app through the package manager: its signing certificate digest,
 * its install file size, its version name and which listed packages are installed. Each query
 * catches its own failure and returns a fixed fallback ("", 0 or false). getInstallApp relies on
 * hasInstallApp, which treats any lookup failure as not installed. dp2px converts
 * density-independent pixels for layout code.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.File;
import java.util.Map;

public class ApkUtil {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
        // + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 应用签名证书的 MD5（小写十六进制）；取不到时返回 ""
     */
    @SuppressWarnings("deprecation")
    public static String getApkFileSign(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Only the first certificate is hashed; each byte is masked to 0-255 and printed as
            // two lowercase hex digits, giving 32 characters.
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray())) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 安装包（base apk）大小，字节
     */
    public static long getApkSize(Context context) {
        try {
            // sourceDir is the base install file, so split files are not counted, and a missing
            // file reads as length 0.
            return new File(context.getApplicationInfo().sourceDir).length();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 应用列表（包名 -> 名称）中已安装的包名，逗号分隔；没有时返回 ""
     */
    public static String getInstallApp(Context context, Map<String, String> apps) {
        StringBuilder sb = new StringBuilder();
        // Only the keys are used; the order of names in the result follows the map's iteration
        // order.
        for (String packageName : apps.keySet()) {
            if (hasInstallApp(context, packageName)) {
                // A comma goes before every name except the first, e.g. "a.b,c.d".
                sb.append(sb.length() > 0 ? "," : "").append(packageName);
            }
        }
        return sb.toString();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean hasInstallApp(Context context, String packageName) {
        try {
            // getPackageInfo throws when the package is not installed, and that exception is the
            // not-installed signal.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
