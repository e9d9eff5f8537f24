/*
 * Static helpers that run the lite account flows: account login, guest login, quick registration,
 * game activation, guest upgrade, channel-bind checks, account binding, email requests, pay-order
 * status and privacy-consent reporting. Most flows fill a UserBean with an endpoint URL and an
 * encrypted key or cookie on the calling thread. They then post it with HttpUtils.httpPostJson on
 * a new Thread and report back by sending a Message to the caller's Handler: what 0 for login
 * success, 2 for failure, 10 for a follow-up action, 9 for bind results and 15 for an area
 * restriction. The class keeps no state of its own; saved users and bind status go through the
 * PritatixUserManagerLite singleton. The email, account-check and order-status calls answer
 * through a Callable instead, and reportPrivacyPolicyPermission only logs its result.
 */
package com.pritatix.sdk.channel.pritatix;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.HttpReturnBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ChannelUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.CookieUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.ObjectUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户相关操作
 *
 */
public class PritatixSdkUserLite {
    //轻量版账号登录
    public final static String PRITATIX_LOGIN = "/login/sdkLogin.do";

    //轻量版游客登录
    public final static String PRITATIX_GUEST_LOGIN = "/login/guestLogin.do";

    //升级游客账号成普通账号
    public final static String PRITATIX_GUEST_ACCOUNT_UPGRADE = "/login/upgradeAccount.do";

    //普通账号激活游戏
    public final static String PRITATIX_ACTIVATE_GAME = "/login/activateGame.do";

    //获取充值结果
    public final static String PRITATIX_GET_ORDER_STATUS = "/pay/getPayOrderStatus.do";

    //检测本地存在的渠道账号是否有绑定
    public final static String PRITATIX_CHECK_CHANNEL_BIND = "/login/checkChannelBindStatus.do";

    //登录绑定第三方平台账号
    public final static String PRITATIX_BIND_THIRD = "/login/bindAccount.do";

    //校验登录
    public final static String PRITATIX_CHECKLOGIN = "/login/sdkCheckLogin.do";

    /**
     * Endpoint path appended to the configured login URL by fastRegister.
     */
    public static final String PRITATIX_FAST_REGISTER = "/login/fastRegister.do";

    /**
     * Endpoint path appended to the login URL by emailRegister.
     */
    public static final String PRITATIX_EMAIL_REGISTER = "/login/emailRegister.do";

    /**
     * Endpoint path appended to the login URL by checkAccountExist.
     */
    public static final String PRITATIX_CHECK_EXIST = "/login/checkAccountExist.do";

    /**
     * Endpoint path used by sendEmail when type is EMAIL_ACTIVATE.
     */
    public static final String PRITATIX_SEND_ACTIVATE_EMAIL = "/login/resendActivateEmail.do";

    /**
     * Endpoint path used by sendEmail when type is EMAIL_FINDPWD.
     */
    public static final String PRITATIX_SEND_FINDPWD_EMAIL = "/login/sendFindPwdEmail.do";

    //邮件类型----激活邮件
    public static final int EMAIL_ACTIVATE = 0;
    //邮件类型----找回密码邮件
    public static final int EMAIL_FINDPWD = 1;

