/*
 * Drives SDK start-up from a game Activity: initSDK may show a privacy-policy dialog and a
 * phone-state permission prompt, and each path then reaches afterRequestPermission, which loads
 * the SDK configuration. The result arrives in onConfigSDK on the UI thread. On success it runs
 * the log-URL, IP, area, app-list and plugin setup and then notifies Observable observers. An
 * invalid status reports false to the constructor callback and shows a dialog that ends the
 * process. Channel numbers starting with "31" skip the policy dialog, the permission prompt, the
 * version check and the socket check. Login, logout, register and pay callbacks pass their JSON on
 * to PlugManager.
 */
package com.pritatix.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.CheckAndUpdateProtocolUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.view.PrivacyPolicyIndexDialog;

import java.util.Date;
import java.util.Map;
import java.util.Observable;

/**
 * Success is signalled to observers through Observable, not through the constructor callback.
 */
public class PritatixCommon extends Observable implements CallBackService {

    /**
     * Set in initSDK and used by every later step, so initSDK must run before any other method
     * here.
     */
    private Activity mActivity;

    /**
     * In this class it is only ever called with false, on an invalid configuration status.
     */
    private Callable<Boolean> mCallback;

    /**
     * A "31" prefix turns off the dialogs, the version check and the IP socket check.
     */
    private String mChannelNo;

    private String mGame;

    public PritatixCommon(Callable<Boolean> callback) {
        mCallback = callback;
    }

