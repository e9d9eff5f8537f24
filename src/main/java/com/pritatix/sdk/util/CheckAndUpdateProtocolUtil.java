/*
 * Keeps locally cached agreement web pages and an area list file in sync with a remote static
 * host. checkVersion fetches a JSON document keyed by game. When the installed version code is
 * listed there, it downloads three HTML pages into the app's files directory, and only after every
 * download succeeds does it record the newer privacy and license version numbers in shared
 * preferences. checkLocalFiles fetches a single page only when its local copy is missing.
 * checkCountryVersion reports an on/off switch through its callback and refreshes area.json when
 * the remote version is higher; all network work runs on new background threads, so callbacks
 * arrive off the calling thread.
 */
package com.pritatix.sdk.util;

import android.content.Context;

import com.google.gson.Gson;
import com.pritatix.sdk.callback.Callable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CheckAndUpdateProtocolUtil {

    public static String TAG = "CheckAndUpdateProtocolUtil";

    /**
     * 区域列表本地版本
     */
    public static final String AREA_CODE_KEY = "area_code_key";

    /**
     * 本地隐私协议本地版本
     */
    public static final String PRIVACY_CODE_KEY = "privacy_code_key";

    /**
     * 本地软件许可协议本地版本
     */
    public static final String LICENSE_CODE_KEY = "license_code_key";

    /**
     * 初始化
     */
    private static class SingletonHolder {
        /**
         * Built on the first getInstance call when the holder class is loaded, which the JVM does
         * once, so no explicit locking is needed.
         */
        private static final CheckAndUpdateProtocolUtil INSTANCE = new CheckAndUpdateProtocolUtil();
    }
    public static CheckAndUpdateProtocolUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }
    private CheckAndUpdateProtocolUtil() {
    }
    /**
     * 游戏标识
     */
    private final String mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
    /**
     * Both property values are read once, when the singleton is constructed, and are reused by
     * every later check.
     */
    private final String mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);

    /**
     * Recursively copies a directory tree: missing destination directories are created with
     * mkdirs, files go through fileCopy, and subdirectories recurse with the matching child path,
     * so source/x/y.txt lands at dest/x/y.txt.
     */
    public static void dirCopy(String source, String dest) throws IOException {
        File sourceDir = new File(source);
        File destDir = new File(dest);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        for (File file : sourceDir.listFiles()) {
            if (file.isFile()) {
                fileCopy(file.getPath(), dest + File.separator + file.getName());
            } else {
                dirCopy(file.getPath(), dest + File.separator + file.getName());
            }
        }
    }

    /**
     * Streams one file in 1024-byte chunks; FileOutputStream truncates an existing destination,
     * and try-with-resources closes both streams even when a read or write throws, with the
     * IOException passed on to the caller.
     */
    public static void fileCopy(String source, String dest) throws IOException {
        File inputFile = new File(source);//获得File对象
        File outputFile = new File(dest);
        try (InputStream is = new BufferedInputStream(new FileInputStream(inputFile));
             OutputStream fos = new BufferedOutputStream(new FileOutputStream(outputFile))) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
        }
    }


    /**
     * 网页下载并保存
     */
    private void downloadHtml(Context context, final Map<String, String> map, final Callable<Boolean> callback) {
        // Map keys are absolute local file paths and values are their source URLs; with a null or
        // empty map no thread starts and the callback is never called.
        if (map != null && map.size() > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Ends true only if every entry downloaded; the first failure sets it false
                    // and stops the loop, leaving later entries untried while files already
                    // written stay on disk.
                    boolean isDone = false;
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        try {
                            // Parent directories are created first so the download has a place to
                            // write the target file.
                            if (!new File(entry.getKey()).getParentFile().exists()) {
                                new File(entry.getKey()).getParentFile().mkdirs();
                            }
                            // A null result from httpGetFile, which is given a 5000 ms timeout,
                            // counts as failure and is turned into an exception so the catch block
                            // handles it.
                            if (HttpUtils.httpGetFile(entry.getKey(), entry.getValue(), 5 * 1000) == null) {
                                throw new Exception("下载失败");
                            }
                            isDone = true;
                            BaseUtil.logDebugMsg(TAG, entry.getValue() + "：下载成功");
                        } catch (Exception e) {
                            e.printStackTrace();
                            isDone = false;
                            BaseUtil.logDebugMsg(TAG, entry.getValue() + "：下载失败");
                            break;
                        }
                    }
                    // The callback runs once on this worker thread, after the loop finishes.
                    if (callback != null) {
                        callback.call(isDone);
                    }
                }
            }).start();
        }
    }

    /**
     * 国家列表文件下载并保存
     */
    private void downloadJson(final Context context, final String url, final Callable<Boolean> callback) {
        // Always writes to area.json in the files directory; the callback gets true only on
        // success, and a failure is only logged, so the callback is not called at all then.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (HttpUtils.httpGetFile(context.getFilesDir().getAbsolutePath() + "/area.json", url, 5 * 1000) == null) {
                        throw new Exception("国家列表文件下载失败");
                    }
                    BaseUtil.logDebugMsg(TAG, "国家列表文件下载成功");
                    if (callback != null) {
                        callback.call(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    BaseUtil.logDebugMsg(TAG, "国家列表文件下载失败");
                }
            }
        }).start();
    }

    /**
     * 检测本地文件
     *
     * @param params  不含静态资源公共部分的path
     */
    public void checkLocalFiles(Context context, String params) {
        try {
            // The reference is read right away while the parameter still holds the context, so
            // activity is null only when null was passed in.
            WeakReference<Context> contextRef = new WeakReference<>(context);
            Context activity = contextRef.get();
            if (activity == null) {
                throw new NullPointerException("Activity is shutdown!");
            }
            // params is appended directly to the files directory path, so it needs its own leading
            // separator; "/x/y.html" maps to filesDir/x/y.html locally and to STATIC_XIEYI_NET +
            // "/x/y.html" remotely.
            File file = new File(activity.getFilesDir().getAbsolutePath() + params);
            // An existing copy is kept as it is, so this only fills in missing files and never
            // refreshes an outdated one.
            if (file.exists()) {
                return;
            }
            Map<String, String> map = new HashMap<>();
            map.put(file.getAbsolutePath(), UrlChangeHtmlContentUtil.STATIC_XIEYI_NET + params);
            if (map.size() > 0) {
                downloadHtml(activity, map, new Callable<Boolean>() {
                    @Override
                    public void call(Boolean arg) {
                        if (arg) {
                            BaseUtil.logDebugMsg(TAG, "本地协议文件完成缓存操作");
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查协议版本
     */
    public void checkVersion(Context context) {
        // Only a weak reference crosses into the thread, so a finished context can be collected
        // while the request is pending; a cleared reference throws and ends in the catch.
        final WeakReference<Context> contextRef = new WeakReference<>(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = new UrlChangeHtmlContentUtil(mGame).getSwitchPath();
                // The same host serves both this JSON document and the pages; a blank body, or one
                // containing the host's network-error message text, is ignored without logging.
                String response = HttpUtils.get(UrlChangeHtmlContentUtil.STATIC_XIEYI_NET + path, "");
                if (!PreCheck.isAnyBlank(response) && !response.contains("您当前网络不佳，请稍后再试")) {
                    try {
                        Context activity = contextRef.get();
                        if (activity == null) {
                            throw new NullPointerException("Activity is shutdown!");
                        }
                        Gson gs = new Gson();
                        // The body is parsed as a map whose entry under mGame is itself a map of
                        // string values; a missing or empty entry skips all work.
                        Map<String, Object> mapRet = gs.fromJson(response, Map.class);
                        Map<String, String> map = (Map<String, String>) mapRet.get(mGame);
                        if (map != null && map.size() > 0) {
                            String game = map.get("aGameVersion");
                            String privacy = map.get("privacy");
                            String license = map.get("license");
                            // A flag of "1" selects the game's own page set and anything else the
                            // shared "common" set; a missing hasTips or hasLicense key throws and
                            // is swallowed by the catch.
                            String hasTips = map.get("hasTips").equals("1") ? mGame : "common";
                            String hasLicense = map.get("hasLicense").equals("1") ? mGame : "common";
                            // All three version fields must be present before any page is
                            // downloaded.
                            if(PreCheck.isAnyBlank(game)||PreCheck.isAnyBlank(privacy)||PreCheck.isAnyBlank(license)){
                                BaseUtil.logDebugMsg(TAG, "协议版本无需更新");
                                return;
                            }
                            // aGameVersion is a comma-delimited list that must carry commas at
                            // both ends: with ",12,15," installed version code 12 matches, while
                            // "12,15" would never match 12 because the leading comma is absent.
                            if (game.contains("," + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode + ",")) {//下载协议页面
                                Set<String> set = new HashSet<>();
                                Map<String, String> htmlFiles = new HashMap<>();
                                // Each of the three pages is keyed by its absolute local path and
                                // mapped to the same relative path on the static host; all three
                                // are downloaded whenever the version code matches, whether or not
                                // a version number rose.
                                String pathSource = new UrlChangeHtmlContentUtil(activity, mGame, mChannelNo, 1).getHtmlPath(mGame);
                                htmlFiles.put(new File(activity.getFilesDir().getAbsolutePath() + pathSource).getAbsolutePath(), UrlChangeHtmlContentUtil.STATIC_XIEYI_NET + pathSource);
                                pathSource = new UrlChangeHtmlContentUtil(activity, mGame, mChannelNo, 4).getHtmlPath(hasTips);
                                htmlFiles.put(new File(activity.getFilesDir().getAbsolutePath() + pathSource).getAbsolutePath(), UrlChangeHtmlContentUtil.STATIC_XIEYI_NET + pathSource);
                                pathSource = new UrlChangeHtmlContentUtil(activity, mGame, mChannelNo, 3).getHtmlPath(hasLicense);
                                htmlFiles.put(new File(activity.getFilesDir().getAbsolutePath() + pathSource).getAbsolutePath(), UrlChangeHtmlContentUtil.STATIC_XIEYI_NET + pathSource);
                                //判断隐私协议是否需要更新
                                String localPrivacy = (String) SharedPreferencesUtil.get(activity, PRIVACY_CODE_KEY, "1");
                                // Versions compare as integers, with "1" as the default when
                                // nothing is stored: remote "3" against the default "1" marks
                                // privacy for update; a non-numeric value throws
                                // NumberFormatException into the catch.
                                if (Integer.valueOf(privacy) > Integer.valueOf(localPrivacy)) {
                                    set.add("privacy");
                                }
                                //判断软件许可协议是否需要更新
                                String localLicense = (String) SharedPreferencesUtil.get(activity, LICENSE_CODE_KEY, "1");
                                if (Integer.valueOf(license) > Integer.valueOf(localLicense)) {
                                    set.add("license");
                                }
                                //需要下载的网页文件
                                if (htmlFiles.size() > 0) {
                                    downloadHtml(activity, htmlFiles, new Callable<Boolean>() {
                                        @Override
                                        public void call(Boolean arg) {
                                            // Stored versions advance only after every page
                                            // downloaded, so a failed run keeps the old numbers
                                            // and the next check tries again.
                                            if (arg) {
                                                BaseUtil.logDebugMsg(TAG, "本地协议文件升级完成~");
                                                if (set.contains("privacy")) {
                                                    // When privacy rose, the new number is saved and
                                                    // policy_exist_type_23 is set to false; the license
                                                    // branch below does the same with its own keys.
                                                    SharedPreferencesUtil.put(activity, PRIVACY_CODE_KEY, privacy);
                                                    SharedPreferencesUtil.put(activity, "policy_exist_type_23", false);
                                                }
                                                if (set.contains("license")) {
                                                    SharedPreferencesUtil.put(activity, LICENSE_CODE_KEY, license);
                                                    SharedPreferencesUtil.put(activity, "protocol_exist_file", "protocol_exist_type", false);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 检测境外相关功能的开关
     */
    public void checkCountryVersion(Context context, final Callable<Boolean> callback) {
        // Reports through the callback on the worker thread: true once the remote open field is
        // "1", and false when it is anything else, when the response is unusable, or when parsing
        // fails.
        final WeakReference<Context> contextRef = new WeakReference<>(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = HttpUtils.get(UrlChangeHtmlContentUtil.STATIC_XIEYI_NET + "/area/config.json", "");
                if (!PreCheck.isAnyBlank(response) && !response.contains("您当前网络不佳，请稍后再试")) {
                    try {
                        Context activity = contextRef.get();
                        if (activity == null) {
                            throw new NullPointerException("Activity is shutdown!");
                        }
                        Gson gs = new Gson();
                        Map<String, String> map = gs.fromJson(response, Map.class);
                        if (map != null && map.size() > 0) {
                            String open = map.get("open");
                            final String version = map.get("ver");
                            final String url = map.get("url");
                            // The callback gets true before the area file check, so callers learn
                            // the switch state without waiting for the download.
                            if (!PreCheck.isAnyBlank(open) && "1".equals(open)) {
                                if (callback != null) {
                                    callback.call(true);
                                }
                                final String localVersion = (String) SharedPreferencesUtil.get(activity, AREA_CODE_KEY, "1");
                                // A download starts only when ver is numeric and greater than the
                                // stored area version, which defaults to "1"; with nothing stored,
                                // ver "2" downloads and ver "1" does not.
                                if (PreCheck.isNum(version) && Integer.valueOf(version) > Integer.valueOf(localVersion)) {
                                    downloadJson(activity, url, new Callable<Boolean>() {
                                        @Override
                                        public void call(Boolean arg) {
                                            if (arg) {
                                                // The area version is stored only after area.json is
                                                // saved, so a failed download is tried again on the
                                                // next check.
                                                SharedPreferencesUtil.put(activity, AREA_CODE_KEY, version);
                                            }
                                        }
                                    });
                                    // Returning here skips the closed-switch path below, so the
                                    // callback is not called a second time with false.
                                    return;
                                }
                                BaseUtil.logDebugMsg(TAG, "本地城市列表选择文件无需更新");
                                return;
                            }
                        }
                        // Reached when the map is empty or open is not "1".
                        BaseUtil.logDebugMsg(TAG, "海外功能全局开关已关闭");
                        if (callback != null) {
                            callback.call(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.call(false);
                        }
                    }
                } else {
                    BaseUtil.logDebugMsg(TAG, "网络异常，获取海外开关失败");
                    if (callback != null) {
                        callback.call(false);
                    }
                }
            }
        }).start();
    }
}