    /**
     * 帐号登录游戏接口
     *
     * @param activity 上下文
     * @param userBean 用户信息
     * @param handler handler对象
     * @param isNewAccount 是否新账号
     */
    public static void doSdkLogin(final Activity activity, final UserBean userBean,
                                  final Handler handler,final boolean isNewAccount) {
        // The progress dialog goes up before any request. Cancelling it only posts a failure with
        // status -2; the worker thread below is not stopped, so a later response still posts its
        // own success or failure message to the same handler.
        ProgressUtil.show(activity, ResUtil.getString(activity, "lt_wait_login_msg"),
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        //取消进度后平台接口返回结果为空
                        loginFailNotify(String.valueOf(-2), ResUtil.getString(activity,
                                "lt_user_cancel_login_msg"), null, handler);
                    }
                });
        // Assigned only in the new-account branch; the existing-account branch builds its key from
        // the username, password and game instead.
        String loginCookie;
        //新账号判断
        if(isNewAccount){
            // New-account path: the stored sid is the cookie source, and the bean's current sid is
            // kept because the response sid is only read for existing accounts.
            userBean.setArea(PhoneUtil.mArea);
            loginCookie = CookieUtil.encryptMobileCookie(userBean.getSid(), BaseConstantUtil.G_1);
            // An empty password selects the check-login endpoint with the cookie sent as the key
            // field. A non-empty password selects the mobile check-login endpoint with the cookie
            // sent as the cookie field.
            if(TextUtils.isEmpty(userBean.getUserpwd())){
                //校验登录
                userBean.setUrl(SdkConfigManager.getInstanse().getLoginUrl() + PRITATIX_CHECKLOGIN);
                userBean.setKey(loginCookie);
            }else{ //手机号
                userBean.setUrl(SdkConfigManager.getInstanse().getLoginUrl() + "/login/mobileCheckLogin.do");
                userBean.setCookie(loginCookie);
            }
        }else{

            // Existing-account path: the device serial and os "1" are sent. The key is the G_1
            // encryption of "username|userpwd|game"; for user "a", password "p" and game "g", the
            // plain text is "a|p|g".
            userBean.setUrl(SdkConfigManager.getInstanse().getLoginUrl() + PRITATIX_LOGIN);
            userBean.setSerial(PhoneUtil.getUniqueSerial(activity));
            userBean.setOs("1");
            String keyString = userBean.getUsername() + "|" + userBean.getUserpwd() + "|"
                    + userBean.getGame();
            String key = CookieUtil.encryptMsg(keyString, BaseConstantUtil.G_1);
            userBean.setKey(key);
        }
        // The request runs off the calling thread, and the body is whatever userBean.toString()
        // produces. Every outcome reaches the caller only through handler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseBean bean = HttpUtils.httpPostJson(BaseBean.class, userBean.getUrl(), userBean.toString());
                String status = "";
                String type = "";
                String message = "";
                // A null bean means no parsable response, reported as status -3 with the
                // data-format text.
                if (null == bean) {
                    status = String.valueOf(-3);
                    message = ResUtil.getString(activity, "lt_data_format_msg");
                    loginFailNotify(status, message, null, handler);
                } else {
                    status = bean.getStatus();
                    message = bean.getMessage();
                    // Both "success" and "1" count as success here, while activateGame and
                    // upgradeAccount accept only "1".
                    if ("success".equals(status) ||
                            "1".equals(status)) {
                        // The message field holds JSON with the login data; if it does not parse
                        // to a map, failure -4 is posted.
                        Map<String, Object> result = JsonUtil.fromJson(message);
                        if (null != result) {
                            userBean.setTimestamp(StringUtil.getString(result.get("timestamp")));
                            userBean.setToken(StringUtil.getString(result.get("token")));
                            // Falls back to the "cookie" field when the response has no token, so
                            // either field name fills the token.
                            if(TextUtils.isEmpty(userBean.getToken())){
                                userBean.setToken(StringUtil.getString(result.get("cookie")));
                            }
                            userBean.setWarnEndDate(StringUtil.getString(result.get("warnEndDate")));
                            if(!isNewAccount){
                                userBean.setSid(StringUtil.getString(result.get("sid")));
                            }
                            userBean.setBind(StringUtil.getString(result.get("bind")));
                            // The response type becomes the user status, defaulting to "1" when
                            // the server sends none.
                            String userStatus = TextUtils.isEmpty(bean.getType()) ? "1" : bean.getType();
                            userBean.setStatus(userStatus);

                            // The bundle built from userBean carries the fields set above, plus
                            // priority and, only when the server value equals the string "1",
                            // isRegister.
                            Bundle loginUserInfo = PritatixSdkUserLite.getLoginUserInfo(userBean);
                            loginUserInfo.putString("priority", StringUtil.getString(result.get("priority")));
                            if("1".equals(result.get("isRegister"))){
                                loginUserInfo.putBoolean("isRegister",true);
                            }

                            // Success is posted before the user is saved, so the save below still
                            // runs on this worker thread after the handler has been notified.
                            loginSuccessNotify(loginUserInfo, null, handler);
                            //保存登录成功的用户
                            if(!isNewAccount && !PritatixUserManagerLite.getInstance().isGuestUser(userBean.getUsername())) {
                                userBean.setUserpwd(userBean.getPwd());
                                PritatixUserManagerLite.getInstance().savePritatixUser(activity, userBean);
                            }
                        } else {
                            //数据异常
                            loginFailNotify(String.valueOf(-4),
                                    ResUtil.getString(activity,"lt_login_fail_msg"), null,handler);
                        }
                    } else {
                        // Status 10018 leads to a what=10 follow-up instead of an error. If the
                        // current logged-in user is a fast (guest) account, the action is
                        // upgradeAccount with that guest's sid; otherwise it is activateGame. Both
                        // carry the username and password just tried.
                        if("10018".equals(status)) {
                            UserBean loginUser = PritatixUserManagerLite.getInstance().getLoginUser();
                            if (null != loginUser && "1".equals(loginUser.getIsFast())) {
                                Bundle data = new Bundle();
                                data.putString("action", "upgradeAccount");
                                data.putString("username", userBean.getUsername());
                                data.putString("userpwd", userBean.getUserpwd());
                                data.putString("sid", loginUser.getSid());
                                Message msg = handler.obtainMessage();
                                msg.what = 10;
                                msg.setData(data);
                                handler.sendMessage(msg);
                            } else {
                                Bundle data = new Bundle();
                                data.putString("action", "activateGame");
                                data.putString("username", userBean.getUsername());
                                data.putString("userpwd", userBean.getUserpwd());
                                Message msg = handler.obtainMessage();
                                msg.what = 10;
                                msg.setData(data);
                                handler.sendMessage(msg);
                            }
                            // Returning here skips the generic failure message, so for 10018 the
                            // handler receives only the follow-up action.
                            return;
                        } else if (isNewAccount && "10001".equals(status)) {
                            //游戏快速登录
                            Bundle data = new Bundle();
                            // For a new account with status 10001, the handler is asked to run a
                            // guest login. There is no return, so the generic failure message
                            // below is also posted.
                            data.putString("action", "guestLogin");
                            Message msg = handler.obtainMessage();
                            msg.what = 10;
                            msg.setData(data);
                            handler.sendMessage(msg);
                        } else if("10003".equals(status)) {
                            //登录时充值违规禁止登录
                            OverseaShowTipDialogManager.getInstanse().showBanLoginForViolationRecharge(activity, new OverseaShowTipDialogManager.DClickListener(){
                                @Override
                                public boolean left() {
                                    // 人工帮助
                                    PritatixSDK.getInstance().helper("1", "", "", null);
                                    return false;
                                }
                                @Override
                                public boolean right() {
                                    return false;
                                }
                            });
                        }

                        // Status 70024 triggers the area-restriction message, with this bean's sid
                        // added to the parsed result so loginAreaStint can report it as userId. A
                        // failure message is then posted as well.
                        if ("70024".equals(status)) {
                            Map<String, Object> result = JsonUtil.fromJson(message);
                            result.put("sid",userBean.getSid());
                            loginAreaStint(handler, result);
                        }
                        // If a localized text exists for the status, its "XXX" placeholder becomes
                        // the login label and the server text is appended in parentheses, with an
                        // empty type. Otherwise the server's own type and message pass through
                        // unchanged.
                        String errorcodeTip = ResUtil.getErrorcodeString(activity, status);
                        if (TextUtils.isEmpty(errorcodeTip)) {
                            type = bean.getType();
                            message = bean.getMessage();
                        } else {
                            errorcodeTip = errorcodeTip.replace("XXX", ResUtil.getString(activity,"lt_login_text"));
                            message = errorcodeTip + "(" + bean.getMessage() + ")";
                            type = "";
                        }
                        //用户账号登录失败
                        loginFailNotify(type, message,null,handler);
                    }
                }
            }
        }).start();
    }

    /**
     * 游客登录
     *
     * @param activity 上下文
     * @param userBean 用户信息
     * @param handler Handler对象
     */
    public static void guestLogin(final Activity activity, final UserBean userBean, final Handler handler,boolean isShieldLogin) {
        // Same cancel behaviour as doSdkLogin: the dialog's cancel posts -2 while the request
        // thread keeps running.
        ProgressUtil.show(activity, ResUtil.getString(activity, "lt_wait_login_msg"),
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        //取消进度后平台接口返回结果为空
                        loginFailNotify(String.valueOf(-2), ResUtil.getString(activity,
                                "lt_user_cancel_login_msg"),null,handler);
                    }
                });
        userBean.setUrl(SdkConfigManager.getInstanse().getLoginUrl() + PritatixSdkUserLite.PRITATIX_GUEST_LOGIN);
        userBean.setArea(PhoneUtil.mArea);
        //新注册游客
        boolean isNewRegister = false;
        String channelName = null;
        // In shield login the channel name is derived from the bean's channelType. It travels as
        // msg.obj (the nickName) on every success and failure message from this call.
        if (isShieldLogin) {
            channelName = ChannelUtil.getChannelName(Integer.valueOf(userBean.getChannelType()));
        }
        if (!TextUtils.isEmpty(userBean.getUsername())) {
            // The key is built the same way as in doSdkLogin: the G_1 encryption of
            // "username|userpwd|game".
            String keyString = userBean.getUsername() + "|" + userBean.getUserpwd() + "|"
                    + userBean.getGame();
            String key = CookieUtil.encryptMsg(keyString, BaseConstantUtil.G_1);
            userBean.setKey(key);
        }else{
            isNewRegister = true;
        }
        // Final copies of these locals are needed for use inside the anonymous Runnable.
        final boolean isNewAccount = isNewRegister;
        final String nickName = channelName;
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseBean bean = HttpUtils.httpPostJson(BaseBean.class, userBean.getUrl(), userBean.toString());
                String status = "";
                String type = "";
                String message = "";
                if (null == bean) {
                    status = String.valueOf(-3);
                    message = ResUtil.getString(activity, "lt_data_format_msg");
                    //游客账号登录异常
                    loginFailNotify(status, message, nickName, handler);
                } else {
                    status = bean.getStatus();
                    message = bean.getMessage();
                    if (BaseConstantUtil.HTTP_RESULT_SUC.equals(status) ||
                            "1".equals(status)) {
                        // The message JSON supplies sid, bind, timestamp and token for the guest.
                        Map<String, Object> result = JsonUtil.fromJson(message);
                        userBean.setSid(StringUtil.getString(result.get("sid")));
                        userBean.setBind(StringUtil.getString(result.get("bind")));
                        userBean.setTimestamp(StringUtil.getString(result.get("timestamp")));
                        userBean.setToken(StringUtil.getString(result.get("token")));
                        // Status "1" and isFast "1" mark the user as a guest account. doSdkLogin
                        // checks isFast "1" to choose an upgrade over an activation.
                        userBean.setStatus("1");
                        userBean.setIsFast("1");
                        boolean isRegister = false;
                        //游客帐号注册
                        if (TextUtils.isEmpty(userBean.getUsername())) {
                            userBean.setUsername(StringUtil.getString(result.get("username")));
                            userBean.setUserpwd(StringUtil.getString(result.get("userpwd")));
                            //保存游客信息
                            if (!isShieldLogin) {
                                PritatixUserManagerLite.getInstance().saveGuestUser(activity, userBean);
                            }
                            isRegister = true;
                        }
                        Bundle loginUserInfo = PritatixSdkUserLite.getLoginUserInfo(userBean);
                        // isRegister is set when the account was created in this call or when the
                        // server reports isRegister "1".
                        if(isRegister || "1".equals(StringUtil.getString(result.get("isRegister")))){
                            loginUserInfo.putBoolean("isRegister", true);
                        }
                        // Guest logins always report priority "0".
                        loginUserInfo.putString("priority", "0");
                        // A newly registered guest in area "0" gets an area-restriction message
                        // (what=15) instead of a success message. Any other guest gets the normal
                        // success.
                        if(isNewAccount && PhoneUtil.mArea.equalsIgnoreCase("0")){
                            loginAreaStint(handler, result);
                        }else{
                            loginSuccessNotify(loginUserInfo, nickName, handler);
                        }
                    } else {
                        // For a 70024 response, a guest created by the server is still saved
                        // (unless shield login) before the restriction message, so the credentials
                        // are not lost. A failure message is posted afterwards.
                        if ("70024".equals(status)) {
                            Map<String, Object> result = JsonUtil.fromJson(message);
                            if(TextUtils.isEmpty(userBean.getUsername())){
                                userBean.setUsername(StringUtil.getString(result.get("username")));
                                userBean.setUserpwd(StringUtil.getString(result.get("userpwd")));
                                if (!isShieldLogin) {
                                    //  保存游客信息
                                    PritatixUserManagerLite.getInstance().saveGuestUser(activity, userBean);
                                }
                            }
                            loginAreaStint(handler, result);
                        }
                        String errorcodeTip = ResUtil.getErrorcodeString(activity, status);
                        if (TextUtils.isEmpty(errorcodeTip)) {
                            type = bean.getType();
                            message = bean.getMessage();
                        } else {
                            errorcodeTip = errorcodeTip.replace("XXX", ResUtil.getString(activity,"lt_login_text"));
                            message = errorcodeTip + "(" + bean.getMessage() + ")";
                            // Localized guest failures use type "2", whereas doSdkLogin uses an
                            // empty type.
                            type = "2";
                        }
                        //游客账号登录失败
                        loginFailNotify(type, message,nickName,handler);
                    }
                }
            }
        }).start();
    }

    /**
     * 帐号激活登录
     * @param activity 上下文
     * @param userBean 用户信息
     * @param handler Handler对象
     */
    public static void activateGame(final Activity activity, final UserBean userBean, final Handler handler) {
        // The activation cookie is the G_1 encryption of "username|game"; for "a" and "g", the
        // plain text is "a|g".
        String cookie = userBean.getUsername() + "|" + userBean.getGame();
        userBean.setCookie(CookieUtil.encryptMsg(cookie,BaseConstantUtil.G_1));
        final String url = SdkConfigManager.getInstanse().getLoginUrl() + PritatixSdkUserLite.PRITATIX_ACTIVATE_GAME;
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseBean bean = HttpUtils.httpPostJson(BaseBean.class, url, userBean.toString());
                if (null == bean) {
                    //数据异常
                    loginFailNotify("2", ResUtil.getString(activity,"lt_activate_game_fail_msg"),null,handler);
                    return;
                }
                // Only status "1" counts as success. Every failure here is posted with status "2"
                // and the server or local text.
                if ("1".equals(bean.getStatus())) {
                    // The message JSON is parsed with Gson into a raw Map. Its sid, timestamp and
                    // token are cast to String, while priority goes through String.valueOf, so a
                    // number or a missing value becomes text.
                    Map<String, Object> result = new Gson().fromJson(bean.getMessage(), Map.class);
                    if (null != result) {
                        Bundle loginUserInfo = PritatixSdkUserLite.getLoginUserInfo(userBean);
                        loginUserInfo.putString("sid", (String) result.get("sid"));
                        loginUserInfo.putString("timestamp", (String) result.get("timestamp"));
                        loginUserInfo.putString("token", (String) result.get("token"));
                        loginUserInfo.putString("priority", String.valueOf(result.get("priority")));
                        //游戏激活成功，账号设为首次登录
                        loginUserInfo.putBoolean("isRegister", true);
                        //游戏激活成功，登录
                        loginSuccessNotify(loginUserInfo, null,handler);
                        // The sid comes from the response and is copied into userBean after
                        // notifying, and the bean is then saved as a normal account.
                        userBean.setSid(loginUserInfo.getString("sid"));
                        PritatixUserManagerLite.getInstance().savePritatixUser(activity, userBean);
                    } else {
                        //数据异常
                        loginFailNotify("2",ResUtil.getString(activity,
                                "lt_network_abnormal_msg"), null,handler);
                    }
                } else {
                    //游戏激活失败
                    loginFailNotify("2", bean.getMessage(), null,handler);
                }
            }
        }).start();
    }

    /**
     * 升级游客用户为正式用户
     * @param activity 上下文
     * @param userBean 用户信息
     * @param handler Handler对象
     */
    public static void upgradeAccount(final Activity activity, final UserBean userBean, final Handler handler) {
        String username = userBean.getUsername();
        String sid = userBean.getSid();
        // The upgrade cookie is the G_1 encryption of "username|sid|game", where sid is the
        // guest's sid supplied in the bean.
        String keyText = username + "|" + sid + "|" + userBean.getGame();
        String cookie = CookieUtil.encryptMsg(keyText, BaseConstantUtil.G_1);
        userBean.setCookie(cookie);
        final String url = SdkConfigManager.getInstanse().getLoginUrl() + PritatixSdkUserLite.PRITATIX_GUEST_ACCOUNT_UPGRADE;
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseBean bean = HttpUtils.httpPostJson(BaseBean.class, url, userBean.toString());
                if (null == bean) {
                    //游客帐号升级失败
                    loginFailNotify("2", ResUtil.getString(activity,"lt_guest_upgrade_fail_msg"),null,handler);
                    return;
                }
                if ("1".equals(bean.getStatus())) {
                    Map<String, Object> result = new Gson().fromJson(bean.getMessage(), Map.class);
                    if (null != result) {
                        Bundle loginUserInfo = PritatixSdkUserLite.getLoginUserInfo(userBean);
                        // Field mapping from the response: the bundle's token comes from "cookie"
                        // and its userpwd from "token", while timestamp and priority come from
                        // their own keys.
                        loginUserInfo.putString("timestamp", (String) result.get("timestamp"));
                        loginUserInfo.putString("token", (String) result.get("cookie"));
                        loginUserInfo.putString("userpwd", (String) result.get("token"));
                        loginUserInfo.putString("priority", String.valueOf(result.get("priority")));
                        //登录成功，更新token
                        loginSuccessNotify(loginUserInfo, null,handler);
                        // 保存升级成功账号
                        PritatixUserManagerLite.getInstance().savePritatixUser(activity, userBean);
                    } else {
                        //数据异常
                        loginFailNotify("2"
                                , ResUtil.getString(activity, "lt_network_abnormal_msg"), null,handler);
                    }
                } else {
                    //游客帐号升级失败
                    loginFailNotify("2", bean.getMessage(),null,handler);
                }
            }
        }).start();
    }

    /**
     * 查询订单充值结果
     * @param orderMap 参数
     * @param listener Callable对象
     */
    public static void getPayOrderStatus(final Map<String, String> orderMap, final Callable<String> listener) {
        // The sign is the MD5 of gameOrder + game + G_1; for order "o1" and game "g1", the text is
        // "o1g1" followed by G_1. The sign is written back into the caller's map.
        String sign = orderMap.get("gameOrder") + orderMap.get("game") + BaseConstantUtil.G_1;
        orderMap.put("sign", MD5Util.getMD5(sign));
        // The map is encoded as HTTP parameters once, on the calling thread, before the worker
        // starts.
        final String content = ObjectUtil.map2HttpParams(orderMap);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = SdkConfigManager.getInstanse().getPayUrl() + PritatixSdkUserLite.PRITATIX_GET_ORDER_STATUS;
                BaseBean bean = HttpUtils.httpPostJson(BaseBean.class, url, content);
                String result = "";
                // With status "1", the message is DES-decrypted with G_1 and placed as the sign in
                // a JSON string with status "1". An empty decryption yields status "2" instead.
                if (null != bean && "1".equals(bean.getStatus())) {
                    String decryptString = DesUtil.decrypt(bean.getMessage(), BaseConstantUtil.G_1);
                    if (!TextUtils.isEmpty(decryptString)) {
                        result = String.format("{\"status\":\"1\",\"sign\":\"%s\"}", decryptString);
                    } else {
                        result = "{\"status\":\"2\"}";
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "充值结果查询失败：签名解密失败");
                    }
                } else if (null != bean && "error".equals(bean.getStatus())) {
                    result = "{\"status\":\"-1\"}";
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "充值结果查询失败：" + bean.getMessage());
                } else {
                    result = "{\"status\":\"2\"}";
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "充值结果查询失败：" + (null == bean ? null : bean.getMessage()));
                }
                // The listener is optional and, when present, is called on the worker thread, not
                // the caller's thread.
                if (null != listener) {
                    listener.call(result);
                }
            }
        }).start();
    }

    /**
     * 快速登录游戏接口
     *
     * @param activity 上下文
     * @param userBean 用户信息
     * @param handler Handler对象
     * @param isShieldLogin 当前帐号是否时屏蔽登录
     */
    public static void fastRegister(final Activity activity, final UserBean userBean, final Handler handler,boolean isShieldLogin) {
        ProgressUtil.show(activity, ResUtil.getString(activity, "lt_wait_login_msg"), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //取消进度后平台接口返回结果为空
                loginFailNotify(String.valueOf(-2), ResUtil.getString(activity,
                        "lt_user_cancel_login_msg"), null, handler);
            }
        });
        // Quick registration always creates a new guest account; no key or cookie is added to the
        // bean before posting.
        userBean.setUrl(SdkConfigManager.getInstanse().getLoginUrl() + PRITATIX_FAST_REGISTER);
        String channelName = null;
        // As in guestLogin, shield login derives a channel name that is sent as msg.obj on every
        // resulting message.
        if (isShieldLogin) {
            channelName = ChannelUtil.getChannelName(Integer.valueOf(userBean.getChannelType()));
        }
        final String nickName = channelName;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpReturnBean bean = HttpUtils.httpPostJson(HttpReturnBean.class, userBean.getUrl(), userBean.toString());
                if (null == bean) {
                    //数据异常
                    loginFailNotify(String.valueOf(-3), ResUtil.getString(activity, "lt_data_format_msg"), nickName, handler);
                } else {
                    HttpReturnBean.getReturnMessage(bean.getStatus());
                    // On success the message field is itself JSON and is parsed again into an
                    // HttpReturnBean holding the new account's fields.
                    if (BaseConstantUtil.HTTP_RESULT_SUC.equals(bean.getStatus()) || "1".equals(bean.getStatus())) {
                        HttpReturnBean returnBean = new Gson().fromJson(bean.getMessage(), HttpReturnBean.class);
                        // A fresh UserBean, not the one passed in, carries the created account. It
                        // is marked as a guest with isFast "1" and status "1".
                        UserBean user = new UserBean();
                        user.setUsername(returnBean.getUsername());
                        user.setSid(returnBean.getSid());
                        user.setBind(returnBean.getBind());
                        user.setCookie(returnBean.getCookie());
                        user.setIsFast("1");
                        user.setStatus("1");
                        user.setUserpwd(returnBean.getUserpwd());
                        // The new guest is saved locally only outside shield login.
                        if (!isShieldLogin) {

                            PritatixUserManagerLite.getInstance().saveGuestUser(activity, user);
                        }
                        user.setToken(returnBean.getToken());
                        //登录成功
                        Bundle loginUserInfo = PritatixSdkUserLite.getLoginUserInfo(user);
                        // The timestamp goes only into the bundle, not into the user object;
                        // isRegister is always true and priority is always "0".
                        loginUserInfo.putString("timestamp", returnBean.getTimestamp());
                        loginUserInfo.putBoolean("isRegister", true);
                        loginUserInfo.putString("priority", "0");
                        loginSuccessNotify(loginUserInfo, nickName, handler);
                    } else {
                        // Failure text follows the same localized-tip rule as guestLogin,
                        // including type "2" when a tip exists.
                        String errorcodeTip = ResUtil.getErrorcodeString(activity, bean.getStatus());
                        String type="";
                        String message="";
                        if (TextUtils.isEmpty(errorcodeTip)) {
                            type=bean.getType();
                            message = bean.getMessage();
                        } else {
                            errorcodeTip = errorcodeTip.replace("XXX", ResUtil.getString(activity, "lt_login_text"));
                            message = errorcodeTip + "(" + bean.getMessage() + ")";
                            type = "2";
                        }
                        //快速登录失败
                        loginFailNotify(type,message, nickName, handler);
                    }
                }
            }
        }).start();
    }

    /**
     * 邮箱注册
     */
    public static void emailRegister(UserBean userBean, final Callable<Map> callable) {
        String cookie = userBean.getUsername();
        CookieUtil.encryptMsg(cookie, BaseConstantUtil.G_1);
        final String url = SdkConfigManager.getInstanse().getLoginUrl() + PRITATIX_EMAIL_REGISTER;
        // The parameters come from converting the whole UserBean to HTTP parameters.
        final String params = ObjectUtil.obj2HttpParams(userBean);
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseBean baseBean = HttpUtils.httpPostJson(BaseBean.class, url, params);
                // The callable receives null when there is no response; otherwise it receives a
                // map holding only the server status, so success and failure are told apart by
                // that value.
                if (null == baseBean) {
                    if (null != callable) {
                        callable.call(null);
                    }
                } else {
                    Map<String, String> resultMap = new HashMap<String, String>();
                    resultMap.put("status", baseBean.getStatus());
                    if (null != callable) {
                        callable.call(resultMap);
                    }
                }
            }
        }).start();
    }

    /**
     * 检测账号是否存在
     */
    public static void checkAccountExist(String account, final Callable<Map> callable) {

        // The cookie is the G_1 encryption of the account. The account itself is URI-encoded into
        // the form string, while the cookie is inserted as returned.
        String cookie = CookieUtil.encryptMsg(account, BaseConstantUtil.G_1);
        final String url = SdkConfigManager.getInstanse().getLoginUrl() + PRITATIX_CHECK_EXIST;
        final String params = String.format("username=%s&cookie=%s", Uri.encode(account), cookie);
        new Thread(new Runnable() {
            public void run() {
                BaseBean baseBean = HttpUtils.httpPostJson(BaseBean.class, url, params);
                if (null == baseBean) {
                    if (null != callable) {
                        callable.call(null);
                    }
                } else {
                    String status = baseBean.getStatus();
                    // Only status "1" passes the parsed message map on. Any other status, or no
                    // response, gives null, so callers cannot tell a network error from a rejected
                    // check.
                    if ("1".equals(status)) {
                        Map<String, String> resultMap = new Gson().fromJson(baseBean.getMessage(), Map.class);
                        if (null != callable) {
                            callable.call(resultMap);
                        }
                    } else {
                        if (null != callable) {
                            callable.call(null);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 发送邮件
     * @param activity 上下文
     * @param account 账号
     * @param type 邮件类型（激活邮件、找回密码邮件）
     * @param callable Callable对象
     */
    public static void sendEmail(Activity activity, String account,int type,
                                 final Callable<Map> callable) {
        UserBean userBean=new UserBean();
        userBean.setUsername(account);
        String cookie = CookieUtil.encryptMsg(account, BaseConstantUtil.G_1);
        userBean.setCookie(cookie);
        // The device language is sent so the server can choose the email language.
        userBean.setLang(PhoneUtil.getLanguage(activity));
        String actionUrl = "";
        // The type picks the endpoint. Any value other than EMAIL_ACTIVATE (0) or EMAIL_FINDPWD
        // (1) returns at once, without starting a thread or calling the callable.
        if(type==EMAIL_ACTIVATE){
            actionUrl = SdkConfigManager.getInstanse().getLoginUrl() + PRITATIX_SEND_ACTIVATE_EMAIL;
        }else if(type==EMAIL_FINDPWD){
            actionUrl = SdkConfigManager.getInstanse().getLoginUrl() + PRITATIX_SEND_FINDPWD_EMAIL;
        }else{
            return;
        }
        final String url = actionUrl;
        final String params = ObjectUtil.obj2HttpParams(userBean);
        new Thread(new Runnable() {
            public void run() {
                BaseBean baseBean = HttpUtils.httpPostJson(BaseBean.class, url, params);
                if (null == baseBean) {
                    if (null != callable) {
                        callable.call(null);
                    }
                } else {
                    // As in emailRegister, only the status is passed back, and null means no
                    // response.
                    Map<String, String> resultMap = new HashMap<String, String>();
                    resultMap.put("status", baseBean.getStatus());
                    if (null != callable) {
                        callable.call(resultMap);
                    }
                }
            }
        }).start();
    }

    /**
     * 获取用户信息
     */
    public static Bundle getLoginUserInfo(UserBean userBean) {
        // Copies ten fields into a Bundle under fixed keys. getLoginUserInfo(Bundle) reads the
        // same keys back, so any key added here must also be added there for a round trip to keep
        // it.
        Bundle loginUserInfo = new Bundle();
        loginUserInfo.putString("username", userBean.getUsername());
        loginUserInfo.putString("token", userBean.getToken());
        loginUserInfo.putString("timestamp", userBean.getTimestamp());
        loginUserInfo.putString("status", userBean.getStatus());
        loginUserInfo.putString("sid", userBean.getSid());
        loginUserInfo.putString("bind", userBean.getBind());
        loginUserInfo.putString("warnEndDate", userBean.getWarnEndDate());
        loginUserInfo.putString("privacyEndDate", userBean.getPrivacyEndDate());
        loginUserInfo.putString("nickName", userBean.getNickName());
        loginUserInfo.putInt("channelType", userBean.getChannelType());

        return loginUserInfo;
    }

    /**
     * 从Bundle还原用户信息
     */
    public static UserBean getLoginUserInfo(Bundle loginUserInfo) {
        // Inverse of the UserBean-to-Bundle method. Fields never put in the bundle, such as the
        // password, stay unset on the rebuilt bean.
        UserBean userBean = new UserBean();
        userBean.setUsername(loginUserInfo.getString("username"));
        userBean.setTimestamp(loginUserInfo.getString("timestamp"));
        userBean.setToken(loginUserInfo.getString("token"));
        userBean.setStatus(loginUserInfo.getString("status"));
        userBean.setSid(loginUserInfo.getString("sid"));
        userBean.setBind(loginUserInfo.getString("bind"));
        userBean.setWarnEndDate(loginUserInfo.getString("warnEndDate"));
        userBean.setPrivacyEndDate(loginUserInfo.getString("privacyEndDate"));
        userBean.setNickName(loginUserInfo.getString("nickName"));
        // Bundle.getInt returns 0 when channelType is absent.
        userBean.setChannelType(loginUserInfo.getInt("channelType"));

        return userBean;
    }

    /**
     * 上报隐私政策同意
     */
    public static void reportPrivacyPolicyPermission(Map<String, String> reportMap) {

        // The reported consent version is fixed at "1.0".
        String permissionVersion = "1.0";
        Date date = new Date();

        // The timestamp sent as updateTime also feeds the sign, so both must come from this one
        // formatted value. For a time text T, the sign is MD5 of T followed by "lt_report_log".
        String currentTime = DateUtil.getTimeFormat(date, "yyyy-MM-dd HH:mm:ss");
        reportMap.put("updateTime", currentTime);
        reportMap.put("version", permissionVersion);
        String code = currentTime + "lt_report_log";
        String sign = MD5Util.getMD5(code);
        reportMap.put("sign", sign);
        // The whole map, including the added updateTime, version and sign, is sent as JSON under a
        // single "params" form field; the caller's map is modified in place.
        final String content = String.format("params=%s", ObjectUtil.toJson(reportMap));
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = SdkConfigManager.getInstanse().getLogUrl() + "/api/log_report!gdprAgreeLog.action";
                BaseBean bean = HttpUtils.httpPostJson(BaseBean.class, url, content);
                // Only status "success" is treated as accepted, and the outcome is only logged;
                // nothing is returned to the caller.
                if (null != bean && "success".equals(bean.getStatus())) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission success");
                } else {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission fail");
                }
            }
        }).start();
    }

    /**
     * 登录成功，异步消息
     *
     * @param result     结果
     * @param nickName   渠道名称
     * @param mainThread 主线程handler
     */
    public static void loginSuccessNotify(final Bundle result, String nickName, final Handler mainThread) {
        // what=0 marks login success. The user bundle is the message data, and the channel name
        // (null outside shield login) travels as msg.obj.
        Message msg = mainThread.obtainMessage();
        msg.setData(result);
        msg.obj = nickName;
        msg.what = 0;
        mainThread.sendMessage(msg);
    }

    /**
     * 登录失败回调，异步消息
     *
     * @param status     状态
     * @param memo       描述
     * @param nickName   渠道名称
     * @param mainThread 主线程handler
     */
    public static void loginFailNotify(final String status, final String memo,String nickName, final Handler mainThread) {
        // what=2 marks failure, with the code under "status" and the text under "memo". Status
        // values set in this class include -2 for cancel, -3 for an unparsable response, -4 for
        // bad login data, "2" and server types.
        Message msg = mainThread.obtainMessage();
        Bundle data = new Bundle();
        data.putString("status", status);
        data.putString("memo", memo);
        msg.what = 2;
        msg.obj=nickName;
        msg.setData(data);
        mainThread.sendMessage(msg);
    }


    /**
     * 检测用户账号在渠道有绑定信息
     *
     * @param activity   上下文
     * @param user       用户信息
     * @param mainThread 主线程handler
     */
    public static void checkChannelBindStatus(final Activity activity, final UserBean user, final Handler mainThread) {
        // The cookie is the G_1 encryption of the channel account id (cid).
        user.setCookie(CookieUtil.encryptMsg(user.getCid(), BaseConstantUtil.G_1));
        final String url = SdkConfigManager.getInstanse().getLoginUrl() + PRITATIX_CHECK_CHANNEL_BIND;
        // The channel name is resolved before the thread starts and is sent as msg.obj on every
        // message from this check.
        final String channelName = ChannelUtil.getChannelName(user.getChannelType());
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseBean bean = HttpUtils.httpPostJson(BaseBean.class, url, user.toString());
                if (null == bean) {
                    //网络错误
                    channelCheckFailNotify(channelName, ResUtil.getString(activity, "lt_network_abnormal_msg"), mainThread);
                    return;
                }
                // Status "1" with a parsable message sends what=10. bindStatus "1" gives action
                // "switch"; any other value gives "bind" with the cid and channelType the handler
                // needs for binding.
                if ("1".equals(bean.getStatus())) {
                    Map result = new Gson().fromJson(bean.getMessage(), Map.class);
                    if (null != result) {
                        Bundle data = new Bundle();
                        if ("1".equals(result.get("bindStatus"))) {
                            //渠道平台账号已绑定，需进行帐号切换
                            data.putString("action", "switch");
                        } else {
                            //渠道平台账号未绑定，提示绑定帐号
                            data.putString("action", "bind");
                            data.putString("cid", user.getCid());
                            data.putInt("channelType", user.getChannelType());
                        }
                        Message msg = mainThread.obtainMessage();
                        msg.what = 10;
                        msg.obj = channelName;
                        msg.setData(data);
                        mainThread.sendMessage(msg);
                        return;
                    }
                }
                //网络错误
                channelCheckFailNotify(channelName, ResUtil.getString(activity, "lt_network_abnormal_msg"), mainThread);
            }
        }).start();
    }

    /**
     * 通知消息
     *
     * @param state   状态
     * @param cause   类型
     * @param desc    描述
     * @param handler 主线程handler
     */
    public static void commonNotify(final String state, final String cause, String desc, final Handler handler) {
        // what=9 carries a generic result with status, type and message keys. doSdkBindAccount
        // always sends "bind" as the type so the handler can tell which operation finished.
        Message msg = handler.obtainMessage();
        Bundle data = new Bundle();
        data.putString("status", state);
        data.putString("type", cause);
        data.putString("message", desc);
        msg.what = 9;
        msg.setData(data);
        handler.sendMessage(msg);
    }


    /**
     * 游戏账号与渠道账号绑定回调函数
     *
     * @param activity 上下文
     * @param user     用户信息
     * @param handler  Handler对象
     */
    public static void doSdkBindAccount(final Activity activity, final UserBean user, final Handler handler) {
        // Unlike the login dialogs, this progress dialog has a title. Its cancel posts a what=9
        // "bind" result with status -2 rather than a login failure.
        ProgressUtil.show(activity, ResUtil.getString(activity, "lt_hint_text"),
                ResUtil.getString(activity, "lt_wait_login_msg"), new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        commonNotify(String.valueOf(-2), "bind",
                                ResUtil.getString(activity, "lt_user_cancel_login_msg"), handler);
                    }
                });
        // The bind request sends the device area and a cookie built by encryptMobileCookie from
        // both the game username and the channel cid.
        user.setArea(PhoneUtil.mArea);
        user.setUrl(SdkConfigManager.getInstanse().getLoginUrl() + PritatixSdkUserLite.PRITATIX_BIND_THIRD);
        user.setCookie(CookieUtil.encryptMobileCookie(user.getUsername(), user.getCid(), BaseConstantUtil.G_1));
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseBean bean = HttpUtils.httpPostJson(BaseBean.class, user.getUrl(), user.toString());
                String status = "";
                String type = "";
                String message = "";
                if (null == bean) {
                    //数据解析异常
                    commonNotify(String.valueOf(-3),
                            "bind", ResUtil.getString(activity, "lt_data_format_msg"), handler);
                } else {
                    status = bean.getStatus();
                    // On success the local bind status for this channelType is updated before the
                    // handler hears of it, and the server status is passed through as the result
                    // status.
                    if ("success".equals(status) ||
                            "1".equals(status)) {
                        // 更新帐号绑定状态
                        PritatixUserManagerLite.getInstance().updateBindStatus(user.getChannelType());
                        commonNotify(status, "bind", ResUtil.getString(activity,"lt_bind_success_msg"), handler);
                    } else {
                        // As in the login paths, 70024 also sends an area-restriction message
                        // before the failure result.
                        if("70024".equals(status)) {
                            Map<String, Object> result = JsonUtil.fromJson(bean.getMessage());
                            loginAreaStint(handler, result);
                        }
                        // The type is the server status in both branches. The localized tip only
                        // changes the message text, with "XXX" replaced by the bind label.
                        String errorcodeTip = ResUtil.getErrorcodeString(activity, status);
                        if (TextUtils.isEmpty(errorcodeTip)) {
                            type = status;
                            message = bean.getMessage();
                        } else {
                            errorcodeTip = errorcodeTip.replace("XXX", ResUtil.getString(activity,"lt_bind_text"));
                            message = errorcodeTip + "(" + bean.getMessage() + ")";
                            type = status;
                        }
                        commonNotify(type, "bind", message, handler);
                    }
                }
            }
       }).start();
    }

    /**
     * 渠道绑定检测失败通知
     *
     * @param channelName 渠道名称
     * @param memo       描述
     * @param mainThread 主线程handler
     */
    public static void channelCheckFailNotify(final String channelName, final String memo, final Handler mainThread) {
        // Uses the same what=2 as loginFailNotify but puts only "memo" in the data, with no
        // "status" key, and the channel name as msg.obj.
        Message msg = mainThread.obtainMessage();
        Bundle data = new Bundle();
        data.putString("memo", memo);
        msg.obj = channelName;
        msg.what = 2;
        msg.setData(data);
        mainThread.sendMessage(msg);
    }


    /**
     * 登录地区限制通知
     *
     * @param handler mainThread主线程handler
     * @param result  数据
     */
    public static void loginAreaStint(final Handler handler, Map<String, Object> result) {
        Bundle data = new Bundle();
        // userId comes from the result's sid. doSdkLogin adds that sid to the result before
        // calling here, while the other callers rely on the server's result.
        data.putString("userId", StringUtil.getString(result.get("sid")));
        // isGuest is only added when priority is "0". The regex "0?" matches an empty channelType
        // text or "0", giving isGuest "1"; a value such as "3" gives "0".
        if ("0".equals(StringUtil.getString(result.get("priority")))) {
            String isGuest = StringUtil.getString(result.get("channelType")).matches("0?") ? "1" : "0";
            data.putString("isGuest", isGuest);
        }
        Message msg = handler.obtainMessage();
        msg.what = 15;
        msg.setData(data);
        // what=15 marks the area restriction. sendToTarget delivers the message to the handler
        // that supplied it through obtainMessage.
        msg.sendToTarget();
    }

}
