/*
 * Connects Facebook Login to the channel base class. init must run first: it creates the
 * CallbackManager, registers the login callback, resolves the verify URL and logs out any leftover
 * Facebook session. Login, bind and switch all open the Facebook dialog for public_profile, and
 * the result arrives only once the host passes onActivityResult on to mCallbackManager. On success
 * the callback builds mLoginUser from the access token. It then either posts a bind-check message
 * or sends the token to loginVerify, depending on the shared mAction field.
 */
package com.pritatix.sdk.channel.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.ResUtil;

import java.util.Arrays;
import java.util.Map;

public class FacebookSdkUser extends ChannelSdkBase {
    /**
     * Static, so the value set through setLoginType applies to every instance and is what
     * isFastLogin reports.
     */
    private static boolean isFast = true;
    private CallbackManager mCallbackManager;
    private static final String LOGIN_VERIFY_API = "facebookLoginVerify";

    public FacebookSdkUser(Activity activity, String platformCode) {
        super(activity, platformCode);
    }

    public static void setLoginType(boolean fast) {
        FacebookSdkUser.isFast = fast;
    }

    @Override
    public void doChannelPay(Bundle bundle) {
    }

    @Override
    public void doSdkBindAccount(IPritaTixCallback callback) {
        // An existing Facebook session is logged out first, which also clears mLoginUser before the
        // new login starts.
        if (Profile.getCurrentProfile() != null) {
            doSdkLogout(callback);
        }
        // doSdkLogin leaves mAction as it is, so this value is what the login callback later
        // branches on.
        mAction = BIND_ACTION;
        doSdkLogin(callback);
    }

    @Override
    public void doSdkLogin(IPritaTixCallback callback) {
        // A null callback keeps the one stored by an earlier call.
        if (callback != null) {
            mIPritaTixCallback = callback;
        }
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
    }

    @Override
    public void doSdkLogout(IPritaTixCallback callback) {
        if (callback != null) {
            mIPritaTixCallback = callback;
        }
        LoginManager.getInstance().logOut();
        mLoginUser = null;
    }

    @Override
    public void doSdkPay(String payParams, IPritaTixCallback callback) {
        mIPritaTixCallback = callback;
        // The order callback adds nothing channel-specific: it returns an empty Bundle.
        generateOrder(payFormat(getPayParams(payParams)), new IChannelPayData() {
            @Override
            public Bundle onGenerateOrder(Map<String, String> resultMap) {
                return new Bundle();
            }
        });
    }

    @Override
    public void doSdkQuit(IPritaTixCallback callback) {
        mIPritaTixCallback = callback;
        // The callback is stored before the message is posted, so it is in place when mHandler
        // handles message 8.
        mHandler.sendEmptyMessage(8);
    }

    @Override
    public void doSdkSwitchAccount(IPritaTixCallback callback) {
        if (Profile.getCurrentProfile() != null) {
            doSdkLogout(callback);
        }
        // Same flow as binding, except the success callback goes down the verify path rather than
        // the bind check.
        mAction = LOGIN_ACTION;
        doSdkLogin(callback);
    }

    public void finish() {
    }

    @Override
    public UserBean getLoginUser() {
        // Only the nickname is refreshed here; cid, token and channel type stay as set in
        // onSuccess, and after a logout mLoginUser is null.
        Profile profile = Profile.getCurrentProfile();
        if (profile != null) {
            mLoginUser.setNickName(profile.getName());
        }
        return mLoginUser;
    }


    @Override
    public void init(final Callable<Boolean> initCallable) {
        mResponseType = 1;
        mChannelType = 2;
        mCallbackManager = CallbackManager.Factory.create();
        // A non-null config value is taken even if empty. For example, an empty string is stored
        // here and then replaced by the default path below.
        if (SdkConfigManager.getInstanse().getUrlApi(LOGIN_VERIFY_API) != null) {
            mLoginVerifyUrl = SdkConfigManager.getInstanse().getUrlApi(LOGIN_VERIFY_API);
        }

        if (TextUtils.isEmpty(this.mLoginVerifyUrl)) {
            this.mLoginVerifyUrl = "/login/phoneLoginVerify/facebookVerifySession.do";
        }
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                // Cancel is reported as -2 and any Facebook error as -1, each with a localized
                // message.
                loginFailNotify(-2,
                        ResUtil.getString(mActivity, "lt_user_cancel_login_msg"));
            }

            @Override
            public void onError(FacebookException facebookException) {
                loginFailNotify(-1, ResUtil.getString(mActivity, "lt_login_auth_fail_msg"));
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken facebookAccessToken = loginResult.getAccessToken();
                final String token = facebookAccessToken.getToken();
                final String cid = facebookAccessToken.getUserId();

                // A fresh UserBean replaces any earlier one on every successful login.
                mLoginUser = new UserBean();
                mLoginUser.setCid(cid);
                mLoginUser.setToken(token);
                mLoginUser.setChannelType(mChannelType);

                // Binding stops after posting message 10 with the cid and channel type; no server
                // verification happens on this path.
                if (mAction == BIND_ACTION) {
                    Message message = obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("action", "checkBind");
                    bundle.putString("cid", cid);
                    bundle.putInt("channelType", mChannelType);
                    message.what = 10;
                    message.setData(bundle);
                    message.sendToTarget();
                    return;
                }
                Map<String, Object> verifyParams = getVerifyParams();
                verifyParams.put("token", token);
                verifyParams.put("area", PhoneUtil.mArea);

                loginVerify(loginFormat(verifyParams), new IChannelLoginData() {
                    @Override
                    public Bundle onLoginVerify(Map<String, String> resultMap) {
                        Bundle bundle = new Bundle();
                        bundle.putString("username", resultMap.get("username"));
                        // A non-empty cookie overwrites the token entry in resultMap. The returned
                        // bundle carries only username, sid, bind and channelType.
                        if (!TextUtils.isEmpty(resultMap.get("cookie"))) {
                            resultMap.put("token", resultMap.get("cookie"));
                        }
                        bundle.putString("sid", resultMap.get("sid"));
                        bundle.putString("bind", resultMap.get("bind"));
                        bundle.putInt("channelType", mChannelType);
                        return bundle;
                    }
                });
            }

        });

        // Clears any cached Facebook session, so a login after init starts without one.
        if (Profile.getCurrentProfile() != null) {
            LoginManager.getInstance().logOut();

        }
        if (initCallable != null) {
            initCallable.call(true);
        }
    }

    @Override
    public boolean isFastLogin() {
        return isFast;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding, the callbacks registered in init never fire.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    public void onResume(IPritaTixCallback callback) {
    }

    @Override
    public void onStop() {
    }
}
