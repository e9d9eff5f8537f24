/*
 * BaseService is the default channel service that channel-specific subclasses extend. Most
 * account, payment and page entry points are empty, and logout and quit just return true, so a
 * subclass overrides only what its channel supports. initSDK stores the activity and callbacks and
 * reads the game, channel and orientation settings that later calls depend on, so it has to run
 * first. start and eventReport route calls by plug name: built-in names are handled here, other
 * names go to tool, monitor or social plugs from the PlugManager singleton, and "10" is reported
 * when no plug exists. Lifecycle events are forwarded to PlugManager, and getDeviceInfo returns
 * device identifiers as JSON, either plain or AES-encrypted.
 */
package com.pritatix.sdk.channel.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.dialog.QueryIdCardDialog;
import com.pritatix.sdk.dialog.ShowTipsDialog;
import com.pritatix.sdk.js.RoleInfoObject;
import com.pritatix.sdk.micro.MicroHelper;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.plug.base.MonitorPlug;
import com.pritatix.sdk.plug.base.SocialPlug;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.ExceptionReportUtil;
import com.pritatix.sdk.util.NetUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.view.CustomAlertDialog;
import com.pritatix.sdk.view.PrivacyPolicyDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseService implements IChannelService {
    /**
     * 渠道的Acitvity
     */
    protected Activity mActivity;
    /**
     * 初始化时传入的回调
     */
    public Callable<Boolean> mCallback;
    /**
     * sdk回调
     */
    protected IPritaTixCallback mIPritaTixCallback;
    /**
     * 初始化渠道配置
     */
    protected String mGame, mChannelNo, mGameName, mMedia;
    /**
     * sdk初始化结果
     */
    protected boolean isServiceInit = false;
    /**
     * 全局回调
     */
    protected Callable<Object> mGlobalCallback;

    /**
     * 子类重写 - 设置渠道
     *
     * @param channel 渠道名
     */
    public void setChannel(String channel) {

    }

    /**
     * 子类初始化SDK
     *
     * @param activity      游戏activity
     * @param sdkCallback   sdk回调
     * @param initCallback  初始化回调
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void initSDK(Activity activity, final IPritaTixCallback sdkCallback, Callable<Boolean> initCallback) {
        // Almost every later method dereferences mActivity, and start and getDeviceInfo also read
        // mChannelNo and mGame. A subclass that overrides initSDK without calling this version
        // leaves these fields null. Nothing in this class sets isServiceInit to true, so isInit
        // stays false unless a subclass sets it.
        this.mActivity = activity;
        this.mIPritaTixCallback = sdkCallback;
        this.mCallback = initCallback;
        // mGame selects game-specific branches in showWebView ("mole") and getDeviceInfo ("wd").
        // mChannelNo is passed to BaseUtil.isOfficial and to the event logs in eventReport.
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        mGameName = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME_NAME);
        mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        mMedia = PropertiesUtil.getPropertiesValue("media");
        /**
         * 0 横屏 1 竖屏
         */
        String screenOrientation = PropertiesUtil.getPropertiesValue("screenOrientation");
        // "0" requests sensor landscape and "1" requests sensor portrait. Any other value,
        // including a missing one, leaves the activity's orientation as it was; the constant-first
        // equals calls accept null without throwing.
        if ("0".equals(screenOrientation)) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if ("1".equals(screenOrientation)) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * 快速注册
     *
     * @param callback 快速注册回调
     */
    @Override
    public void fastRegister(IPritaTixCallback callback) {

    }

    /**
     * 常规注册
     *
     * @param callback 常规注册回调
     */
    @Override
    public void register(IPritaTixCallback callback) {

    }

    /**
     * qq登录
     */
    @Override
    public void qqLogin(IPritaTixCallback callback) {

    }

    /**
     * 微信登录
     */
    @Override
    public void wxLogin(IPritaTixCallback callback) {

    }

    /**
     * 登录
     */
    @Override
    public void login(IPritaTixCallback callback) {

    }

    /**
     * cp登录接口，传token 参数
     *
     * @param data
     */
    @Override
    public void cloudLogin(String data) {

    }

    /**
     * cp的登录接口 调用渠道登录
     */
    @Override
    public void pritatixLogin(IPritaTixCallback callback) {

    }

    /**
     * 登录结果通知
     *
     * @param data
     */
    @Override
    public void loginNotify(String data) {

    }

    /**
     * 注销
     */
    @Override
    public boolean logout(IPritaTixCallback callback) {
        // Default logout does nothing with the callback and reports success by returning true.
        return true;
    }

    /**
     * 切换账号（无参数）
     */
    @Override
    public void switchAccount(IPritaTixCallback callback) {

    }

    /**
     * 退出sdk（无参数）
     */
    @Override
    public boolean quit(IPritaTixCallback callback) {
        // Like logout, the default quit never invokes the callback and always returns true.
        return true;
    }

    /**
     * 激活sdk
     */
    @Override
    public void activate(IPritaTixCallback callback) {

    }

    /**
     * 找回密码
     */
    @Override
    public void findPwd(IPritaTixCallback callback) {

    }

    /**
     * 修改密码
     */
    @Override
    public void modifyPwd(IPritaTixCallback callback) {

    }

    /**
     * 账号中心
     */
    @Override
    public void accountCenter(IPritaTixCallback callback) {

    }

    /**
     * 实名认证
     */
    @Override
    public void realNameAuth(Callable callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用realNameAuth 接口");
        // With no callback the dialog is never shown, because the id-card result would have
        // nowhere to go.
        if (null == callback) {
            return;
        }
        new QueryIdCardDialog(mActivity).showIdCardDialog(callback);
    }

    /**
     * 获取渠道配置
     *
     * @param key 渠道配置的键
     * @return 渠道配置对应的值
     */
    @Override
    public String getPropertiesValue(String key) {
        // If the requested key has no value, or the value is blank per PreCheck.isAnyBlank, the
        // "channelType" property is returned instead. So getPropertiesValue("unknownKey") yields
        // the channel type rather than null.
        String channelConfig = PropertiesUtil.getPropertiesValue(key);
        if (PreCheck.isAnyBlank(channelConfig)) {
            channelConfig = PropertiesUtil.getPropertiesValue("channelType");
        }
        return channelConfig;
    }

    /**
     * 游戏专用接口
     *
     * @param plugName   插件名称
     * @param param      插件参数
     */
    @Override
    public void start(String plugName, Callable<Object> callback) {
        // The param is passed as null, so handlers that read it get null. For example,
        // ShowPermissionTip then passes a null permission array.
        start(plugName, callback, null);
    }

    /**
     * Built-in names are tested in a fixed order, and the first match handles the call and
     * returns. Only names that match none of them reach the generic tool-plug lookup at the end.
     * The whole body sits inside a catch that prints the exception, so failures in dialogs or
     * plugs never reach the game, and the callback is not called on failure.
     */
    @Override
    public void start(String plugName, Callable callback, String param) {
        try {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用start接口 plugName：" + plugName);
            // Tips shows ShowTipsDialog with param as the tip content and hands it the game's
            // callback.
            if (!TextUtils.isEmpty(plugName) && "Tips".equalsIgnoreCase(plugName)) {
                //显示提示公告信息
                ShowTipsDialog showTipsDialog = new ShowTipsDialog(mActivity, param, callback);
                showTipsDialog.showTips();
                return;
            }
            if (!TextUtils.isEmpty(plugName) && "CancelAccount".equalsIgnoreCase(plugName)) {
                //注销账号
                if (BaseUtil.isOfficial(mChannelNo)) {
                    String buildPath = AesUtil.decrypt("Hry/SNqn/FTLgtsR5TZtaKtm5hZz4+IyGsMp34Z3FtjXS1nylDcWsq7SohlljW+h");
                    Uri uri = Uri.parse(buildPath);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mActivity.startActivity(intent);
                } else {
                    //渠道号以31开头时不弹框
                    if (mChannelNo.startsWith("31")) {
                        return;
                    }
                    //三方渠道弹框提示
                    final CustomAlertDialog dialog = new CustomAlertDialog(mActivity);
                    // The dialog cannot be cancelled, so the confirm button, which only dismisses
                    // it, is the one way to close it.
                    dialog.setCancelable(false);
                    dialog.setMessage(ResUtil.getString(mActivity, "lt_channel_cancel_account_tip"));
                    dialog.setPositiveButton(ResUtil.getString(mActivity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.create().show();
                }
                return;
            }
            if (!TextUtils.isEmpty(plugName) && "ShowPermissionTip".equalsIgnoreCase(plugName)) {
                //展示系统权限申请提示
                PermissionUtil.showPrivacyPermissionTip(mActivity, param == null ? null : param.split(","), callback);
                return;
            }
            if (!TextUtils.isEmpty(plugName) && "Privacy".equalsIgnoreCase(plugName)) {
                //展示用户协议
                PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog(mActivity,false);
                // Privacy opens PrivacyPolicyDialog with argument 1. Protocol and License below
                // share argument 3.
                privacyPolicyDialog.show(1,null);
                return;
            }
            if (!TextUtils.isEmpty(plugName) && ("Protocol".equalsIgnoreCase(plugName) || "License".equalsIgnoreCase(plugName))) {
                //展示版权协议  授权协议
                PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog(mActivity,false);
                privacyPolicyDialog.show(3,null);
                return;
            }
            if (!TextUtils.isEmpty(plugName) && "MicroCommunity".equalsIgnoreCase(plugName)) {
                //微社区相关
                MicroHelper.getInstance().microCommunity(mActivity, param, callback);
                return;
            }
            if (!TextUtils.isEmpty(plugName) && "ReportAdEventLog".equalsIgnoreCase(plugName)) {
                //广告事件日志上报
                Gson gson = new Gson();
                // Gson returns null for a null or empty string, so a missing param is logged and
                // dropped along with an empty map. Malformed JSON makes Gson throw, which the
                // outer catch absorbs.
                Map map = gson.fromJson(param, Map.class);
                if (null == map || map.size() <= 0) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用ReportAdEventLog接口错误: 参数不能为空");
                    return;
                }
                ExceptionReportUtil.doReportAdLog(map);
                return;
            }
            if (!TextUtils.isEmpty(plugName) && "helper".equalsIgnoreCase(plugName)) {
                // The customer-service route needs the "Sobot" plug to be both supported and
                // obtainable. It passes a null callback, so the game's callback is never invoked
                // on this path.
                if (PlugManager.getInstance().isPlugSupport("Sobot") && PlugManager.getInstance().getToolPlug("Sobot", mActivity) != null) {
                    PlugManager.getInstance().getToolPlug("Sobot", mActivity).start(mActivity, null, param);
                } else {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用客服获取未读数接口错误: 插件不存在");
                }
                return;
            }
            // Without the plug this falls through to the generic path, which reports "10".
            if (!TextUtils.isEmpty(plugName) && "ScreenShot".equalsIgnoreCase(plugName) && PlugManager.getInstance().getToolPlug("ScreenShot", mActivity) != null) {
                //手机截图分享
                PlugManager.getInstance().getToolPlug("ScreenShot", mActivity).start(mActivity, callback, param);
                return;
            }
            if (!TextUtils.isEmpty(plugName) && "TouTiaoReport".equalsIgnoreCase(plugName)) {
                //头条上报接口
                TouTiaoReport(param);
                return;
            }
            /*
             * 游戏登录页面设置云电话号码
             * 参数不能为null，非空时必须是手机号
             */
            if (!TextUtils.isEmpty(plugName) && "PutPhoneNumForLoginDialog".equalsIgnoreCase(plugName)) {
                try {
                    // A null param is rejected. An empty string passes both checks and is stored,
                    // so it overwrites any earlier number. A non-empty value must satisfy
                    // PreCheck.isPhoneNum: for example "abc" is logged and not stored, while a
                    // valid number is saved.
                    if(param == null){
                        BaseUtil.logErrorMsg(ConstantUtil.TAG, "参数不能为空");
                        return;
                    }
                    if (!param.isEmpty() && !PreCheck.isPhoneNum(param)) {
                        BaseUtil.logErrorMsg(ConstantUtil.TAG, "无法帮助填充账号，必须是手机号！！！");
                    } else {
                        // The number is saved through SharedPreferencesUtil under exactly this
                        // key, and it is the only persistent effect of this branch.
                        SharedPreferencesUtil.put(mActivity, "TAP_CLOUND_PHONE_SET", param);
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                }
                return;
            }
            // This generic path is reached by any unmatched name, including a null or empty one
            // and ScreenShot when its plug is missing. Whatever the plug does with the callback
            // and param is up to the plug.
            ToolPlug toolPlug = PlugManager.getInstance().getToolPlug(plugName, mActivity);
            if (toolPlug != null) {
                toolPlug.start(mActivity, callback, param);
            } else {
                //插件不存在
                if (null != callback) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用start接口 10");
                    // "10" is the code this class reports for a missing plug; eventReport sends
                    // the same value.
                    callback.call("10");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用头条上报接口
     */
    private void TouTiaoReport(String reportInfo) {
        try {
            String destPlug = "TouTiao";
            // The TouTiao monitor plug must be both supported and present before the payload is
            // examined. A blank payload is logged and ignored.
            if (PlugManager.getInstance().isPlugSupport(destPlug) && null != PlugManager.getInstance().getMonitorPlug(destPlug)) {
                if (PreCheck.isAnyBlankOrNull(reportInfo)) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用头条失败: 参数为空");
                    return;
                }
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用头条上报参数: " + reportInfo);
                MonitorPlug monitorPlug = PlugManager.getInstance().getMonitorPlug(destPlug);
                // The raw string is parsed only to read its type, and the original string is what
                // each plug method receives. Invalid JSON throws JSONException, which the catch
                // below logs.
                JSONObject jsonObject = new JSONObject(reportInfo);
                // When "type" is absent the report is treated as "pay". {"type":"register"} goes
                // to register, and {"type":"level"} goes to eventReport("level", wholeJson).
                String type = jsonObject.optString("type", "pay");
                if ("pay".equals(type)) {
                    monitorPlug.pay(reportInfo);
                } else if ("register".equals(type)) {
                    monitorPlug.register(reportInfo);
                } else {
                    monitorPlug.eventReport(type, reportInfo);
                }
            } else {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用头条失败: 插件不存在");
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用头条上报出现异常");
        }
    }

    /**
     * 游戏关闭插件
     *
     * @param plugName 插件名称
     */
    @Override
    public void close(String plugName) {
        // Closing a plug that cannot be obtained is a silent no-op.
        ToolPlug toolPlug = PlugManager.getInstance().getToolPlug(plugName, mActivity);
        if (toolPlug != null) {
            toolPlug.close();
        }
    }

    /**
     * 邀请的好友
     */
    @Override
    public void invite(String plugName, String msg, Callable<String> callback) {
        // invite, share and the other social methods below all follow the same pattern: look up
        // the social plug by name and do nothing when it is missing. In that case the callback is
        // never called, unlike start's "10".
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(plugName, mActivity);
        if (socialPlug != null) {
            socialPlug.invite(msg, callback);
        }
    }

    /**
     * 分享
     */
    @Override
    public void share(String plugName, String msg, Callable<String> callback) {
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(plugName, mActivity);
        if (socialPlug != null) {
            socialPlug.share(msg, callback);
        }
    }

    /**
     * 上传成就
     */
    @Override
    public void unlockAchievement(String plugName, String achievementId, int forceUnlock) {
        // forceUnlock is passed through unchanged; this class puts no rule on its value.
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(plugName, mActivity);
        if (socialPlug != null) {
            socialPlug.unlockAchievement(achievementId, forceUnlock);
        }
    }

    /**
     * 上传当前用户的分数到排行榜
     */
    @Override
    public void submitScore(String plugName, String leaderboardId, long score) {
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(plugName, mActivity);
        if (socialPlug != null) {
            socialPlug.submitScore(leaderboardId, score);
        }
    }

    /**
     * 显示排行榜UI
     */
    @Override
    public void showLeaderboards(String plugName) {
        // The leaderboard and achievement screens get the stored activity to show their UI in.
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(plugName, mActivity);
        if (socialPlug != null) {
            socialPlug.showLeaderboards(mActivity);
        }
    }

    /**
     * 显示成就UI
     */
    @Override
    public void showAchievements(String plugName) {
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(plugName, mActivity);
        if (socialPlug != null) {
            socialPlug.showAchievements(mActivity);
        }
    }

    /**
     * 社交插件请求
     */
    @Override
    public void request(String plugName, String msg, Callable<String> callback) {
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(plugName, mActivity);
        if (socialPlug != null) {
            socialPlug.request(msg, callback);
        }
    }

    /**
     * 调取客服 参数为 不同渠道特有的参数
     */
    @Override
    public void helper(String url, String userId, String userName, IPritaTixCallback callback) {
        // The default helper only logs; the callback is not invoked, so customer service works
        // only where a subclass overrides this.
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用helper 接口");
    }

    /**
     * 调取客服 未登录情况下
     *
     * @param callback 回调
     */
    @Override
    public void helperUnLogin(IPritaTixCallback callback) {
        // The logged-out case goes through helper with empty strings, so a subclass overriding
        // helper covers both cases.
        helper("", "", "", callback);
    }

    /**
     * 显示Webview 参数为json
     */
    @Override
    public void showWebView(String json) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用showWebView 接口--》" + json);
        // A blank JSON argument shows a short "parameter is empty" toast and nothing opens.
        if (PreCheck.isAnyBlank(json)) {
            Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_param_is_empty"), Toast.LENGTH_SHORT).show();
            return;
        }
        String url;
        UserBean bean = new UserBean();
        try {
            // optString returns "" for missing keys, so absent fields become empty strings rather
            // than null. userId is stored as the bean's sid.
            JSONObject jsObject = new JSONObject(json);
            url = jsObject.optString("url");
            String notifyUrl = jsObject.optString("notifyUrl");
            bean.setSid(jsObject.optString("userId"));
            bean.setUrl(url);
            bean.setRoleId(jsObject.optString("roleId"));
            bean.setRoleName(jsObject.optString("roleName"));
            bean.setZoneId(jsObject.optString("zoneId"));
            bean.setZoneName(jsObject.optString("zoneName"));
            bean.setNotifyUrl(notifyUrl);
            //浏览器打开H5页面
            if ("mole".equals(mGame) && PreCheck.isAnyBlankOrNull(notifyUrl)) {
                openBrowser(url);
            } else {
                openSDKActivity(RoleInfoObject.class.getName(), bean.getUrl(), bean.objToStr(), "lt_custom_webview");
            }
        } catch (JSONException e) {
            // Malformed JSON is printed only; no page opens and the user sees nothing.
            e.printStackTrace();
        }
    }

    /**
     * 实现openBrowser()方法 自动打开系统默认浏览器
     */
    private void openBrowser(String url) {
        Uri uri = null;
        try {
            // Any failure, such as no app being able to handle the URI, is caught and shown as a
            // toast telling the user to install or set a default browser.
            uri = Uri.parse(url);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // FLAG_ACTIVITY_NEW_TASK starts the browser in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(mActivity, "找不到默认浏览器，请前往安装或设置默认浏览器后再重试~", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 打开SDK内置页面
     */
    protected void openSDKActivity(String className, String webUrl, String userInfo, String layout) {

        // The page receives four string extras under these exact keys.
        Bundle bundle = new Bundle();

        bundle.putString("url", webUrl);
        bundle.putString("objectName", className);
        bundle.putString("userInfo", userInfo);
        bundle.putString("layout", layout);

        final Intent intent = new Intent();
        intent.setClass(mActivity, SdkActivity.class);
        intent.putExtras(bundle);
        // Request code 1 is used, so the page's result comes back to the host activity's
        // onActivityResult with requestCode 1.
        mActivity.startActivityForResult(intent, 1);
    }

    /**
     * 发起支付
     */
    @Override
    public void pay(String json, IPritaTixCallback callback) {

    }

    /**
     * 查询单笔订单
     */
    @Override
    public void getPayOrderStatus(String json, Callable<String> callback) {

    }

    /**
     * 上报事件
     *
     * @param plugName 插件名称
     * @param key      事件键
     * @param value    事件值
     */
    @Override
    public void eventReport(String plugName, String key, String value) {
        // The callback is null here, so an unknown plug name fails silently instead of reporting
        // "10".
        eventReport(plugName, key, value, null);
    }

    @Override
    public void eventReport(String plugName, String key, String value, Callable<Object> callback) {
        // Routing runs in this order: a blank name goes to every monitor plug, then the two log
        // names, then the AF and FF pairs, then a named monitor plug, then a named tool plug, and
        // finally "10". Only the tool-plug path and the missing-plug path use the callback.
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏上报" + plugName + "，key=" + key + "，value=" + value);
        if (PreCheck.isAnyBlank(plugName)) {
            //未指定插件时，上报到所有统计插件
            Map<String, MonitorPlug> map = PlugManager.getInstance().getMonitorPlugs();
            // Null entries in the monitor map are skipped. The callback is not used when
            // broadcasting.
            for (Map.Entry<String, MonitorPlug> entry : map.entrySet()) {
                MonitorPlug plug = entry.getValue();
                if (plug != null) {
                    plug.eventReport(key, value);
                }
            }
            return;
        }
        if ("LogMonitor".equalsIgnoreCase(plugName)) {
            //普通渠道日志上报
            ExceptionReportUtil.eventLog(mActivity, false, key, value, mGame, mChannelNo);
            return;
        } else if ("EncodeLogMonitor".equalsIgnoreCase(plugName)) {
            //加密日志上报
            ExceptionReportUtil.eventLog(mActivity, true, key, value, mGame, mChannelNo);
            return;
        }
        // AF and FF are compared case-sensitively, unlike LogMonitor and EncodeLogMonitor above.
        if ("AF".equals(plugName)) {
            //Adjust与Google Analytics上报，key以逗号拼接
            String[] eventInfo;
            // The key must contain a comma. A key such as "buy" is logged and dropped, so neither
            // plug receives it.
            if (PreCheck.isAnyBlank(key) || !key.contains(",")) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏上报AF事件，键拼接错误");
                return;
            }
            // For "buy,purchase", "buy" goes to the LtAdjust plug and "purchase" to the
            // GoogleAnalytics plug; an empty half is kept, as in "buy,". Anything after a second
            // comma is ignored. Each half is sent only if its plug exists.
            eventInfo = key.split(",", -1);
            //软广监测
            MonitorPlug monitorPlug_af = PlugManager.getInstance().getMonitorPlug("LtAdjust");
            //统计插件
            MonitorPlug monitorPlug_ga = PlugManager.getInstance().getMonitorPlug("GoogleAnalytics");
            if (null != monitorPlug_af) {
                monitorPlug_af.eventReport(eventInfo[0], value);
            }
            if (null != monitorPlug_ga) {
                monitorPlug_ga.eventReport(eventInfo[1], value);
            }
            return;
        }
        if ("FF".equals(plugName)) {
            //AppsFlyer与Google Analytics上报，key以逗号拼接
            String[] eventInfo;
            if (PreCheck.isAnyBlank(key) || !key.contains(",")) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏上报FF事件，key拼接错误");
                return;
            }
            // FF splits the key exactly like AF. Its first half goes to the AppsflyerLog plug
            // instead of LtAdjust, and the second half still goes to GoogleAnalytics.
            eventInfo = key.split(",", -1);
            //软广监测
            MonitorPlug monitorPlug_af = PlugManager.getInstance().getMonitorPlug("AppsflyerLog");
            //统计插件
            MonitorPlug monitorPlug_ga = PlugManager.getInstance().getMonitorPlug("GoogleAnalytics");
            if (null != monitorPlug_af) {
                monitorPlug_af.eventReport(eventInfo[0], value);
            }
            if (null != monitorPlug_ga) {
                monitorPlug_ga.eventReport(eventInfo[1], value);
            }
            return;
        }
        //其他统计上报
        MonitorPlug monitorPlug = PlugManager.getInstance().getMonitorPlug(plugName);
        if (null != monitorPlug) {
            monitorPlug.eventReport(key, value);
            return;
        }
        //工具类上报
        ToolPlug toolPlug = PlugManager.getInstance().getToolPlug(plugName, mActivity);
        if (null != toolPlug) {
            toolPlug.eventReport(mActivity, key, value, callback);
            return;
        }
        //插件不存在
        if (null != callback) {
            // With no matching plug and no callback, the event is dropped without any log.
            callback.call("10");
        }
    }

    /**
     * 创建角色上报
     */
    @Override
    public void createRoleReport(String json, IPritaTixCallback callback) {
        // The default role-creation, login and level-up reports only log the JSON. Their callbacks
        // are never invoked.
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用createRoleReport 接口--》" + json);
    }

    /**
     * 角色登陆上报
     */
    @Override
    public void loginReport(String json, IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用loginReport 接口--》" + json);
    }

    /**
     * 角色升级上报
     */
    @Override
    public void levelUpReport(String json, IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用levelUpReport 接口--》" + json);
    }

    /**
     * 游戏交易日志
     */
    @Override
    public void spendingList(IPritaTixCallback callback) {

    }

    /**
     * 充值排行榜
     */
    @Override
    public void rechargeList(IPritaTixCallback callback) {

    }

    @Override
    public void upgradePhone(IPritaTixCallback callback) {

    }

    /**
     * 账号安全
     *
     * @param callback
     */
    @Override
    public void security(IPritaTixCallback callback) {

    }

    /**
     * 绑定账户
     *
     * @param callback
     */
    @Override
    public void bindAccount(IPritaTixCallback callback) {

    }

    /**
     *  解绑
     */
    @Override
    public void unbindAccount(IPritaTixCallback callback) {

    }

    /**
     * 手机绑定
     *
     * @param callback
     */
    @Override
    public void bindPhone(IPritaTixCallback callback) {

    }

    /**
     * 切换账户 登录新账号
     *
     * @param callback
     */
    @Override
    public void switchAccount(final String data, final IPritaTixCallback callback) {

    }

    /**
     * 协议页面
     *
     * @param callback
     */
    @Override
    public void protocol(IPritaTixCallback callback) {

    }

    /**
     * 获取渠道扩展信息
     *
     * @param channel
     * @param key
     * @param callback
     */
    @Override
    public void getChannelExtInfo(String channel, String key, Callable<String> callback) {

    }

    /**
     * 游戏调用渠道方回调方法
     *
     * @param callback
     */
    @Override
    public void connect(String channel, Callable<Integer> callback) {

    }

    /**
     * 游戏調用渠道方回調方法
     *
     * @param callback
     */
    @Override
    public void disconnect(String channel, Callable<Integer> callback) {

    }

    /**
     * 获取设备ID
     *
     * @return deviceInfo
     */
    @Override
    public String getDeviceInfo() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用getDeviceInfo 接口");
        // The no-argument form uses type "0", which returns the plain, unencrypted values.
        return getDeviceInfo("0");
    }

    @Override
    public String getDeviceInfo(String deviceInfoType) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用getDeviceInfo 带参接口");
        // The warning is only logged; device info is still collected and returned even before
        // initialisation.
        if (BaseUtil.isOfficial(mChannelNo) && !isServiceInit) {
            //渠道sdk未初始化完毕时给出提示
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "请在收到sdk初始化完成回调后再调用getDeviceInfo接口");
        }
        Map<String, String> deviceIds = new HashMap<>();
        // The first entry records "1" or "0" for whether a fixed installer package is present on
        // the device. Every mode except "5" keeps this flag.
        String xposedInstaller = "de.robv.android.xposed.installer";
        boolean isInstall = ApkUtil.hasInstallApp(mActivity, xposedInstaller);
        deviceIds.put("is_xposed", isInstall ? "1" : "0");
        String imei;
        String mac;
        String serialno;
        // The "wd" game uses its own IMEI, MAC and serial getters. Other games listed in
        // SdkConstant.NEW_MAC_GAMES differ only in their MAC source.
        if ("wd".equals(mGame)) {
            imei = PhoneUtil.getImeiForWd(mActivity);
            mac = PhoneUtil.getWdMac(mActivity);
            serialno = PhoneUtil.getSerialNumber();
        } else {
            imei = PhoneUtil.getImei(mActivity);
            serialno = PhoneUtil.getSerialno();
            if (Arrays.asList(SdkConstant.NEW_MAC_GAMES).contains(mGame)) {
                mac = PhoneUtil.getLogmonitorMac();
            } else {
                mac = PhoneUtil.getMac(mActivity);
            }
        }
        String androidId = PhoneUtil.getAndroidId(mActivity);
        String oaid = SdkConfigManager.getInstanse().getOaid();
        String osVer = PhoneUtil.getOsVersion();
        String terminInfo = PhoneUtil.getDeviceMODEL();
        String ip = NetUtil.getIp(mActivity);
        // Type "1" AES-encrypts all eight identifiers and keeps the plain install flag. Type "5"
        // returns a separate map. Any other value, including null, returns the plain values.
        if ("1".equals(deviceInfoType)) {
            //加密返回
            deviceIds.put("mac", AesUtil.aesEncrypt(mac));
            deviceIds.put("imei", AesUtil.aesEncrypt(imei));
            deviceIds.put("serialno", AesUtil.aesEncrypt(serialno));
            deviceIds.put("androidId", AesUtil.aesEncrypt(androidId));
            deviceIds.put("oaid", AesUtil.aesEncrypt(oaid));
            deviceIds.put("osVer", AesUtil.aesEncrypt(osVer));
            deviceIds.put("terminInfo", AesUtil.aesEncrypt(terminInfo));
            deviceIds.put("ip", AesUtil.aesEncrypt(ip));
        } else if ("5".equals(deviceInfoType)) {
            //加密返回 - oaid androidId
            Map<String, String> map = new HashMap<>();
            // For example, getDeviceInfo("5") yields JSON with only oaid and androidId, both
            // encrypted, plus encode "1". The install flag is left out.
            map.put("oaid", AesUtil.aesEncrypt(oaid));
            map.put("androidId", AesUtil.aesEncrypt(androidId));
            map.put("encode", "1");
            return new Gson().toJson(map);
        } else {
            //普通返回
            deviceIds.put("mac", mac);
            deviceIds.put("imei", imei);
            deviceIds.put("serialno", serialno);
            deviceIds.put("androidId", androidId);
            deviceIds.put("oaid", oaid);
            deviceIds.put("osVer", osVer);
            deviceIds.put("terminInfo", terminInfo);
            deviceIds.put("ip", ip);
        }
        return new Gson().toJson(deviceIds);
    }

    /**
     * sdk是否已初始化
     */
    @Override
    public boolean isInit() {
        // isInit reports the isServiceInit flag, which nothing in this class sets to true.
        return isServiceInit;
    }

    /**
     * 子类生命周期
     */
    @Override
    public void onStart() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onStart无参 接口");
        // onStart, onResume, onStop, onPause, onDestroy and onNewIntent are forwarded to
        // PlugManager. onRestart, destroy and dispatchTouchEvent only log.
        PlugManager.getInstance().onStart();
    }

    @Override
    public void onRestart() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onRestart 接口");
    }

    @Override
    public void onResume() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onResume无参 接口");
        PlugManager.getInstance().onResume();
    }

    @Override
    public void onStop() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onStop 接口");
        PlugManager.getInstance().onStop();
    }

    @Override
    public void onPause() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onPause无参 接口");
        PlugManager.getInstance().onPause();
    }

    @Override
    public void onDestroy() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onDestroy无参 接口");
        PlugManager.getInstance().onDestroy();
    }

    @Override
    public void destroy() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用destroy无参 接口");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onNewIntent(Intent intent) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onNewIntent 接口");
        PlugManager.getInstance().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onActivityResult 接口");
        // Results from openSDKActivity's request code 1 are forwarded here too, along with any
        // other activity result.
        PlugManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onRequestPermissionsResult 接口--》");
        // Permission results go to PermissionUtil rather than PlugManager; this pairs with the
        // tips requested through start's ShowPermissionTip.
        PermissionUtil.onRequestPermissionsResult(mActivity, requestCode, permissions, grantResults);
    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用dispatchTouchEvent 接口--》");
    }

    @Override
    public void showBindAccountPage() {

    }

    @Override
    public void showHelpPage() {

    }

    /**
     * 设置全局消息通知回调，传入null时保留原回调
     *
     * @param mGlobalCallback
     */
    public void setGlobalNotificationListener(Callable<Object> mGlobalCallback) {
        // A null argument keeps the earlier callback, so this setter cannot clear the global
        // callback once it is set.
        if (mGlobalCallback != null) {
            this.mGlobalCallback = mGlobalCallback;
        }
    }

}
