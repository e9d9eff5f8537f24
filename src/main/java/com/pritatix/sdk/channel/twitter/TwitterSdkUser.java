/*
 * Signs a user in through the Twitter SDK's authorization flow and passes the result either to a
 * bind check or to server login verification. init must run first, because it sets the channel
 * type, resolves the verify URL and creates the auth client that doSdkLogin and onActivityResult
 * use. doSdkLogin reads the inherited mAction to choose its path, so bind and switch-account set
 * it before delegating, and a direct doSdkLogin call reuses whatever value was last set. Pay, quit
 * and logout only touch inherited state or send to the inherited handler.
 */
package com.pritatix.sdk.channel.twitter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.ResUtil;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.Map;

/**
 * Twitter login channel. Bind and switch-account both run doSdkLogin, and mAction decides the
 * path: BIND_ACTION runs a bind check, LOGIN_ACTION runs server login verification.
 */
public class TwitterSdkUser extends ChannelSdkBase {
	private static final String LOGIN_VERIFY_API = "twitterLoginVerify";
	/**
	 * Static, so the setting is shared by every instance and is what isFastLogin returns.
	 */
	private static boolean isFast = true;
	private TwitterAuthClient mAuthClient;

	public TwitterSdkUser(Activity activity, String channelName) {
		super(activity, channelName);
	}

	public static void setLoginType(boolean isFast) {
		TwitterSdkUser.isFast = isFast;
	}

	@Override
	public void doChannelPay(Bundle paybundle) {}

	@Override
	public void doSdkBindAccount(IPritaTixCallback callback) {
		mAction = BIND_ACTION;
		doSdkLogin(callback);
	}

	@Override
	public void doSdkLogin(IPritaTixCallback callback) {
		// A null callback keeps the one stored by an earlier call instead of clearing it.
		if (null != callback) {
			this.mIPritaTixCallback = callback;
		}
		mAuthClient.authorize(mActivity, new Callback<TwitterSession>() {
			@Override
			public void success(Result<TwitterSession> result) {
				String token = result.data.getAuthToken().token;
				String secret = result.data.getAuthToken().secret;
				String cid = String.valueOf(result.data.getUserId());
				// The user is built before the branch, so the bind and verify paths both see the
				// same cid, token, channel type and user name.
				mLoginUser = new UserBean();
				mLoginUser.setCid(cid);
				mLoginUser.setToken(token);
				mLoginUser.setChannelType(mChannelType);
				mLoginUser.setNickName(result.data.getUserName());
				if (mAction == BIND_ACTION) {
					// The bind path carries only the Twitter user id as cid, tagged with what 10
					// and action checkBind, to the message's target.
					Message msg = obtainMessage();
					Bundle data = new Bundle();
					data.putString("action", "checkBind");
					data.putString("cid", cid);
					data.putInt("channelType", mChannelType);
					msg.what = 10;
					msg.setData(data);
					msg.sendToTarget();
				} else {
					// Server verification gets both token and secret, while the UserBean keeps
					// only the token.
					Map<String, Object> params = getVerifyParams();
					params.put("token", token);
					params.put("secret", secret);
					params.put("area", PhoneUtil.mArea);
					loginVerify(loginFormat(params), new IChannelLoginData() {
						@Override
						public Bundle onLoginVerify(Map<String, String> result) {
							Bundle bundle = new Bundle();
							bundle.putString("username", result.get("username"));
							// A non-empty cookie from the server overwrites token in the result
							// map itself, not in the returned bundle.
							if (!TextUtils.isEmpty(result.get("cookie"))) {
								result.put("token", result.get("cookie"));
							}
							bundle.putString("sid", result.get("sid"));
							bundle.putString("bind", result.get("bind"));
							bundle.putInt("channelType", mChannelType);
							return bundle;
						}
					});
				}
			}

			@Override
			public void failure(TwitterException twitterException) {
				// Any authorization failure reports code -1 with a localized message; the
				// exception itself is dropped.
				loginFailNotify(-1, ResUtil.getString(mActivity, "lt_login_auth_fail_msg"));
			}
		});
	}

	@Override
	public void doSdkLogout(IPritaTixCallback callback) {
		if (null != callback) {
			this.mIPritaTixCallback = callback;
		}
		// Only the local user is cleared; no Twitter session call is made here.
		mLoginUser = null;
	}

	@Override
	public void doSdkPay(String param, IPritaTixCallback callback) {
		// Unlike login and logout, pay and quit store the callback even when it is null.
		this.mIPritaTixCallback = callback;
		// The order mapper returns an empty bundle, so nothing from the order result is added at
		// this level.
		generateOrder(payFormat(getPayParams(param)), new IChannelPayData() {
			@Override
			public Bundle onGenerateOrder(Map<String, String> result) {
				return new Bundle();
			}
		});
	}

	@Override
	public void doSdkQuit(IPritaTixCallback callback) {
		this.mIPritaTixCallback = callback;
		mHandler.sendEmptyMessage(8);
	}

	@Override
	public void doSdkSwitchAccount(IPritaTixCallback callback) {
		mAction = LOGIN_ACTION;
		doSdkLogin(callback);
	}

	@Override
	public void init(Callable<Boolean> callback) {
		mResponseType = 1;
		mChannelType = 4;
		// The configured twitterLoginVerify value wins when present; if it is empty, or absent
		// while the inherited URL is also empty, the fixed fallback path is used.
		if (SdkConfigManager.getInstanse().getUrlApi(LOGIN_VERIFY_API) != null) {
			mLoginVerifyUrl = SdkConfigManager.getInstanse().getUrlApi(TwitterSdkUser.LOGIN_VERIFY_API);
		}
		if (TextUtils.isEmpty(mLoginVerifyUrl)) {
			mLoginVerifyUrl = "/login/phoneLoginVerify/twitterVerifySession.do";
		}
		// The Twitter SDK is initialized before the auth client is constructed.
		Twitter.initialize(mActivity);
		mAuthClient = new TwitterAuthClient();
		if (null != callback)
			callback.call(true);
	}

	@Override
	public boolean isFastLogin() {
		return isFast;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results carrying the auth client's request code are forwarded, so other activity
		// results pass through untouched.
		if (requestCode == mAuthClient.getRequestCode()) {
			mAuthClient.onActivityResult(requestCode, resultCode, data);
		}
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
