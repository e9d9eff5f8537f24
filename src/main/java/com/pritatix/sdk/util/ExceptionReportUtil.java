/*
 * Builds log reports as maps and posts them, without waiting, to the log server named in the SDK
 * config. report and doReportAdLog start from baseParams, which reads the game code and channel
 * from SdkConfigManager. eventLog takes those values from its caller and adds a signature. post is
 * the single exit for all three reports: with no log URL configured, it only writes the map to the
 * debug log. saveLog is separate and appends to a file in the directory the SDK stored under
 * "FilesDir".
 */
package com.pritatix.sdk.util;

import android.content.Context;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.callback.Callable;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 异常、事件与广告事件日志：以 params={json} 上报到配置中的日志服务器（logUrl）；saveLog 记到本地日志文件
 */
public class ExceptionReportUtil {
    private static final String EXCEPTION_LOG = "/api/log_report!exceptionLog.action";
    private static final String EVENT_LOG = "/api/log_report!eventLog.action";
    private static final String AD_EVENT_LOG = "/api/log_report!adEventLog.action";
    private static final String LOCAL_LOG_FILE = "pritatix_sdk_log.txt";

    /**
     * 上报异常信息（如请求失败的地址与原因）
     */
    public static void report(String message) {
        Map<String, Object> params = baseParams();
        params.put("osVer", PhoneUtil.getOsVersion());
        params.put("terminInfo", PhoneUtil.getDeviceMODEL());
        params.put("message", message);
        post(EXCEPTION_LOG, params);
    }

    /**
     * 事件日志；encode 为 true 时事件值以 AES 加密上报
     */
    public static void eventLog(Context context, boolean encode, String key, String value, String game, String channelNo) {
        Map<String, Object> params = new HashMap<>();
        // This one timestamp is both sent as createDate and put into the sign, so the two always
        // match.
        String date = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
        params.put("gameCode", game);
        params.put("channel", channelNo);
        params.put("eventKey", key);
        params.put("eventValue", encode ? AesUtil.aesEncrypt(value) : value);
        params.put("encode", encode ? "1" : "0");
        // The Android ID is read once for either branch; when encode is true it is AES-encrypted
        // like the event value.
        params.put("androidId", encode ? AesUtil.aesEncrypt(PhoneUtil.getAndroidId(context)) : PhoneUtil.getAndroidId(context));
        params.put("createDate", date);
        // The sign is the MD5 of game, the SdkConstant.G_2 constant and the timestamp, joined in
        // that order.
        params.put("sign", MD5Util.getMD5(game + SdkConstant.G_2 + date));
        post(EVENT_LOG, params);
    }

    /**
     * 游戏传入的广告事件日志
     */
    public static void doReportAdLog(Map<String, Object> data) {
        Map<String, Object> params = baseParams();
        // putAll runs after the base values, so a key in data such as gameCode or createDate
        // replaces the one from baseParams.
        params.putAll(data);
        post(AD_EVENT_LOG, params);
    }

    /**
     * 追加一行到应用 files 目录下的本地日志文件
     */
    public static void saveLog(String log) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, log);
        // Null until the SDK has stored FilesDir; in that case the line only reaches the debug
        // log.
        String dir = PritatixSDK.getEnv("FilesDir");
        if (dir == null) {
            return;
        }
        try {
            // The second argument opens the file in append mode, so each call adds one line after
            // the existing content.
            FileOutputStream out = new FileOutputStream(new File(dir, LOCAL_LOG_FILE), true);
            out.write((log + "\n").getBytes(StandardCharsets.UTF_8));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Map<String, Object> baseParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("gameCode", SdkConfigManager.getInstanse().getGame());
        params.put("channel", SdkConfigManager.getInstanse().getChannelNo());
        params.put("createDate", DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss"));
        return params;
    }

    private static void post(final String path, Map<String, Object> params) {
        String logUrl = SdkConfigManager.getInstanse().getLogUrl();
        // A null or whitespace-only logUrl counts as not configured.
        if (PreCheck.isAnyBlank(logUrl)) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "log server unknown, not reported: " + params);
            return;
        }
        // The map is serialized to JSON and placed after "params=" as it is. The reply is only
        // logged, and no retry is made. path is final so the callback can name the endpoint that
        // answered.
        HttpUtils.asyncPost(logUrl + path, "params=" + JsonUtil.getInstance().toJson(params), new Callable<String>() {
            @Override
            public void call(String result) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, path + " report result: " + result);
            }
        });
    }
}
