/*
 * Reads and writes whole text files as UTF-8, either under a directory the caller gives or in a
 * fixed folder on external storage, and reads asset text. A save replaces the file's content and
 * creates missing parent folders first. A load returns null when the file is missing or cannot be
 * read. Errors are logged or printed, not thrown. All reading goes through StringUtil.is2Str,
 * which also closes the stream. readAssetsAesTxt passes the text it reads on to AesUtil.decrypt.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 文件读写：saveData/loadData/deleteFile 在给定目录（应用 files 目录下）；
 * savePritatixData/loadPritatixData/deletePritatixFile 在外部存储的 pritatix 目录，卸载重装后仍保留。
 * 读取失败返回 null。
 */
public class FileUtil {
    private static final String PRITATIX_DIR = "pritatix";

    public static void saveData(String data, String dir, String fileName) {
        write(new File(dir, fileName), data);
    }

    public static String loadData(String dir, String fileName) {
        return read(new File(dir, fileName));
    }

    public static void deleteFile(String dir, String fileName) {
        // The result of delete is ignored, so a missing file or a failed delete passes silently.
        new File(dir, fileName).delete();
    }

    public static void savePritatixData(String data, String fileName) {
        write(pritatixFile(fileName), data);
    }

    public static String loadPritatixData(String fileName) {
        return read(pritatixFile(fileName));
    }

    public static void deletePritatixFile(String fileName) {
        pritatixFile(fileName).delete();
    }

    /**
     * 读取文本流（UTF-8）
     */
    public static String readAssetsTxt(InputStream is) {
        try {
            return StringUtil.is2Str(is);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读取 AES 加密（AesUtil.encrypt）的文本流并解密
     */
    public static String readAssetsAesTxt(InputStream is) {
        // On a read error, the null from readAssetsTxt goes to AesUtil.decrypt unchanged.
        return AesUtil.decrypt(readAssetsTxt(is));
    }

    /**
     * 读取 assets 下的 json 文件
     */
    public static String readJsonFile(String fileName, Context context) {
        try {
            return StringUtil.is2Str(context.getAssets().open(fileName));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static File pritatixFile(String fileName) {
        // Resolves to the pritatix folder at the root of external storage; whether it can be read
        // or written depends on the app's storage access on the device.
        return new File(new File(Environment.getExternalStorageDirectory(), PRITATIX_DIR), fileName);
    }

    private static void write(File file, String data) {
        try {
            // mkdirs lets the first save work when the folder does not exist yet. Its result is
            // ignored; a failure shows up as the exception from opening the stream.
            file.getParentFile().mkdirs();
            // Opened without append, so the file is truncated and the save replaces its old
            // content.
            FileOutputStream out = new FileOutputStream(file);
            out.write(data.getBytes(StandardCharsets.UTF_8));
            out.close();
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "save file fail: " + file, e);
        }
    }

    private static String read(File file) {
        // The existence check returns null for a file that was never saved, without logging an
        // error.
        if (!file.exists()) {
            return null;
        }
        try {
            return StringUtil.is2Str(new FileInputStream(file));
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "read file fail: " + file, e);
            return null;
        }
    }
}
