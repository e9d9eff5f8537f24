/*
 * Holds the SDK's runtime configuration as one process-wide instance: game and channel values read
 * from properties at construction, a set of service URLs, and five name-to-JSON maps for URL APIs,
 * channels, plugins, pay ways and resource values. A config travels as a token plus an encrypted
 * payload; verifyAndGetConfig accepts it only when the token equals an MD5 of the payload plus a
 * constant, and parseSdkConfig copies the decoded SdkConfig into the fields and maps.
 * loadLocalSdkConfig applies the saved file or the bundled properties config right away, while
 * initConfig fetches the server copy on a background thread with up to three attempts, calls back
 * once, and saves a response whose token differs from the local one. The remaining methods keep
 * privacy-consent records in SharedPreferences or encrypted files and post reports to the
 * log-monitor URL, which is set only once a config has been parsed.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.PrivacyPermissionBean;
import com.pritatix.sdk.bean.SdkConfig;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.ObjectUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @explain sdk配置项解析管理
 *
 */
public class SdkConfigManager {
    /**
     * Holder idiom: the JVM creates INSTANCE when getInstanse first touches this class, and class
     * initialisation guarantees a single instance even when threads race.
     */
    private static class SingletonHolder {
        private static final SdkConfigManager INSTANCE = new SdkConfigManager();
    }

    public static SdkConfigManager getInstanse() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Values handed to initConfig's callback: STATUS_SUCCESS once some config has been applied,
     * STATUS_INVALID when neither a saved nor a bundled config could be built.
     */
    public static final int STATUS_FAIL = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_INVALID = 2;

    /**
     * Milliseconds, measured from before initConfig's first request; once a failed attempt ends
     * past this mark, the local config is applied and reported early instead of waiting for all
     * three attempts.
     */
    public static final int TIMEOUT_DEFAULT = 3000;
    /**
     * Stored under the app's files directory in "pritatixSdk" and holds the raw server response
     * text, token included, so it can be verified again on the next load.
     */
    public static final String SDKCONFIG_SAVE_FILE = "sdkconfig.txt";
    public static final String LOCAL_PERMISSIONS_KEY = "local_permissions_key";

    private String mGame;
    private String mChannelNo;

    private String mPlatform;
    /**
     * Starts as an empty string, so getOaid returns "" rather than null until setOaid is called.
     */
    private String mOaid="";
    private String mApkSign;
    private int mOaidCode;
    /**
     * 存储关键字的信息
     */
    private Map<String, String> appInfo;


    private boolean supportOversea;

    //隐私协议
    public Map<String,PrivacyPermissionBean> mPrivacyPermission;


    /**
     * Volatile because initConfig's background thread writes these through parseSdkConfig while
     * other threads read them; each field is replaced as a whole, never changed in place.
     */
    private volatile String payUrl;
    private volatile String loginUrl;
    private volatile String accountUrl;
    private volatile String kernelUrl;
    private volatile String logUrl;
    private volatile String helpUrl;
    private volatile String bbsUrl;
    private volatile String logmonitorUrl;
    private volatile String backupLoginUrl1;
    private volatile String backupLoginUrl2;
    private volatile String backupPayUrl1;
    private volatile String backupPayUrl2;
    private volatile String recordBattery;
    private volatile String checkSim;

    /**
     * Filled by loadLocalSdkConfig or lazily by initConfig; its token is compared with the server
     * config's token to decide whether the response is saved.
     */
    private SdkConfig mLocalSdkConfig;
    /**
     * 地址接口map
     */
    private Map<String, String> mUrlApiMap;

    //插件列表
    private Map<String, String> mPlugConfigMap;

    //渠道配置
    private Map<String, String> mChannelConfigMap;

    //支付配置
    private Map<String, String> mPayConfigMap;

    //应用配置
    private Map<String, String> mValueConfigMap;

    /**
     * Game and channel are read from properties once here, so later property changes are not seen
     * through getGame or getChannelNo.
     */
    private SdkConfigManager() {
        mGame = PropertiesUtil.getPropertiesValue("game");
        mChannelNo = PropertiesUtil.getPropertiesValue("channelType");
        /**
         * 地址接口map
         */
        // initConfig's thread fills these while other threads read them
        mUrlApiMap = Collections.synchronizedMap(new HashMap<String, String>());
        // Like mUrlApiMap, these maps are only ever added to: a later config overwrites the names
        // it repeats, but names from an earlier config stay.
        mPlugConfigMap = Collections.synchronizedMap(new HashMap<String, String>());
        mChannelConfigMap = Collections.synchronizedMap(new HashMap<String, String>());
        mPayConfigMap = Collections.synchronizedMap(new HashMap<String, String>());
        mValueConfigMap = Collections.synchronizedMap(new HashMap<String, String>());
    }


    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getAccountUrl() {
        return accountUrl;
    }

