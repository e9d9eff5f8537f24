/*
 * Drives login, logout, channel-account binding and related prompts for the SDK's own accounts and
 * for channel SDKs looked up by name in mChannelMap, and reports results to the game through
 * IPritaTixCallback and CallBackService. Entry points such as login, fastLogin and logout start
 * the work and pass mHandler to the helper calls; replies come back as Handler messages whose what
 * code picks a branch in mHandler. A successful login runs doAfterLoginSuccess, then an optional
 * privacy-consent dialog, then finalAfterLoginSuccess with an optional guest bind prompt, and ends
 * in finishLoginSuccess, which fires the callbacks and shows the welcome bar. init must run first
 * because it builds the login dialog and registers mHandler with ChannelSdkBase, and every path
 * that reads mChannelMap needs setChannelMap to have been called.
 */
package com.pritatix.sdk.channel.pritatix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.IPritatixLite;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.activity.SdkFragmentActivity;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;
import com.pritatix.sdk.channel.pritatix.view.AccountCenterDialog;
import com.pritatix.sdk.channel.pritatix.view.AccountConnectDialog;
import com.pritatix.sdk.channel.pritatix.view.ForgetPasswordFragment;
import com.pritatix.sdk.channel.pritatix.view.LoginDialogLite;
import com.pritatix.sdk.channel.pritatix.view.PrivacyProtocolDialog;
import com.pritatix.sdk.channel.pritatix.view.RegisterFragment;
import com.pritatix.sdk.channel.pritatix.view.WelcomeBar;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.filter.CommonFilter;
import com.pritatix.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ChannelUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class PritatixServiceLite implements IPritatixLite {

    /**
     * Context for every dialog, toast, resource lookup and preference read; set only in init.
     */
    private Activity mActivity;
    /**
     * This and the next three fields are read once from the properties in init and then stamped
     * onto user beans and result beans.
     */
    private String mGame;
    private String mGameName;
    private String mChannelNo;
    private String mMedia;
    /**
     * Game-side listener; every branch that calls it checks it for null first.
     */
    private IPritaTixCallback mIPritaTixCallback;
    /**
     * Built in init with mHandler, so results from the login dialog come back to this class's
     * handler.
     */
    private LoginDialogLite mLoginDialog;
    /**
     * Optional second receiver for register, login and logout results; it gets the unfiltered JSON
     * together with the game listener.
     */
    private CallBackService mCallBackService;
    /**
     * Holds the channel SDK found in the failure or switch-decline paths; it is used only to log
     * that SDK out.
     */
    private ChannelSdkBase mChannelSdkBase;
    /**
     * Channel name taken from the last message 10 or channel-login failure.
     */
    private String mChannelName;
    /**
     * Channel name to channel SDK, supplied by setChannelMap; code here looks up "Googleplay", the
     * name carried in a message, or the name ChannelUtil derives from a channel type.
     */
    private Map<String, ChannelSdkBase> mChannelMap;
    /**
     * Set through setConnectCallback; receives 1 when a channel login is accepted and 2 after a
     * successful bind.
     */
    private Callable<Integer> mConnectCallback;

    @Override
    public void init(final Activity act, IPritaTixCallback callBack, CallBackService service) {
        mActivity = act;
        mIPritaTixCallback = callBack;
        mCallBackService = service;
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        mGameName = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME_NAME);
        mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        mMedia = PropertiesUtil.getPropertiesValue("media");
        // Both the dialog and ChannelSdkBase get the same handler, so the account dialog and the
        // channel SDKs all report into mHandler.
        mLoginDialog = new LoginDialogLite(mActivity, mHandler);
        ChannelSdkBase.setPritatixHandler(mHandler);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 restarts the login flow; openSdkActivity starts its activity with
        // request code 1, so that result does not trigger a login here.
        if (requestCode == 100) {
            login();
        }
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void login() {
        // Only when PhoneUtil.mArea is "3" does the area get probed before login; any other value
        // goes straight to tologin.
        if (PhoneUtil.mArea.equalsIgnoreCase("3")) {
            ProgressUtil.show(mActivity, ResUtil.getString(mActivity, "lt_wait_verify_msg"),
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the wait dialog sets the area to "0" directly.
                            PhoneUtil.mArea = "0";
                        }
                    });
            // 通过能否访问该地址确定地区
            String probeUrl = PropertiesUtil.getPropertiesValue("areaProbeUrl");
            // An empty or missing areaProbeUrl property falls back to the built-in address.
            HttpUtils.asyncGet(TextUtils.isEmpty(probeUrl) ? "https://zh.wikipedia.org" : probeUrl, "", new Callable<String>() {
                @Override
                public void call(String response) {
                    onAreaCheckResult(response);
                }

                private void onAreaCheckResult(String response) {
                    ProgressUtil.dismiss();
                    // Any blank response, whatever its cause, sets the area to "0" and a non-blank
                    // one sets "1"; login then continues in both cases.
                    if (PreCheck.isAnyBlank(response)) {
                        PhoneUtil.mArea = "0";
                    } else {
                        PhoneUtil.mArea = "1";
                    }
                    tologin();
                }
            });
        } else {
            tologin();
        }
    }

    @Override
    public void pritatixLogin() {
        // The dialog exists only after init, so calling this earlier does nothing.
        if (mLoginDialog != null) {
            mLoginDialog.showHomePage();
        }
    }

    private void tologin() {
        BaseUtil.logErrorMsg("matl", "===================area: " + PhoneUtil.mArea);
        // A saved auto-login user takes precedence over every other route; guest names get isFast
        // "1" so later steps, such as the welcome text, treat the user as a guest.
        UserBean autoLoginUser = PritatixUserManagerLite.getInstance().getAutoLoginUser(mActivity);
        if (autoLoginUser != null) {
            if (PritatixUserManagerLite.getInstance().isGuestUser(autoLoginUser.getUsername())) {
                autoLoginUser.setIsFast("1");
            }
            autoLoginUser.setGame(mGame);
            autoLoginUser.setChannelNo(mChannelNo);
            PritatixSdkUserLite.doSdkLogin(mActivity, autoLoginUser, mHandler, true);
        } else {
            // With no saved user, channels for which userGpLogin is true log in through a channel
            // SDK, unless the "gplogin" plug config has "gp" set to "2", in which case a guest
            // login runs instead.
            if (BaseUtil.userGpLogin(mChannelNo)) {
                try {
                    Map<String, Object> plugConfig = SdkConfigManager.getInstanse().getPlugConfig("gplogin");
                    if (null != plugConfig && plugConfig.size() > 0) {
                        String gpFlag = (String) plugConfig.get("gp");
                        if (!PreCheck.isAnyBlank(gpFlag) && "2".equals(gpFlag)) {
                            fastLogin();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Channel number "310012" switches through the "Facebook" SDK; any other number
                // here uses "Googleplay".
                PritatixSDK.getInstance("310012".equals(mChannelNo) ? "Facebook" : "Googleplay").switchAccount(null);
            } else {
                // Channels without channel login show the SDK's own login dialog.
                pritatixLogin();
            }
        }
    }

    @Override
    public void fastLogin() {
        // Reuses the stored guest if there is one, otherwise creates fresh registration info;
        // game, channel number and media are then stamped on before the guest login.
        UserBean guestInfo = PritatixUserManagerLite.getInstance().loadGuestUser(mActivity);
        if (guestInfo == null) {
            guestInfo = PritatixUserManagerLite.getInstance().createRegisterInfo(mActivity);
        }
        guestInfo.setGame(mGame);
        guestInfo.setChannelNo(mChannelNo);
        guestInfo.setMedia(mMedia);
        PritatixSdkUserLite.guestLogin(mActivity, guestInfo, mHandler, false);
    }

    @Override
    public UserBean getLoginUser() {
        return PritatixUserManagerLite.getInstance().getLoginUser();
    }

    @Override
    public void accountCenter() {
        // Requires a logged-in user and a channel that passes userGpLogin; each failed check only
        // shows a toast.
        if (PritatixUserManagerLite.getInstance().isUserLogin()) {
            if (BaseUtil.userGpLogin(mChannelNo)) {
                AccountCenterDialog centerDialog = new AccountCenterDialog(mActivity);
                DialogStack.getInstance().push(centerDialog, mActivity);
            } else {
                Toast.makeText(mActivity, "this channel no accountCenter", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_no_login_msg"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void logout() {
        // The Google Play SDK, if present in the map, is logged out before the local user is
        // cleared.
        ChannelSdkBase channelSdkBase = mChannelMap.get("Googleplay");
        if (channelSdkBase != null) {
            channelSdkBase.doSdkLogout(null);
        }
        PritatixUserManagerLite.getInstance().userLogout(mActivity);
        // The message carries an empty data bundle, so case 7 reports the defaults: status "1" and
        // the logout-success text.
        mHandler.sendEmptyMessage(7);
    }

    @Override
    public boolean isUserLogin() {
        return PritatixUserManagerLite.getInstance().isUserLogin();
    }

    /**
     * 处理返回结果
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes handled: 0 login success, 2 login failure, 7 logout, 8 quit, 9 bind status, 10
            // channel action, 15 overseas registration control and 16 login ban; any other code is
            // ignored.
            switch (msg.what) {
                case 0: { // 登录成功
                    ProgressUtil.dismiss();
                    Bundle bundle = msg.getData();
                    boolean isRegister = bundle.getBoolean("isRegister", false);
                    // A non-null obj marks a channel login, and obj holds the channel name.
                    if (msg.obj != null) {
                        // Copying the name into the bundle lets doAfterLoginSuccess find the
                        // channel SDK again later.
                        bundle.putString("channelName", msg.obj.toString());
                        if (mConnectCallback != null) {
                            UserBean loginUser = PritatixUserManagerLite.getInstance().getLoginUser();
                            // If a different user is already logged in, this is not a registration
                            // and that user's bind list contains this channel type, the player is
                            // asked before switching. Example: bind "2", channelType 2 opens the
                            // reminder instead of finishing the login.
                            if (loginUser != null && !bundle.get("username").equals(loginUser.getUsername()) && !isRegister) {
                                if (!TextUtils.isEmpty(loginUser.getBind()) && loginUser.getBind().contains(String.valueOf(bundle.getInt("channelType")))) {
                                    String channelName = String.valueOf(msg.obj);
                                    remindSwitchAccount(channelName, bundle, isRegister);
                                    return;
                                }
                            }
                            // Otherwise the connect callback is told the channel login went
                            // through, and the login completes below.
                            mConnectCallback.call(1);
                        }
                    } else {
                        // For account logins, the switch check runs only while the login dialog is
                        // visible; a login with no visible dialog goes straight to completion.
                        if (mLoginDialog != null && mLoginDialog.isVisible()) {
                            mLoginDialog.dismiss();
                            UserBean loginUser = PritatixUserManagerLite.getInstance().getLoginUser();
                            // A different username means switching accounts, so the reminder runs
                            // with no channel name.
                            if (loginUser != null && !bundle.get("username").equals(loginUser.getUsername())) {
                                remindSwitchAccount(null, bundle, isRegister);
                                return;
                            }
                        }
                    }
                    // Every path that does not return above ends here, including channel logins
                    // when no connect callback is set.
                    doAfterLoginSuccess(bundle, isRegister);
                    break;
                }
                case 7: { // 注销
                    LoginBackBean backBean = new LoginBackBean();
                    Bundle bundle = msg.getData();
                    // An empty or absent status defaults to "1" and an empty memo to the
                    // logout-success text; the service is notified before the game listener.
                    backBean.setStatus(bundle != null && !TextUtils.isEmpty(bundle.getString("status")) ? bundle.getString("status") : "1");
                    backBean.setMemo(bundle != null && !TextUtils.isEmpty(bundle.getString("memo")) ? bundle.getString("memo") : ResUtil.getString(mActivity, "lt_logout_success_msg"));
                    String jsonBack = backBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, jsonBack);
                    if (mCallBackService != null) {
                        mCallBackService.logoutCallBack(jsonBack, mIPritaTixCallback);
                    }
                    if (mIPritaTixCallback != null) {
                        mIPritaTixCallback.loginOutCallBack(jsonBack);
                    }
                    break;
                }
                case 8: { // 退出
                    LoginBackBean bean = new LoginBackBean();
                    Bundle bundle = msg.getData();
                    // Quit defaults to status "3" and the quit-success text, and only the game
                    // listener is notified.
                    bean.setStatus(bundle != null && !TextUtils.isEmpty(bundle.getString("status")) ? bundle.getString("status") : "3");
                    bean.setMemo(bundle != null && !TextUtils.isEmpty(bundle.getString("memo")) ? bundle.getString("memo") : ResUtil.getString(mActivity, "lt_quit_success_msg"));
                    String jsonBack = bean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, jsonBack);
                    if (mIPritaTixCallback != null) {
                        mIPritaTixCallback.quitCallBack(jsonBack);
                    }
                    break;
                }

                case 10: { // 按返回的 action 处理渠道登录
                    ProgressUtil.dismiss();
                    // String.valueOf turns a null obj into "null", which then matches no map
                    // entry.
                    mChannelName = String.valueOf(msg.obj);
                    Bundle bundle = msg.getData();
                    processAction(mChannelName, bundle);
                    break;
                }

                case 2: { // 登录失败
                    ProgressUtil.dismiss();
                    Bundle bundle = msg.getData();
                    // Status defaults to "2" when the sender did not set one.
                    String status = bundle.getString("status", "2");
                    String memo = bundle.getString("memo");
                    if (msg.obj != null) { //渠道登录 脸书/GP
                        mChannelName = String.valueOf(msg.obj);
                        // The failed channel SDK is logged out, so the next attempt starts from a
                        // clean channel session.
                        mChannelSdkBase = mChannelMap.get(mChannelName);
                        if (mChannelSdkBase != null) {
                            mChannelSdkBase.doSdkLogout(null);
                        }
                        // With nobody logged in, the player falls back to a guest login and the
                        // toast shows the first-login failure text instead of the server memo;
                        // this branch never calls the game's loginCallBack.
                        if (!PritatixUserManagerLite.getInstance().isUserLogin()) {
                            memo = ResUtil.getString(mActivity, "lt_first_login_fail_msg");
                            fastLogin();
                        }
                        Toast.makeText(mActivity, memo, Toast.LENGTH_SHORT).show();
                    } else {
                        // Account-login failures are shown inside the dialog when it is visible
                        // and are always reported to the game with the status and memo.
                        if (mLoginDialog != null && mLoginDialog.isVisible()) {
                            mLoginDialog.showLoginTip(memo);
                        }
                        LoginBackBean backBean = new LoginBackBean();
                        backBean.setStatus(status);
                        backBean.setMemo(memo);
                        String jsonBack = backBean.objToStr();
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, jsonBack);
                        if (mIPritaTixCallback != null) {
                            mIPritaTixCallback.loginCallBack(jsonBack);
                        }
                    }
                    break;
                }
                case 9: {  //渠道帐号绑定状态
                    ProgressUtil.dismiss();
                    Bundle bundle = msg.getData();
                    // Any exception in this branch is only printed, and the game is not told.
                    try {
                        Toast.makeText(mActivity, bundle.getString("message"), Toast.LENGTH_LONG).show();
                        String status = bundle.getString("status");
                        String type = bundle.getString("type");
                        // Only status "1" with type "bind" counts as a successful bind; other
                        // results just show the message toast.
                        if ("1".equals(status) && "bind".equals(type)) {
                            if (mConnectCallback != null) {
                                mConnectCallback.call(2);
                            }
                            UserBean loginUser = PritatixUserManagerLite.getInstance().getLoginUser();
                            // A bind list with no comma, meaning one bound channel, is handled as
                            // a first bind: the stored user is updated and the game is notified to
                            // grant the first-bind reward.
                            if (!loginUser.getBind().contains(",")) {
                                ChannelSdkBase channelBase = mChannelMap.get(ChannelUtil.getChannelName(loginUser.getChannelType()));
                                if (channelBase != null) {
                                    // The saved auto-login user takes the channel nickname, bind
                                    // list and channel type, so later auto logins show the bound
                                    // account.
                                    UserBean newUser = PritatixUserManagerLite.getInstance().getAutoLoginUser(mActivity);
                                    if (channelBase.getLoginUser() != null) {
                                        newUser.setNickName(channelBase.getLoginUser().getNickName());
                                    }
                                    newUser.setBind(loginUser.getBind());
                                    newUser.setChannelType(loginUser.getChannelType());
                                    PritatixUserManagerLite.getInstance().saveNewUser(mActivity, newUser);
                                    // The game's global callback receives JSON with cType
                                    // "OverseasUserBindCallback" and the filtered user info.
                                    if (channelBase.mGlobalCallback != null) {
                                        LoginBackBean backBean = new LoginBackBean();
                                        backBean.setUserId(loginUser.getSid());
                                        backBean.setChannelNo(mChannelNo);
                                        backBean.setGame(mGame);
                                        backBean.setUserName(loginUser.getUsername());
                                        backBean.setStatus(loginUser.getStatus());
                                        backBean.setMemo(ResUtil.getString(mActivity, "lt_bind_success_msg"));
                                        backBean.setStatusCode("0");
                                        backBean.setBind(loginUser.getBind());
                                        backBean.setToken(loginUser.getToken());
                                        backBean.setTimestamp(loginUser.getTimestamp());
                                        Map<String, String> map = new HashMap<>();
                                        map.put("cType", "OverseasUserBindCallback");
                                        map.put("userInfo", CommonFilter.getInstanse().loginCallBackFilter(backBean.objToStr()));
                                        Log.e(ConstantUtil.TAG, "=====通知游戏,开始发放首次绑定奖励======");
                                        channelBase.mGlobalCallback.call(new Gson().toJson(map));
                                    } else {
                                        Log.e(ConstantUtil.TAG, "======游戏没有设置全局通知监听！！！通知游戏,开始发放首次绑定奖励=====");
                                    }
                                    int viewId = ResUtil.getResId(mActivity, "style", "PritatixCustomDialog");
                                    final WelcomeBar welcomeBar = new WelcomeBar(mActivity, viewId);
                                    welcomeBar.show(newUser.getNickName());
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                case 15: { //海外注册控制
                    Bundle bundle = msg.getData();
                    // Without data there is nothing to report, so the message is dropped.
                    if (bundle == null) {
                        return;
                    }
                    LoginBackBean backBean = new LoginBackBean();
                    backBean.setUserId(bundle.getString("userId"));
                    backBean.setIsGuest(bundle.getString("isGuest"));
                    // The plug manager is told about the login before the dialog shows; the
                    // dialog's left button opens the helper with type "1".
                    PlugManager.getInstance().login(backBean.objToStr());
                    OverseaShowTipDialogManager.getInstanse().showNonOverseasUsersDialog(mActivity, new OverseaShowTipDialogManager.DClickListener() {
                        @Override
                        public boolean left() {
                            PritatixSDK.getInstance().helper("1", "", "", null);
                            return false;
                        }

                        @Override
                        public boolean right() {
                            return false;
                        }
                    });
                }
                break;
                case 16: { //禁止登录提示
                    // Shows the ban dialog; as in case 15, the left button calls the helper with
                    // type "1".
                    OverseaShowTipDialogManager.getInstanse().showBanLoginForViolationRecharge(mActivity, new OverseaShowTipDialogManager.DClickListener() {
                        @Override
                        public boolean left() {
                            PritatixSDK.getInstance().helper("1", "", "", null);
                            return false;
                        }

                        @Override
                        public boolean right() {
                            return false;
                        }
                    });
                }
                break;
            }
        }
    };

    /**
     * 登陆注册成功后逻辑
     */
    private void doAfterLoginSuccess(Bundle bundle, final boolean isRegister) {
        // channelName is present only for channel logins, copied in case 0. The channel SDK's
        // nickname and channel type overwrite the server values, so the lookup after this block
        // uses the channel's own type and notifies that SDK once.
        final UserBean userBean = PritatixSdkUserLite.getLoginUserInfo(bundle);
        String channelName = bundle.getString("channelName");
        if (!TextUtils.isEmpty(channelName)) {
            ChannelSdkBase channelBase = mChannelMap.get(channelName);
            if (channelBase != null && channelBase.getLoginUser() != null) {
                userBean.setNickName(channelBase.getLoginUser().getNickName());
                userBean.setChannelType(channelBase.getLoginUser().getChannelType());
            }
        }
        // The lookup uses the channel type, which may have just been replaced by the channel SDK's
        // own value.
        ChannelSdkBase channelBase = mChannelMap.get(ChannelUtil.getChannelName(userBean.getChannelType()));
        if (channelBase != null) {
            channelBase.onLoginSuccess(bundle); //GP/FaceBook渠道登录

        }
        // Result bean for the game; statusCode "0" marks success.
        LoginBackBean backBean = new LoginBackBean();
        backBean.setUserId(userBean.getSid());
        backBean.setChannelNo(mChannelNo);
        backBean.setGame(mGame);
        backBean.setUserName(userBean.getUsername());
        backBean.setStatus(userBean.getStatus());
        backBean.setMemo(ResUtil.getString(mActivity, "lt_login_success_msg"));
        backBean.setStatusCode("0");
        backBean.setBind(userBean.getBind());
        backBean.setToken(userBean.getToken());
        backBean.setTimestamp(userBean.getTimestamp());
        // Priority "0" marks a fast login; isGuest then comes from the channel type. Example:
        // channelType 0 gives isGuest "1" and channelType 2 gives "0".
        String priority = bundle.getString("priority");
        if ("0".equals(priority)) {
            userBean.setIsFast("1");
            int channelType = bundle.getInt("channelType");
            backBean.setIsGuest(channelType == 0 ? "1" : "0"); //游客1 渠道0
        }
        // The user is saved before the privacy check, so the login persists even while the consent
        // dialog is still open.
        PritatixUserManagerLite.getInstance().saveNewUser(mActivity, userBean);
        final String backJson = backBean.objToStr();
        // Consent is stored per user id, so the dialog appears only until that id has agreed once.
        if (!isPrivacyPolicyExist(userBean.getSid(), mActivity)) {
            PrivacyProtocolDialog privacyProtocolDialog = new PrivacyProtocolDialog(mActivity);
            privacyProtocolDialog.showNormal(new Callable() {
                @Override
                public void call(Object o) {
                    //上报用户隐私协议
                    Map<String, String> map = new HashMap<>();
                    // The report sends node "2" for a registration and "1" for a plain login.
                    map.put("channel", mChannelNo);
                    map.put("account", userBean.getSid());
                    map.put("gameCode", mGame);
                    map.put("node", isRegister ? "2" : "1");
                    PritatixSdkUserLite.reportPrivacyPolicyPermission(map);
                    // The flag is stored after the report is sent, and only then does the login
                    // finish, so the game's callback waits for consent.
                    addAgreePrivacyPolicy(userBean.getSid(), mActivity);
                    finalAfterLoginSuccess(userBean, backJson, isRegister, backBean.getIsGuest());
                }
            });
            DialogStack.getInstance().push(privacyProtocolDialog, mActivity);
        } else {
            finalAfterLoginSuccess(userBean, backJson, isRegister, backBean.getIsGuest());
        }
    }

    private void finalAfterLoginSuccess(final UserBean userBean, final String backJson, final boolean isRegister, String isGuest){
        BaseUtil.logDebugMsg(ConstantUtil.TAG, backJson);
        // Guests are offered an account-bind prompt unless the "gplogin" plug config sets "gp" to
        // "2", which skips it.
        if (isGuest.equals("1")) { //游客登录
            try {
                Map<String, Object> plugConfig = SdkConfigManager.getInstanse().getPlugConfig("gplogin");
                if (null != plugConfig && plugConfig.size() > 0) {
                    String gpFlag = (String) plugConfig.get("gp");
                    if (!PreCheck.isAnyBlank(gpFlag) && "2".equals(gpFlag)) {
                        finishLoginSuccess(userBean, backJson, isRegister);
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            OverseaShowTipDialogManager.getInstanse().showGuestGotoBind(mActivity, new OverseaShowTipDialogManager.DClickListener() {
                @Override
                public boolean left() {
                    // Declining the prompt still completes the login.
                    finishLoginSuccess(userBean, backJson, isRegister);
                    return false;
                }

                @Override
                public boolean right() {
                    // The prompt is removed first, so the bind dialog pushed next sits on top of
                    // the dialog stack.
                    DialogStack.getInstance().pop(mActivity);
                    if (PritatixUserManagerLite.getInstance().isUserLogin()) { //游客弹去绑定提示
                        // Only channel numbers "310001" and "310006" open the bind dialog; other
                        // channels get a toast, and the login completes either way.
                        if ("310001".equals(mChannelNo) || "310006".equals(mChannelNo)) {
                            AccountConnectDialog connectDialog = new AccountConnectDialog(mActivity);
                            connectDialog.setShowBind();
                            DialogStack.getInstance().push(connectDialog, mActivity);
                        } else {
                            Toast.makeText(mActivity, "this channel no accountCenter", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_no_login_msg"), Toast.LENGTH_SHORT).show();
                    }
                    finishLoginSuccess(userBean, backJson, isRegister);
                    return true;
                }
            });
        } else {
            finishLoginSuccess(userBean, backJson, isRegister);
        }
    }

    private void finishLoginSuccess(UserBean userBean, String backJson, boolean isRegister) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, backJson);
        if (mCallBackService != null) {
            // For registrations the register callback fires before the login callback.
            if (isRegister) {
                mCallBackService.registerCallBack(backJson, mIPritaTixCallback);
            }
            mCallBackService.loginCallBack(backJson, mIPritaTixCallback);
        }
        if (mIPritaTixCallback != null) {
            // The game listener gets the JSON after the common filter, while the service gets it
            // unfiltered.
            String filterStr = CommonFilter.getInstanse().loginCallBackFilter(backJson);
            mIPritaTixCallback.loginCallBack(filterStr);
        }
        int viewId = ResUtil.getResId(mActivity, "style", "PritatixCustomDialog");
        final WelcomeBar dialog = new WelcomeBar(mActivity, viewId);
        final String nickName = userBean.getNickName();
        // The welcome name is the nickname, else the guest label when isFast is "1", else the
        // username. Example: empty nickname and isFast "1" show the guest text.
        String name = TextUtils.isEmpty(nickName) ? "1".equals(userBean.getIsFast()) ?
                ResUtil.getString(mActivity, "lt_guest_text") :
                userBean.getUsername() : nickName;
        dialog.show(name);
    }

    /**
     * 按 bundle 中的 action 处理渠道登录结果
     */
    private void processAction(String channelName, final Bundle bundle) {
        // The action is set by the sender of message 10; an action not listed here does nothing.
        String action = bundle.getString("action");
        if ("create".equals(action)) {
            // "create" registers a new account tied to the channel's cid and type, then logs it in
            // through the guest route.
            UserBean userBean = PritatixUserManagerLite.getInstance().createRegisterInfo(mActivity);
            if (userBean != null) {
                userBean.setCid(bundle.getString("cid"));
                userBean.setChannelType(bundle.getInt("channelType"));
                userBean.setGame(mGame);
                userBean.setChannelNo(mChannelNo);
                userBean.setMedia(mMedia);
                PritatixSdkUserLite.guestLogin(mActivity, userBean, mHandler, true);
            }
        } else if ("switch".equals(action)) {
            // "switch" only tells the player that this channel account is already bound.
            OverseaShowTipDialogManager.getInstanse().showAccountBinded(mActivity, null);
        } else if ("bind".equals(action)) {
            OverseaShowTipDialogManager.getInstanse().showBindRemind(mActivity, new OverseaShowTipDialogManager.DClickListener() {
                @Override
                public boolean left() {
                    // "bind" asks first; on agreement the channel cid is bound to the logged-in
                    // username, but only if the channel SDK is in the map and someone is logged
                    // in.
                    ChannelSdkBase channelBase = mChannelMap.get(channelName);
                    if (channelBase != null) {
                        UserBean userBean = PritatixUserManagerLite.getInstance().getLoginUser();
                        if (userBean == null) {
                            return false;
                        }
                        UserBean param = new UserBean();
                        param.setGame(SdkConfigManager.getInstanse().getGame());
                        param.setUsername(userBean.getUsername());
                        param.setCid(bundle.getString("cid"));
                        param.setChannelType(bundle.getInt("channelType"));
                        PritatixSdkUserLite.doSdkBindAccount(mActivity, param, mHandler);
                    }
                    return false;
                }

                @Override
                public boolean right() {
                    return false;
                }
            });
        } else if ("checkBind".equals(action)) {
            // "checkBind" queries the bind status of the channel cid for this game.
            UserBean userBean = new UserBean();
            userBean.setGame(mGame);
            userBean.setCid(bundle.getString("cid"));
            userBean.setChannelType(bundle.getInt("channelType"));
            checkChannelBindStatus(userBean);
        } else if ("upgradeAccount".equals(action)) {
            // The login dialog is closed before the upgrade prompt; on agreement the guest account
            // is upgraded with the username and password from the bundle.
            if (mLoginDialog != null) {
                mLoginDialog.dismiss();
            }
            OverseaShowTipDialogManager.getInstanse().showGuestUpgrade(mActivity, new OverseaShowTipDialogManager.DClickListener() {
                @Override
                public boolean left() {
                    UserBean userBean = new UserBean();
                    userBean.setGame(mGame);
                    userBean.setUsername(bundle.getString("username"));
                    userBean.setUserpwd(bundle.getString("userpwd"));
                    userBean.setSid(bundle.getString("sid"));
                    userBean.setChannelNo(mChannelNo);
                    PritatixSdkUserLite.upgradeAccount(mActivity, userBean, mHandler);
                    return false;
                }

                @Override
                public boolean right() {
                    return false;
                }
            });
        } else if ("activateGame".equals(action)) {
            // Same pattern as upgrade, but agreement activates the game for the given credentials
            // on fresh registration info.
            if (mLoginDialog != null) {
                mLoginDialog.dismiss();
            }
            OverseaShowTipDialogManager.getInstanse().showActivateGame(mActivity, new OverseaShowTipDialogManager.DClickListener() {
                @Override
                public boolean left() {
                    UserBean userBean = PritatixUserManagerLite.getInstance().createRegisterInfo(mActivity);
                    userBean.setGame(mGame);
                    userBean.setUsername(bundle.getString("username"));
                    userBean.setUserpwd(bundle.getString("userpwd"));
                    userBean.setChannelNo(mChannelNo);
                    userBean.setMedia(mMedia);
                    PritatixSdkUserLite.activateGame(mActivity, userBean, mHandler);
                    return false;
                }

                @Override
                public boolean right() {
                    return false;
                }
            });
        } else if ("guestLogin".equals(action)) {
            // "guestLogin" follows a failed auto login: on agreement the stored user is cleared
            // and a new guest login starts.
            OverseaShowTipDialogManager.getInstanse().showAutoLoginFail(mActivity, new OverseaShowTipDialogManager.DClickListener() {
                @Override
                public boolean left() {
                    PritatixUserManagerLite.getInstance().userLogout(mActivity); //先清理再登陆
                    PritatixServiceLite.this.fastLogin();
                    return false;
                }

                @Override
                public boolean right() {
                    return false;
                }
            });
        }
    }

    /**
     * 渠道登录切换通知
     */
    private void remindSwitchAccount(final String channelName, final Bundle bundle, final boolean isRegister) {
        // A null channelName means an account-login switch; otherwise the name identifies the
        // channel SDK involved.
        OverseaShowTipDialogManager.getInstanse().showSwitchRemind(mActivity, new OverseaShowTipDialogManager.DClickListener() {
            @Override
            public boolean left() {
                // Only channel logins notify the connect callback, with 1.
                if (mConnectCallback != null) {
                    if (!TextUtils.isEmpty(channelName)) {
                        mConnectCallback.call(1);
                    }
                }
                // Closed first: the privacy or guest panel this login opens must outlive the reminder
                DialogStack.getInstance().clear();
                doAfterLoginSuccess(bundle, isRegister);
                return true;
            }

            @Override
            public boolean right() {
                // Declining logs the channel SDK out; for an account-login switch nothing is
                // undone and the current user stays logged in.
                if (!TextUtils.isEmpty(channelName)) {
                    mChannelSdkBase = mChannelMap.get(channelName);
                    if (mChannelSdkBase != null) {
                        mChannelSdkBase.doSdkLogout(null);
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void setConnectCallback(Callable<Integer> callback) {
        // Replaces any earlier callback; pass null to stop notifications.
        this.mConnectCallback = callback;
    }

    @Override
    public void checkChannelBindStatus(UserBean userBean) {
        // The request is sent with mHandler, so its reply is handled by the same handler as the
        // other flows.
        PritatixSdkUserLite.checkChannelBindStatus(mActivity, userBean, mHandler);
    }

    @Override
    public void getPayOrderStatus(String orderNo, Callable<String> callback) {
        // The server query uses the game's order number together with the game and channel number
        // read in init.
        Map<String, String> map = new HashMap<>();
        map.put("gameOrder", orderNo);
        map.put("game", mGame);
        map.put("channelNo", mChannelNo);
        PritatixSdkUserLite.getPayOrderStatus(map, callback);
    }

    @Override
    public void setChannelMap(Map<String, ChannelSdkBase> channelMap) {
        // The map is stored by reference, so later changes made by the caller are visible here.
        mChannelMap = channelMap;
    }

    @Override
    public void openSdkActivity(String type) {
        Class<?> cls;
        String className = "";
        // "register" and "findPwd" choose the fragment whose class name goes to
        // SdkFragmentActivity; any other type leaves the fragment name empty.
        if ("register".equals(type)) {
            cls = RegisterFragment.class;
            className = cls.getName();
        } else if ("findPwd".equals(type)) {
            cls = ForgetPasswordFragment.class;
            className = cls.getName();
        }
        Bundle bundle = new Bundle();
        bundle.putString("layout", "activity_fragment");
        bundle.putString("fragmentName", className);
        Intent intent = new Intent();
        intent.setClass(mActivity, SdkFragmentActivity.class);
        intent.putExtras(bundle);
        // Request code 1, not the 100 that onActivityResult reacts to.
        mActivity.startActivityForResult(intent, 1);
    }

    public boolean isPrivacyPolicyExist(String userid, Activity act) {
        // Key is "policy_exist_type_" plus the user id, defaulting to false. Example: user id "42"
        // reads "policy_exist_type_42".
        return (boolean) SharedPreferencesUtil.get(act, "policy_exist_type_" + userid, false);
    }

    public static void addAgreePrivacyPolicy(String userid, Activity act){
        // Stores true under the same per-user key that isPrivacyPolicyExist reads.
        SharedPreferencesUtil.put(act, "policy_exist_type_" + userid, true);
    }

    public static void disagreePrivacyPolicy(String userid, Activity act){
        // Resets the flag, so that user's next login shows the consent dialog again.
        SharedPreferencesUtil.put(act, "policy_exist_type_" + userid, false);
    }

    @Override
    public void showBindAccountPage() {
        // Same checks as accountCenter, but opens the connect dialog in bind mode.
        if (PritatixUserManagerLite.getInstance().isUserLogin()) {
            if (BaseUtil.userGpLogin(mChannelNo)) {
                AccountConnectDialog connectDialog = new AccountConnectDialog(mActivity);
                connectDialog.setShowBind();
                DialogStack.getInstance().push(connectDialog, mActivity);
            } else {
                Toast.makeText(mActivity, "this channel no accountCenter", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_no_login_msg"), Toast.LENGTH_SHORT).show();
        }
    }
}
