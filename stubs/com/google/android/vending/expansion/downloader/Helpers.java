/* Stand-in for the Play expansion downloader's Helpers (com.google.android.vending.expansion.downloader.Helpers):
   expansion file names (main|patch.<version>.<package>.obb) and the real files in the app's obb directory. */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {

    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /** The app's expansion directory on shared storage (Android/obb/<package>). */
    public static String getSaveFilePath(Context c) {
        return Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "obb"
                + File.separator + c.getPackageName();
    }

    public static String generateSaveFileName(Context c, String fileName) {
        return getSaveFilePath(c) + File.separator + fileName;
    }

    /** True when the file is there with exactly fileSize bytes; a file of another size is deleted if asked. */
    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(generateSaveFileName(c, fileName));
        if (file.exists()) {
            if (file.length() == fileSize) {
                return true;
            }
            if (deleteFileOnMismatch) {
                file.delete();
            }
        }
        return false;
    }
}