    public void setAccountUrl(String accountUrl) {
        this.accountUrl = accountUrl;
    }


    public String getKernelUrl() {
        return kernelUrl;
    }

    public void setKernelUrl(String kernelUrl) {
        this.kernelUrl = kernelUrl;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public String getBbsUrl() {
        return bbsUrl;
    }


    public void setBbsUrl(String bbsUrl) {
        this.bbsUrl = bbsUrl;
    }

    public String getGame() {
        return mGame;
    }
    /**
     * parseSdkConfig sets this to the same value as logUrl, and both report methods append their
     * endpoint paths to it.
     */
    public String getLogmonitorUrl() {
        return logmonitorUrl;
    }

    public void setLogmonitorUrl(String logmonitorUrl) {
        this.logmonitorUrl = logmonitorUrl;
    }
    public String getPlatform() {
        return mPlatform;
    }

    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    public String getBackupLoginUrl1() {
        return backupLoginUrl1;
    }

    public void setBackupLoginUrl1(String backupLoginUrl1) {
        this.backupLoginUrl1 = backupLoginUrl1;
    }

    public String getBackupLoginUrl2() {
        return backupLoginUrl2;
    }

    public void setBackupLoginUrl2(String backupLoginUrl2) {
        this.backupLoginUrl2 = backupLoginUrl2;
    }

    public String getRecordBattery() {
        return recordBattery;
    }

    public void setRecordBattery(String recordBattery) {
        this.recordBattery = recordBattery;
    }

    public String getCheckSim() {
        return checkSim;
    }

    public void setCheckSim(String checkSim) {
        this.checkSim = checkSim;
    }

    public Map<String, String> getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(Map<String, String> appInfo) {
        this.appInfo = appInfo;
    }

    public boolean isSupportOversea() {
        return supportOversea;
    }

    public void setSupportOversea(boolean supportOversea) {
        this.supportOversea = supportOversea;
    }

    public String getBackupPayUrl1() {
        return backupPayUrl1;
    }

    public void setBackupPayUrl1(String backupPayUrl1) {
        this.backupPayUrl1 = backupPayUrl1;
    }

    public String getBackupPayUrl2() {
        return backupPayUrl2;
    }

    public void setBackupPayUrl2(String backupPayUrl2) {
        this.backupPayUrl2 = backupPayUrl2;
    }

    public String getChannelNo() {
        return mChannelNo;
    }

    public String getApkSign() {
        return mApkSign;
    }

    /**
     * Returns null for a name that no parsed config supplied.
     */
    public String getUrlApi(String key) {
        return mUrlApiMap.get(key);
    }

    public void setUrlApi(String key, String value) {
        mUrlApiMap.put(key, value);
    }

    public void setOaid(String oaid) {
        this.mOaid = oaid;
    }

    public String getOaid() {
        return mOaid;
    }

    public void setOaidCode(int code) {
        this.mOaidCode = code;
    }

    public int getOaidCode() {
        return mOaidCode;
    }

    /**
     * 根据key获取插件配置
     *
     * @param key 插件key
     */
    public Map<String, Object> getPlugConfig(String key) {
        // The entry is stored as a JSON string and decoded again on every call; when
        // JsonUtil.fromJson gives null, a fresh empty HashMap comes back, so callers never receive
        // null.
        Map<String, Object> map = JsonUtil.fromJson(mPlugConfigMap.get(key));
        if (map == null) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "未配置" + key);
            return new HashMap<>();
        }
        return map;
    }

    /**
     * 根据key获取渠道配置
     *
     * @param key 渠道key
     */
    public Map<String, Object> getChannelConfig(String key) {
        // Same lookup as getPlugConfig over the channel map: decoded per call, with an empty map
        // and a debug log when decoding gives null.
        Map<String, Object> map = JsonUtil.fromJson(mChannelConfigMap.get(key));
        if (map == null) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, key + "渠道获取配置参数失败");
            return new HashMap<>();
        }
        return map;
    }

    /**
     * 根据key获取支付配置
     *
     * @param key 支付key
     */
    public Map<String, Object> getPayConfig(String key) {
        // Same lookup over the pay-way map, falling back to an empty map when decoding gives null.
        Map<String, Object> map = JsonUtil.fromJson(mPayConfigMap.get(key));
        if (map == null) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, key + "支付方式获取配置参数失败");
            return new HashMap<>();
        }
        return map;
    }

    /**
     * 根据key获取配置值，未下发时从资源中读取
     *
     * @param key     配置项名
     */
    public String getResValue(Context context, String key) {
        // A server-supplied value wins only when non-empty; a resValues entry "x" mapped to ""
        // falls through to ResUtil.getString(context, "x").
        if (!TextUtils.isEmpty(mValueConfigMap.get(key))) {
            return mValueConfigMap.get(key);
        } else {
            return ResUtil.getString(context, key);
        }
    }
    /**
     * Applies the local config synchronously so URLs and maps are usable before initConfig's
     * network fetch, and caches it so initConfig does not rebuild it.
     */
    public void loadLocalSdkConfig(Context context){
        mLocalSdkConfig = getLocalSdkConfig(context);
        if(mLocalSdkConfig != null){
            parseSdkConfig(mLocalSdkConfig);
        }
    }

    /**
     * 加载本地配置，获取本地数据
     */
    private SdkConfig getLocalSdkConfig(Context context) {
        // Tries the saved server response first and the config bundled in properties second; the
        // bundled one is used only when the saved file is missing, unreadable or fails
        // verification.
        SdkConfig localConfig = null;
        // Same directory that initConfig writes the server response to.
        String filePath = context.getFilesDir().getPath() + "/pritatixSdk";
        // Any read or parse failure is swallowed and leaves localConfig null, which moves on to
        // the bundled config.
        try {
            String savedData = FileUtil.loadData(filePath, SDKCONFIG_SAVE_FILE);
            localConfig = verifyAndGetConfig(savedData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (localConfig == null) {
            String token = "";
            // The bundled config is the properties value whose key is the game name, stored
            // encrypted in the same form as a server payload.
            String encryptedConfig = PropertiesUtil.getPropertiesValue(mGame);
            String decryptedData = DesUtil.decryptConfig(encryptedConfig);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "解密后的默认配置：" + decryptedData);
            if (decryptedData != null) {
                try {
                    localConfig = JsonUtil.getInstance().fromJson(decryptedData, SdkConfig.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (localConfig != null) {
                    // The token is built exactly as verifyAndGetConfig checks it, so a server
                    // response with the same payload gets an equal token and initConfig skips
                    // saving it.
                    token = MD5Util.getMD5(encryptedConfig + BaseConstantUtil.G_1);
                    localConfig.setToken(token);
                }
            }
        }
        return localConfig;
    }

    /**
     * 验证token并获取sdkconfig
     */
    private SdkConfig verifyAndGetConfig(String data) {
        // A response containing this network-error message is rejected without parsing, as is
        // null.
        if (data != null && !data.contains("您当前网络不佳，请稍后再试")) {
            Map<String, Object> map = JsonUtil.fromJson(data);
            // Both the "token" and "SdkConfig" keys must be present; otherwise the result is null.
            if (map != null && map.get("token") != null && map.get("SdkConfig") != null) {
                String localtoken = map.get("token").toString();
                String encryptedConfig = map.get("SdkConfig").toString();
                // Integrity check: the MD5 of the encrypted payload plus G_1 must equal the sent
                // token exactly, otherwise the payload is not decrypted at all.
                String token = MD5Util.getMD5(encryptedConfig + BaseConstantUtil.G_1);
                if (token != null && token.equals(localtoken)) {
                    String json = DesUtil.decryptConfig(encryptedConfig);
                    if (json != null) {
                        SdkConfig config = null;
                        try {
                            config = JsonUtil.getInstance().fromJson(json, SdkConfig.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (config != null) {
                            // The verified token is kept on the config so initConfig can compare
                            // server and local tokens.
                            config.setToken(localtoken);
                        }
                        // Still null when the decrypted JSON could not be mapped to SdkConfig.
                        return config;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns at once and does all work on a new thread, so the callback runs on that thread; when
     * callable is non-null it is called exactly once, with STATUS_INVALID or STATUS_SUCCESS.
     */
    public void initConfig(final Context context, final Callable<Integer> callable) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String response = "";
                // Reuses the config loaded by loadLocalSdkConfig when that already ran.
                if (mLocalSdkConfig == null) {
                    mLocalSdkConfig = getLocalSdkConfig(context);
                }
                // Neither a saved nor a bundled config could be built, so there is nothing to fall
                // back on and no request is made.
                if (mLocalSdkConfig == null) {
                    if (callable != null) {
                        callable.call(STATUS_INVALID);
                    }
                    return;
                }

                // 获取配置文件版本
                String version = PropertiesUtil.getPropertiesValue(mGame + "_version");
                // Set after the first callback so that a server success following an early
                // fallback does not call back a second time.
                boolean isCallBack = false;
                // A properties value overrides the address; otherwise a built-in address kept
                // encrypted is used.
                String startUrl = PropertiesUtil.getPropertiesValue("sdkConfigUrl");

                //线上地址
                if (TextUtils.isEmpty(startUrl)) {
                    startUrl = AesUtil.decrypt("l0o+sf9jL0J6xYkhMqOHIuskVyzZ52W9hmBhoYvw9cM=");
                }
                StringBuffer buffer = new StringBuffer();
                // Request URL is base, game and config version joined by slashes, e.g. base "B",
                // game "g1", version "3" gives "B/g1/3".
                buffer.append(startUrl).append("/").append(mGame).append("/").append(version);
                long start = new Date().getTime();
                SdkConfig serverConfig = null; // 服务器返回配置
                int trytimes = 0;
                // Example: attempt 0 fails after 3500 ms, which passes TIMEOUT_DEFAULT, so the
                // local config is applied and STATUS_SUCCESS sent; if attempt 1 then succeeds, the
                // server config is parsed over it with no second callback.
                while (trytimes < 3) {
                    response = HttpUtils.get(buffer.toString(), "");
                    serverConfig = verifyAndGetConfig(response);

                    if (serverConfig == null) {
                        // 最后一次重试或超时后先用本地配置回调，且只回调一次
                        if (!isCallBack && (trytimes == 2
                                || ((new Date()).getTime() - start) >= TIMEOUT_DEFAULT)) {
                            // Callers get a usable configuration even though the server has not
                            // answered with a valid one.
                            parseSdkConfig(mLocalSdkConfig);
                            if (callable != null) {
                                callable.call(STATUS_SUCCESS);
                            }
                            isCallBack = true;
                        }
                        trytimes++;
                        // Attempts follow one another with no delay between them.
                        continue;
                    }
                    // Server values replace the local scalar fields, and its map entries are
                    // merged over the local ones.
                    parseSdkConfig(serverConfig);
                    if (!isCallBack && callable != null) {
                        callable.call(STATUS_SUCCESS);
                    }
                    break;
                }

                // Saves only when the server token differs from the local one, i.e. the payload
                // changed; the raw response is written so verifyAndGetConfig can check it on the
                // next load.
                if (serverConfig != null && !serverConfig.getToken().equals(mLocalSdkConfig.getToken())) {
                    String filePath = context.getFilesDir().getPath() + "/pritatixSdk";
                    try {
                        FileUtil.saveData(response, filePath, SDKCONFIG_SAVE_FILE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Computed last on this thread, so getApkSign returns null until initConfig's
                // thread gets here.
                mApkSign = ApkUtil.getApkFileSign(context);
            }
        }).start();
    }

    /**
     * Scalar URLs are overwritten even when the new config leaves them null, while each name/value
     * list is merged into its map; a null list leaves that map unchanged.
     */
    private void parseSdkConfig(SdkConfig sdkConfig) {
        payUrl = sdkConfig.getPayUrl();
        loginUrl = sdkConfig.getLoginUrl();
        accountUrl = sdkConfig.getAccountUrl();
        kernelUrl = sdkConfig.getKernelUrl();
        logUrl = sdkConfig.getLogUrl();
        // The log-monitor URL is not a separate config item; it always mirrors logUrl.
        logmonitorUrl = logUrl;
        helpUrl = sdkConfig.getHelpUrl();
        bbsUrl = sdkConfig.getBbsUrl();
        backupLoginUrl1 = sdkConfig.getBackupLoginUrl1();
        backupLoginUrl2 = sdkConfig.getBackupLoginUrl2();
        backupPayUrl1 = sdkConfig.getBackupPayUrl1();
        backupPayUrl2 = sdkConfig.getBackupPayUrl2();
        recordBattery = sdkConfig.getRecordBattery();
        checkSim = sdkConfig.getCheckSim();
        if (sdkConfig.getUrlApis() != null) {
            for (SdkConfig.Config object : sdkConfig.getUrlApis()) {
                mUrlApiMap.put(object.getName(), object.getValue());
            }
        }
        if (sdkConfig.getChannels() != null) {
            for (SdkConfig.Config object : sdkConfig.getChannels()) {
                mChannelConfigMap.put(object.getName(), object.getValue());
            }
        }
        if (sdkConfig.getPlugs() != null) {
            for (SdkConfig.Config object : sdkConfig.getPlugs()) {
                mPlugConfigMap.put(object.getName(), object.getValue());
            }
        }
        if (sdkConfig.getPayWays() != null) {
            for (SdkConfig.Config object : sdkConfig.getPayWays()) {
                mPayConfigMap.put(object.getName(), object.getValue());
            }
        }
        if (sdkConfig.getResValues() != null) {
            for (SdkConfig.Config object : sdkConfig.getResValues()) {
                mValueConfigMap.put(object.getName(), object.getValue());
            }
        }
    }

    /**
     * @return 获取隐私权限信息
     */
    public Map<String,PrivacyPermissionBean> getPrivacyPermissionMap(Context context){
        // Lazily parses permissions.json with Gson into a name-to-bean map and caches it; if
        // parsing yields null, the file is read again on the next call.
        if(mPrivacyPermission == null){
            String readJsonFile = FileUtil.readJsonFile("permissions.json", context);
            Gson gson = new Gson();
            Type type = new TypeToken<Map<String,PrivacyPermissionBean>>(){}.getType();
            mPrivacyPermission = gson.fromJson(readJsonFile,type);
        }
        return mPrivacyPermission;
    }

    /**********************************关键数据监听START**********************************/
    public void reportAppInfo(Activity activity, UserBean infoBean) {
        // Any exception in gathering or sending is logged and swallowed, so callers never see a
        // failure.
        try {
            Map<String, String> info = getAppInfo();
            // Nothing is reported until setAppInfo has supplied a non-empty map.
            if (info == null || info.isEmpty()) {
                return;
            }
            // ApkUtil.getInstallApp picks a package name using the appInfo map; a blank result
            // means there is nothing to report.
            String packageName = ApkUtil.getInstallApp(activity, info);

            if(PreCheck.isAnyBlank(packageName)){
                return;
            }

            String uid = infoBean.getSid();
            String sdkVersionName = PropertiesUtil.getPropertiesValue("sdkVersionName");
            String appVersionName = ApkUtil.getVersionName(activity);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Resolution is width by height in pixels, e.g. "1080x2340".
            String resolution = displayMetrics.widthPixels + "x" + displayMetrics.heightPixels;
            Date dates = new Date();
            String checkTime = DateUtil.getTimeFormat(dates, "yyyy-MM-dd HH:mm:ss");
            // Sign is the lowercase MD5 of game, package, uid, checkTime and G_2 joined with no
            // separators; the same checkTime string is sent, so the receiver can rebuild it.
            String sign = mGame + packageName + uid + checkTime + SdkConstant.G_2;
            sign = MD5Util.getMd5(sign).toLowerCase();

            Map<String, Object> data = new HashMap<>();
            data.put("packageNo", packageName);
            data.put("gameCode", mGame);
            data.put("channelNo", mChannelNo);
            data.put("sid", uid);
            data.put("checkTime", checkTime);
            data.put("gameVersion",appVersionName);
            data.put("sdkVersion", sdkVersionName);
            data.put("osVersion", PhoneUtil.getOsVersion());
            data.put("sdkVersion", sdkVersionName);
            data.put("screenDpi", resolution);
            data.put("sign", sign);
            // The endpoint path is appended to the log-monitor URL taken from the parsed config.
            String url = getInstanse().getLogmonitorUrl() + "/api/plugin_check_log!report.action";
            doReportAppInfo(activity, url, data, uid, packageName);
        } catch (Exception e) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "上报违规性应用列表异常");
            e.printStackTrace();
        }
    }

    /**
     * Starts a thread that posts the data; the outcome is only logged and never returned to the
     * caller.
     */
    private void doReportAppInfo(final Activity activity, final String reportUrl, final Map params,final String uid,final String packageName) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                HttpUtils.asyncPost(reportUrl, params, new Callable() {

                    @Override
                    public void call(Object obj) {
                        String result = (String) obj;
                        // A blank result or the network-error message counts as a failure.
                        if (!PreCheck.isAnyBlank(result) && !result.contains("您当前网络不佳，请稍后再试")) {
                            try {
                                JSONObject json = new JSONObject(result);
                                // Only a "success" status is logged; other statuses log nothing,
                                // and a missing "status" key throws into the catch below.
                                if ("success".equals(json.getString("status"))) {
                                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "上报违规性app信息成功");
                                }
                            } catch (Exception e) {
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "上报违规性app信息异常");
                                e.printStackTrace();
                            }
                        } else {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "上报违规性app信息失败");
                        }
                    }
                });
            }
        }).start();
    }
    /**********************************关键数据监听END**********************************/

    /********************************** SharedPreferences START **********************************/
    public void addAgreePrivacyPolicy(Activity activity, String key, String value) {
        SharedPreferencesUtil.put(activity, key, value, true);
    }

    public void cancelPrivacyPolicy(Activity activity, String key, String value) {
        try {
            SharedPreferencesUtil.remove(activity, key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isPrivacyPolicyExist(Activity activity) {
        // Reads a fixed key with false as the default.
        return (Boolean) SharedPreferencesUtil.get(activity, "policy_exist_type_23", false);
    }

    public boolean isPrivacyPolicyExist(Activity activity, String key, String value) {
        return (Boolean) SharedPreferencesUtil.get(activity, key, value, false);
    }

    //记录协议保存方式
    public void addAgreePrivacyPolicyRecord(String type) {
        // Records are kept per game and type: game "g1" with type "t" uses key "g1_t".
        final String game = PropertiesUtil.getPropertiesValue("game");
        final String channel = PropertiesUtil.getPropertiesValue("channelType");
        final String key = game + "_" + type;

        Calendar calendar = new GregorianCalendar();
        calendar.setTime(new Date());
        // Each record is the channel number followed by a 10-character yyyy-MM-dd date two years
        // ahead, e.g. channel "c7" gives "c7" plus that date.
        calendar.add(Calendar.YEAR, 2);
        //记录两年
        String formatTime = DateUtil.getTimeFormat(calendar.getTime(), "yyyy-MM-dd");
        String record = channel + formatTime;
        // Any failure while loading, decrypting, encrypting or saving is swallowed, and then
        // nothing is written.
        try {
            String value = null;
            String originRecords = FileUtil.loadPritatixData(key);
            // Existing records are decrypted and the new one is appended after a comma; repeated
            // calls add duplicate entries instead of replacing one.
            if (!TextUtils.isEmpty(originRecords)) {
                value = DesUtil.decrypt(originRecords);
            }
            String finalRecord = record;
            if (!TextUtils.isEmpty(value)) {
                finalRecord = value + "," + record;
            }
            String encryptRecord = DesUtil.encrypt(finalRecord);
            FileUtil.savePritatixData(encryptRecord, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //取消协议保存方式
    public void cancelPrivacyPolicyRecord(String type) {
        // Removes the current channel's record from the encrypted list for this type and returns
        // after the first match.
        final String game = PropertiesUtil.getPropertiesValue("game");
        final String channel = PropertiesUtil.getPropertiesValue("channelType");
        final String key = game + "_" + type;
        String value;
        String[] records;
        try {
            String originRecords = FileUtil.loadPritatixData(key);
            if (!TextUtils.isEmpty(originRecords)) {
                value = DesUtil.decrypt(originRecords);
            } else {
                return;
            }
            // A file that decrypts to nothing holds no records and is deleted.
            if (TextUtils.isEmpty(value)) {
                //没有保存记录
                FileUtil.deletePritatixFile(key);
                return;
            } else {
                records = value.split(",");
            }
            for (int i = 0; i < records.length; i++) {
                // A record is the channel number followed by its yyyy-MM-dd date
                if (records[i].startsWith(channel) && records[i].length() == channel.length() + 10) {
                    //这个渠道不允许
                    if (i == 0) {
                        // First record: cut it off, plus the following comma when more records
                        // follow, e.g. "c7D1,c8D2" becomes "c8D2".
                        String recordNum = records[i];
                        value = value.substring(recordNum.length());
                        if (records.length > 1) {
                            value = value.substring(1);
                        }
                    } else {
                        // Later record: remove its text along with the comma in front; replace
                        // removes every occurrence of that text.
                        String recordNum = "," + records[i];
                        value = value.replace(recordNum, "");
                    }
                    // When the only record is removed, an empty value is encrypted and saved; the
                    // next read decrypts to empty and deletes the file.
                    String encryptRecord = DesUtil.encrypt(value);
                    FileUtil.savePritatixData(encryptRecord, key);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //查询协议记录
    public boolean isPrivacyPolicyReport(String type) {
        // Answers whether the current channel has a record for this game and type.
        final String game = PropertiesUtil.getPropertiesValue("game");
        final String channel = PropertiesUtil.getPropertiesValue("channelType");
        final String key = game + "_" + type;
        String value;
        String[] records;
        try {
            String originRecords = FileUtil.loadPritatixData(key);
            if (!TextUtils.isEmpty(originRecords)) {
                value = DesUtil.decrypt(originRecords);
            } else {
                return false;
            }
            if (TextUtils.isEmpty(value)) {
                //没有保存记录
                FileUtil.deletePritatixFile(key);
                return false;
            } else {
                records = value.split(",");
            }
            for (int i = 0; i < records.length; i++) {
                // The length check keeps channel "c7" from matching a record of channel "c71":
                // that record is 3 + 10 = 13 characters, not 2 + 10 = 12.
                if (records[i].startsWith(channel) && records[i].length() == channel.length() + 10) {
                    //这个渠道允许
                    return true;
                }
            }
        } catch (Exception e) {
            // A read or decrypt failure deletes the file, so the next query starts with no
            // records.
            FileUtil.deletePritatixFile(key);
            return false;
        }
        return false;
    }

    /********************************** SharedPreferences END**********************************/

    /********************************** 隐私上报 START **********************************/
    public void reportPrivacyPolicyPermission(UserBean bean, boolean isCancel, String click, String type,Callable cb){
        // "node" is "2" when consent is withdrawn and "1" when it is given.
        Map<String,Object> params = new HashMap<>();
        params.put("channel",mChannelNo);
        params.put("account",bean.getSid());
        params.put("gameCode",mGame);
        params.put("node",isCancel ? "2":"1");
        //参数
        Map<String,Object> ext = new HashMap<>();
        ext.put("click",click);
        ext.put("type",type);
        // The click and type details are sent as a JSON string nested inside params.
        params.put("extInfo",JsonUtil.getInstance().toJson(ext));

        String date = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
        params.put("updateTime",date);
        params.put("version","1.0");
        // Sign is the MD5 of the updateTime string plus a fixed suffix; the same date string goes
        // out as updateTime, so the receiver can rebuild it.
        String token = date + "REPORT_SIGN_SALT_PLACEHOLDER";
        String sign = MD5Util.getMD5(token);
        params.put("sign",sign);

        // The body is a single form field, "params=" followed by the params map as JSON.
        String postString = String.format("params=%s", ObjectUtil.toJson(params));
        String url = SdkConfigManager.getInstanse().getLogmonitorUrl() + "/api/log_report!gdprAgreeLog.action";
        HttpUtils.asyncPost(url, postString, new Callable<String>() {
            @Override
            public void call(String result) {
                // cb, when given, is called once with null whatever the outcome: here on a blank
                // result, otherwise after the response is parsed, even if parsing throws.
                if (PreCheck.isAnyBlank(result)) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission fail");
                    if (cb != null) {
                        cb.call(null);
                    }
                    return;
                }
                try {
                    // The server's status is only logged and never passed to cb.
                    BaseBean bean = JsonUtil.getInstance().fromJson(result, BaseBean.class);
                    if(bean != null){
                        if ("success".equals(bean.getStatus())) {
                            //成功
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission success");
                        } else {
                            //失败
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission fail");
                        }
                    }else{
                        //失败
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission fail");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(cb != null){
                    cb.call(null);
                }
            }
        });
    }

    /********************************** 隐私上报 END **********************************/
}