    public void initSDK(Activity activity) {

        mActivity = activity;
        mChannelNo = SdkConfigManager.getInstanse().getChannelNo();
        mGame = SdkConfigManager.getInstanse().getGame();

        // Example: channel "3105" skips straight to afterRequestPermission, while "1201" may show
        // the policy dialog first.
        if (!mChannelNo.startsWith("31")) {
            String brandType = "lt";
            // Example: game "1005" gives "jys", while game "2005" or a non-numeric game keeps
            // "lt".
            if (PreCheck.isNum(mGame) && !mGame.startsWith("2")) {
                brandType = "jys";
            }

            boolean isPolicyExist = SdkConfigManager.getInstanse().isPrivacyPolicyExist(activity);
            if (!isPolicyExist) {
                PrivacyPolicyIndexDialog policyIndexDialog = new PrivacyPolicyIndexDialog(activity, brandType);
                policyIndexDialog.setOnClickBottomListener(new PrivacyPolicyIndexDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        // The flag is stored before the permission step, so later launches count
                        // the policy as accepted and skip the dialog.
                        SharedPreferencesUtil.put(activity, "policy_exist_type_23", true);
                        dealPermission();
                    }
                });
                policyIndexDialog.show();
            } else {
                afterRequestPermission();
            }
        } else {
            // 渠道号以31开头时不弹隐私政策及权限弹框
            afterRequestPermission();
        }

        // This runs right away, without waiting for the dialog or the configuration to finish.
        PhoneUtil.getNotchInfo(activity);
    }

    /**
     * 登录回调
     *
     * @param jsonString        json
     * @param iPritaTixCallback 回调结果
     */
    @Override
    public void loginCallBack(String jsonString, IPritaTixCallback iPritaTixCallback) {
        // Only the JSON is forwarded; iPritaTixCallback is not used by these handlers.
        PlugManager.getInstance().login(jsonString);
    }

    /**
     * 退出登录回调
     *
     * @param jsonString        json
     * @param iPritaTixCallback 回调结果
     */
    @Override
    public void logoutCallBack(String jsonString, IPritaTixCallback iPritaTixCallback) {
        PlugManager.getInstance().logout(jsonString);
    }

    /**
     * 注册回调
     *
     * @param jsonString        json
     * @param iPritaTixCallback 回调结果
     */
    @Override
    public void registerCallBack(String jsonString, IPritaTixCallback iPritaTixCallback) {
        PlugManager.getInstance().register(jsonString);
    }


    /**
     * 支付回调
     *
     * @param jsonString        json
     * @param iPritaTixCallback 回调结果
     */
    @Override
    public void payCallBack(String jsonString, IPritaTixCallback iPritaTixCallback) {
        PlugManager.getInstance().pay(jsonString);
    }

    /**
     * 游戏关闭
     *
     * @param jsonString        json
     * @param iPritaTixCallback 回调结果
     */
    @Override
    public void quitCallBack(String jsonString, IPritaTixCallback iPritaTixCallback) {

    }

    /**
     * 游戏取消
     *
     * @param jsonString        json
     * @param iPritaTixCallback 回调结果
     */
    @Override
    public void cancelCallBack(String jsonString, IPritaTixCallback iPritaTixCallback) {

    }



    /**
     * 请求权限后回调
     */
    private void afterRequestPermission() {
        SdkConfigManager.getInstanse().initConfig(mActivity, new Callable<Integer>() {
            @Override
            public void call(Integer state) {
                // For official channels, the overseas flag must be set before onConfigSDK runs, so
                // configuration waits for the country check.
                if (BaseUtil.isOfficial(mChannelNo)) {
                    CheckAndUpdateProtocolUtil.getInstance().checkCountryVersion(mActivity, new Callable<Boolean>() {
                        @Override
                        public void call(Boolean isCrossTerritory) {
                            SdkConfigManager.getInstanse().setSupportOversea(isCrossTerritory);
                            onConfigSDK(state);
                            if (!mChannelNo.startsWith("31")) {
                                CheckAndUpdateProtocolUtil.getInstance().checkVersion(mActivity);
                            }
                        }
                    });
                } else {
                    onConfigSDK(state);
                    if (!mChannelNo.startsWith("31")) {
                        CheckAndUpdateProtocolUtil.getInstance().checkVersion(mActivity);
                    }
                }
            }
        });

        // 存储预配置信息
        savePreConfig();
    }

    private void checkIp() {
        // 是否需要进行ip检测
        Map<?, ?> ipCheck = SdkConfigManager.getInstanse().getPlugConfig("ipCheck");
        // If the key is absent, String.valueOf gives "null", which is not "1", so no socket check
        // runs.
        Object isNeedCheck = ipCheck.get("isNeedCheck");
        String isNeedCheckStr = String.valueOf(isNeedCheck);
        if (!PreCheck.isAnyBlankOrNull(isNeedCheckStr) && "1".equals(isNeedCheckStr)) {
            if (!mChannelNo.startsWith("31")) {
                SocketHelper.getInstance().run();
            }
        }

    }

    private void dealPermission() {

        // This is the only permission requested in this flow.
        String[] permissionList = {Manifest.permission.READ_PHONE_STATE};

        PermissionUtil.showPrivacyPermissionTip(mActivity, ResUtil.getString(mActivity,  "lt_phone_state_permission_msg"), permissionList, new Callable<Map<String, String[]>>() {

            // 隐私弹框请求权限操作完成后执行入口

            @Override
            public void call(Map<String, String[]> map) {

                // If the user agreed to nothing in the tip, the system prompt is skipped and
                // start-up carries on without it.
                if (map == null || map.size() <= 0 || map.get(PermissionUtil.AGREE_PERMISSION).length <= 0) {
                    // 未同意任何权限
                    afterRequestPermission();
                    return;
                }

                // Both the grant and the denial handlers continue start-up, so the permission
                // result never blocks initialization.
                PermissionUtil.requestPermission(mActivity,PermissionUtil.CODE_READ_PHONE_STATE, ResUtil.getString(mActivity, "lt_request_permission_msg"), 0, new PermissionUtil.PermissionGrant() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        afterRequestPermission();
                    }
                }, new PermissionUtil.PermissionDenied() {
                    @Override
                    public boolean onPermissionDenied(int requestCode) {
                        afterRequestPermission();
                        return true;
                    }
                });
            }
        });
    }

    /**
     * 获取应用列表配置
     */
    private void getAppInfoConfig() {
        try {
            // The fetched list is cached once per day. The saved compact date string decides
            // whether the cache is still current.
            String savedDate = String.valueOf(SharedPreferencesUtil.get(mActivity, "violation_app_info_file", "violation_app_info_date", ""));
            // Example: a date saved yesterday no longer matches today's string, so the list is
            // fetched again.
            if (PreCheck.isAnyBlank(savedDate) || !DateUtil.getDateStrCompact(new Date()).equals(savedDate)) {
                // 本地未存储或保存日期与当前日期不同时请求接口更新
                String encryptedApi = "QeXKdtKzTKeb5IW5sq72gWXZN8vEMZ8C8sXIWevxuhx3eSFNKvGIOrEwOjTP+PytEHp9+u5OKXUHY1CLZJkOMw==";
                String decryptApi = AesUtil.decrypt(encryptedApi);
                HttpUtils.asyncGet(decryptApi, "",
                        new Callable<String>() {
                            @Override
                            public void call(String appInfoConfig) {
                                // A blank reply, or one carrying the network-error text, leaves
                                // the cache and the date unchanged, so the next call tries again.
                                if (PreCheck.isAnyBlank(appInfoConfig) || appInfoConfig.contains("您当前网络不佳，请稍后再试")) {
                                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "获取违规性应用列表配置失败");
                                    return;
                                }

                                Map resultMap;
                                try {
                                    resultMap = JsonUtil.getInstance().fromJson(appInfoConfig, Map.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    resultMap = null;
                                }

                                // An unparsable reply is not cached, for the same reason.
                                if (resultMap == null) {
                                    return;
                                }

                                String dateStr = DateUtil.getDateStrCompact(new Date());
                                // The raw JSON is stored together with today's date, so the else
                                // branch can rebuild the same map on a later call that day.
                                SharedPreferencesUtil.put(mActivity, "violation_app_info_file", "violation_app_info_list", appInfoConfig);
                                SharedPreferencesUtil.put(mActivity, "violation_app_info_file", "violation_app_info_date", dateStr);

                                SdkConfigManager.getInstanse().setAppInfo(resultMap);
                            }
                        });
            } else {
                // 本地有当前日期的存储 从缓存读取信息
                String appInfoStr = String.valueOf(SharedPreferencesUtil.get(mActivity, "violation_app_info_file", "violation_app_info_list", ""));
                // Cached text that fails to parse is caught by the outer handler, which only logs
                // it.
                Map resultMap = JsonUtil.getInstance().fromJson(appInfoStr, Map.class);
                SdkConfigManager.getInstanse().setAppInfo(resultMap);
            }
        } catch (Exception ex) {
            // Any failure is logged and swallowed, so initialization is never interrupted by the
            // app-list step.
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "获取违规性应用列表配置异常");
            ex.printStackTrace();
        }
    }

    /**
     * 设置eev环境
     */
    private void switchEev() {
        // A configured log-monitor URL is kept. The built-in value is used only when none is set.
        String url = SdkConfigManager.getInstanse().getLogmonitorUrl();
        if (url == null) {
            String logUrl = "ODg6Cj290jF/9jyHyIBlUAGueup2F6kMRBqfDMdcwLI=";
            SdkConfigManager.getInstanse().setLogmonitorUrl(AesUtil.decrypt(logUrl));
        }
    }

    public void onConfigSDK(final int result) {
        // Posted to the UI thread because both branches touch the Activity, showing dialogs and
        // initializing plugins with it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A status that is neither success nor invalid does nothing: no callback, no
                // observer notification, no dialog.
                if (result == SdkConfigManager.STATUS_SUCCESS) {
                    // eev环境配置
                    switchEev();
                    // ip检测
                    checkIp();
                    PhoneUtil.getArea();
                    getAppInfoConfig();
                    // 初始化其它插件
                    PlugManager.getInstance().initOnActivity(mActivity);
                    // Without setChanged, notifyObservers does nothing. With no argument,
                    // observers receive null.
                    setChanged();
                    notifyObservers();
                } else if (result == SdkConfigManager.STATUS_INVALID) {
                    if (mCallback != null) {
                        mCallback.call(false);
                    }
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "回调游戏initSDK 结束");
                    // The dialog cannot be cancelled, so its only exit is the button, which kills
                    // the process.
                    new AlertDialog.Builder(mActivity)
                            .setTitle(ResUtil.getString(mActivity, "lt_package_abnormal_text"))
                            .setMessage(ResUtil.getString(mActivity, "lt_package_abnormal_msg"))
                            .setCancelable(false)
                            .setPositiveButton(ResUtil.getString(mActivity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }).show();
                }

            }
        });
    }


    public void savePreConfig() {

        String language = PhoneUtil.getLanguage(mActivity);

        // Only the device language is stored under the "preConfig" preferences.
        PreferencesUtil.savePreferences(mActivity, "preConfig", "language", language);
    }

}
