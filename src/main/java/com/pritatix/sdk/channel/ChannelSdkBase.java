/*
 * Base class for a channel adapter that runs login verification, order creation and payment
 * notification against the SDK server, then reports results to the game as JSON strings.
 * Subclasses implement init, login, logout, pay and quit, and report outcomes through
 * loginSuccessNotify, loginFailNotify, paySuccessNotify and payFailNotify, which post Messages to
 * mHandler (or to the static fast-login handler) so results reach the game on the handler's
 * thread. Login goes loginFormat → loginVerify → handlerLoginResult → handler case 0 or 2, and may
 * pass through the real-name and privacy dialogs before callbacks fire. Payment goes generateOrder
 * → PayOrderThread → case 3 → doChannelPay, then payNotify2Server saves the order to an encrypted
 * file, retries the server notification and ends in case 5 or 6. The fields mAmount, mCurrency,
 * mGameOrder, mProductId and mPritatixNo carry the current order between these steps, and they are
 * restored from the saved file when an unfinished order is pushed again.
 */
package com.pritatix.sdk.channel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SocketHelper;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.BaseIntBean;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.bean.PayBackBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.constant.GuideType;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.filter.CommonFilter;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.ExceptionReportUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.util.SignUtil;
import com.pritatix.sdk.util.StringUtil;
import com.pritatix.sdk.view.PrivacyPolicyDialog;
import com.pritatix.sdk.view.RealNameAuthorityDialog;

import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 平台SDK基类
 */
public abstract class ChannelSdkBase {
	/** 一键登录时使用的外部消息句柄 */
	private static Handler mPritatixHandler;
	/** 上一次请求支付的时间 */
	private static long mLastPayTime;
	/** 是否正在支付 */
	protected static boolean isPaying;
	/** 登录 */
	public static final int LOGIN_ACTION = 0;
	/** 绑定 */
	public static final int BIND_ACTION = 1;
	/** 支付 */
	public static final int PAY_ACTION = 2;

	/** 全局通知回调 */
	public Callable<Object> mGlobalCallback;
	/** SDK回调接口 */
	protected IPritaTixCallback mIPritaTixCallback;
	/** 上下文 */
	protected Activity mActivity;
	/** 平台名称 */
	protected String mChannelName;
	/** 平台编号 */
	protected String mChannelNo;
	/** 游戏标识 */
	protected String mGame;
	/** 游戏名称 */
	protected String mGameName;
	/** 平台类型 */
	protected int mChannelType;
	/** 登录用户 */
	protected UserBean mLoginUser;
	/** 平台支付代理 */
	protected String mPayProxy;
	/** 登录校验url */
	protected String mLoginVerifyUrl;
	/** 支付url */
	protected String mPayOrderUrl;
	/** 支付通知接口 */
	protected String mPayNotifyUrl;
	/** 支付通知方式，0:下单前不重推未完成订单；2:无未完成订单时查询渠道余额 */
	protected int mPayNotifyType = 0;
	/** 当前请求 0:登录 1:绑定 */
	protected int mAction = LOGIN_ACTION;
	/** 服务端响应处理方式，0为默认方式 */
	protected int mResponseType = 0;
	/** 重复发起支付的最小间隔(毫秒) */
	protected int mPayTimeout = 10 * 1000;
	/** 平台订单号 */
	protected String mPritatixNo;
	/** 回调接口 */
	protected CallBackService mCallBackService;
	/** 当前订单的币种、金额、游戏订单号和商品ID */
	private String mCurrency;
	/**
	 * Integer amount as text, set by getPayParams or getPayForeignParams, or restored from the
	 * saved order file. It is written into the saved order by payNotify2Server and reported by
	 * handler case 5 and doPayNotify.
	 */
	protected String mAmount;
	/**
	 * Game order number taken from the "orderId" key of the pay request. It is carried through the
	 * saved order file into the final payment result.
	 */
	protected String mGameOrder;
	/**
	 * Product id from the pay request; it must arrive as a JSON string, because both param
	 * builders cast it to String.
	 */
	protected String mProductId;
	/** 保存支付成功订单数据的文件名 */
	private String mOrderSaveFileName;
	/** 游戏编号不小于10000时使用新版接口 */
	private boolean isJysChannel = false;

	/**
	 * The mHandler field initializer runs before this body and binds to the constructing thread's
	 * Looper, so construct on a Looper thread, normally the UI thread. Every URL field holds a
	 * path only; loginVerify and PayOrderThread prepend the server base from SdkConfigManager.
	 */
	public ChannelSdkBase(Activity activity, String channelName) {
		mActivity = activity;
		mChannelName = channelName;

		mChannelNo = PropertiesUtil
				.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
		mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
		mGameName = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME_NAME);
		mPayProxy = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_PAY_PROXY);
		// loginVerify appends this to getLoginUrl(); setLoginVerifyUrl can replace it afterwards.
		mLoginVerifyUrl = SdkConfigManager.getInstanse().getUrlApi("loginVerify");
		mPayOrderUrl = SdkConfigManager.getInstanse().getUrlApi("payOrder");
		// With no "payOrder" entry in config, the built-in path is used, so PayOrderThread always
		// has a non-empty path to append to getPayUrl().
		mPayOrderUrl = TextUtils.isEmpty(mPayOrderUrl)? "/terrace/notify_back!payRecord.action" : mPayOrderUrl;
		mPayNotifyUrl = SdkConfigManager.getInstanse().getUrlApi("payNotify");
		
		// One pending-order file per channel and game. For example, channel "1001" and game "20"
		// give "1001_20_order.txt". The name is fixed here and does not change later, even if a
		// login response changes mChannelNo.
		mOrderSaveFileName = mChannelNo + "_" + mGame + "_order.txt";
		
		// isNum runs first so that non-numeric ids such as "wd" or "cave" never reach parseInt.
		// For example, "10023" turns on the key=value formats and the data-field parsing, while
		// "20" keeps the params={...} format.
		if (PreCheck.isNum(mGame) && Integer.parseInt(mGame) >= 10000) {
			isJysChannel = true;
		}
	}

	/**
	 * SDK初始化接口
	 * 
	 * @param callBack
	 *            初始化完成回调
	 */
	public abstract void init(Callable<Boolean> callBack);

	/**
	 * SDK登录接口
	 * 
	 * @param pritaTixCallback
	 *            SDK回调接口
	 */
	public abstract void doSdkLogin(IPritaTixCallback pritaTixCallback);

	/**
	 * SDK微信登录接口
	 * 
	 * @param pritaTixCallback
	 *            SDK回调接口
	 */
	public void doSdkWxLogin(IPritaTixCallback pritaTixCallback) {
	}

	/**
	 * SDK QQ登录接口
	 * 
	 * @param pritaTixCallback
	 *            SDK回调接口
	 */
	public void doSdkQqLogin(IPritaTixCallback pritaTixCallback) {
	}

	/** SDK注销接口 */
	public abstract void doSdkLogout(IPritaTixCallback pritaTixCallback);

	/**
	 * SDK支付接口
	 * 
	 * @param userInfo
	 *            请求支付参数
	 * @param pritaTixCallback
	 *            SDK回调接口
	 */
	public abstract void doSdkPay(String userInfo, IPritaTixCallback pritaTixCallback);
	
	/**
	 * Empty by default; a channel that takes a parameter map rather than the JSON string overrides
	 * it.
	 */
	public void doSdkPay(Map map) {
	}

	/**
	 * SDK退出接口
	 * 
	 * @param pritaTixCallback
	 *            SDK回调接口
	 */
	public abstract void doSdkQuit(IPritaTixCallback pritaTixCallback);

	/**
	 * 游戏上报接口
	 * 
	 * @param data
	 *            上报数据
	 */
	public void loginReport(String data) {
	}

	/**
	 * 游戏角色创建上报
	 * @param data
	 */
	public void createRoleReport(String data) {
	}
	
	/**
	 * 游戏等级提升上报
	 * @param data
	 */
	public void levelUpReport(String data) {
	}
	
	/**
	 * SDK切换账号(注销登录)接口
	 * 
	 * @param pritaTixCallback
	 *            SDK回调接口
	 */
	public void doSdkSwitchAccount(IPritaTixCallback pritaTixCallback) {
		// Puts mAction back to LOGIN_ACTION before reusing doSdkLogin, so a BIND_ACTION left by an
		// earlier doSdkBindAccount does not carry into this login.
		mAction = LOGIN_ACTION;
		doSdkLogin(pritaTixCallback);
	}

	/**
	 * SDK绑定账号(完善账号)接口
	 * 
	 * @param pritaTixCallback
	 *            SDK回调接口
	 */
	public void doSdkBindAccount(IPritaTixCallback pritaTixCallback) {
		// Uses the same login entry point; only mAction marks the request as a bind for the
		// subclass to read.
		mAction = BIND_ACTION;
		doSdkLogin(pritaTixCallback);
	}
	
	/** 进入用户中心 */
	public void doSdkAccountCenter() {
	}

	/**
	 * 渠道账号登录回调
	 * 
	 * @param loginData
	 *            登录时传入SDK返回参数集的键值对
	 */
	public void loginSuccessNotify(Bundle loginData) {
		// obtainMessage picks the target. Under fast login the message goes to mPritatixHandler
		// tagged with the channel name; otherwise it goes to mHandler case 0, which builds the
		// login result.
		Message msg = obtainMessage();
		msg.what = 0;
		msg.setData(loginData);
		msg.sendToTarget();
	}

	/**
	 * 渠道账号登录失败回调
	 * 
	 * @param status
	 *            登陆失败状态码
	 * @param memo
	 *            登录失败错误信息
	 */
	public void loginFailNotify(int status, String memo) {
		// The status is stored as text, for example -3 → "-3". Handler case 2 reads "status" and
		// "memo" and falls back to "2" when status is missing.
		Message msg = obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("status", String.valueOf(status));
		bundle.putString("memo", memo);
		msg.what = 2;
		msg.setData(bundle);

		msg.sendToTarget();
	}

	/**
	 * 渠道账号登录失败回调
	 * 
	 * @param status
	 *            登陆失败状态码
	 * @param memo
	 *            登录失败错误信息
	 */
	public void loginFailNotify(String status, String memo) {
		// Same bundle keys as the int overload, for channels whose failure codes are already
		// strings.
		Message msg = obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("status", status);
		bundle.putString("memo", memo);
		msg.what = 2;
		msg.setData(bundle);

		msg.sendToTarget();
	}

	/**
	 * 支付成功回调
	 */
	public void paySuccessNotify() {
		// Sends an empty message, so case 5 receives an empty Bundle. The reported order values
		// then come from the fields, and no productId comes from the bundle.
		mHandler.sendEmptyMessage(5);
	}

	/**
	 * 支付成功回调，子类处理
	 * 
	 * @param payData
	 *            支付成功消息携带的数据
	 */
	protected void onPaySuccess(Bundle payData) {
	}

	/**
	 * 游戏方发货，应用外支付
	 * 
	 * @param productId
	 *            透传要回调的商品id
	 */
	public void outAppPayNotifyGame(String productId) {
		// The map is delivered only if setGlobalNotificationListener stored a callback; otherwise
		// the notification is dropped without any error.
		Map<String, Object> outMap = new HashMap<String, Object> ();
		outMap.put("cType", "outAppPayNotify");
		outMap.put("productId", productId);
		if (mGlobalCallback != null) {
			mGlobalCallback.call(outMap);
		}
	}

	/**
	 * 应用外支付(显示h5支付后)，通知服务器支付完成
	 * 
	 * @param productId
	 *            商品ID
	 * @param pritatixNo
	 *            平台订单号
	 */
	public void outAppPayNotify2Server(String productId, String pritatixNo) {
	}

	/**
	 * 支付失败回调
	 * 
	 * @param resultMsg
	 *            错误信息
	 */
	public void payFailNotify(String resultMsg) {
		// Goes to case 6, which shows the default pay-failure text when resultMsg is empty and
		// clears isPaying.
		Message msg = mHandler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("resultMsg", resultMsg);
		msg.what = 6;
		msg.setData(bundle);

		msg.sendToTarget();
	}

	/**
	 * 启动支付请求（自定义充值）
	 * 
	 * @param data
	 *            下单请求参数
	 * @param payDataCallback
	 *            生成订单回调
	 */
	public void generateOrder(final String data, final IChannelPayData payDataCallback) {
		// Throttle on the static mLastPayTime and isPaying, so it is shared by every instance.
		// With the default 10000 ms, a second call 4 s after the first is ignored while isPaying
		// is true, and the caller gets no callback. After 10 s a new order is allowed even if
		// isPaying was never cleared.
		long now = new Date().getTime();
		if (isPaying && now - mLastPayTime < mPayTimeout) {
			return;
		}
		// The flag and time are set before any network work, so a repeat tap during the order
		// request is blocked. isPaying is cleared only by handler cases 4, 5 and 6 or by
		// setIsPaying.
		mLastPayTime = now;
		isPaying = true;
		
		// A non-zero mode first re-pushes any saved unfinished order with needConsume true and 3
		// tries. A new order starts only when the callable receives "payOrder", meaning nothing
		// was pending and no balance was found. A "consume" result ends the flow without creating
		// an order.
		if (mPayNotifyType != 0) {
			payNotify2Server(true, null, null, 3, new Callable() {

				@Override
				public void call(Object result) {
					String hint = String.valueOf(result);
					if ("payOrder".equals(hint)) {
						new PayOrderThread(data, payDataCallback).start();
					}
				}
			});
		} else {
			// Mode 0 skips the re-push check and requests a new order at once.
			new PayOrderThread(data, payDataCallback).start();
		}
	}

	/**
	 * 返回标准化新参数
	 * 
	 * @param userInfoJson
	 * @return
	 */
	public Map<String, Object> getPayParams(String userInfoJson) {
		// Returns null only when the JSON fails to parse. Gson turns untyped numbers into Double,
		// which is why money goes through String.valueOf and Double.valueOf. A missing "money" or
		// "orderId" key throws from outside the try.
		Map<String, Object> outMap = new HashMap<String, Object>();

		Map<String, Object> userInfoMap = null;
		try {
			userInfoMap = new Gson().fromJson(userInfoJson,
					new HashMap<String, Object>().getClass());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		String channelNo = mChannelNo;
		String game = mGame;
		outMap.put("channelNo", channelNo);
		outMap.put("game", game);
		outMap.put("imei", PhoneUtil.getImei(mActivity));
		outMap.put("serial", PhoneUtil.getImei(mActivity));
		outMap.put("apkSign", SdkConfigManager.getInstanse().getApkSign());
		outMap.put("apkMd5", SdkConfigManager.getInstanse().getApkSign());
		outMap.put("apkSize", ApkUtil.getApkSize(mActivity));
		// The cast truncates. For example, money 6.99 or "6.99" becomes 6, and that 6 is the
		// amount signed, sent and reported.
		outMap.put("amount",
				(int) Double.valueOf(String.valueOf(userInfoMap.get("money")))
						.doubleValue());
		mAmount = String.valueOf(outMap.get("amount"));
		// Currency defaults to CNY in this domestic variant; mCurrency is reused in the saved
		// order and the success result.
		mCurrency = userInfoMap.get("currency") != null ? String
				.valueOf(userInfoMap.get("currency")) : "CNY";
		outMap.put("currency", mCurrency);
		// An empty or absent userId falls back to the logged-in user's id; with no login user it
		// stays null.
		String userId = userInfoMap.get("userId") != null ? String.valueOf(userInfoMap.get("userId")) : null;
		outMap.put("userId",
				StringUtil.isEmpty(userId) ? (mLoginUser!=null? mLoginUser.getUserId() : userId) : userId);
		String sid = String.valueOf(outMap.get("userId"));
		// Legacy signature input joins the fields with "#". For example, channel 1001, game 20,
		// order A1 and amount 6 give "1001#20#A1#6#" followed by G_1, and that string is
		// MD5-hashed. The numeric-game variant instead concatenates sid, amount, channel, order,
		// game and notifyUri, then "&" and G4().
		String sign = channelNo + "#" + game + "#" + userInfoMap.get("orderId") + "#" + outMap.get("amount") + "#" + BaseConstantUtil.G_1;
		outMap.put("sign", MD5Util.getMD5(isJysChannel ? sid + outMap.get("amount") + channelNo + userInfoMap.get("orderId")
				+ game + userInfoMap.get("notifyUri") + "&" + SocketHelper.G4() : sign));
		outMap.put("sid", sid);
		// roleId, roleName and gameArea each default to "1" when StringUtil.isEmpty accepts the
		// value.
		outMap.put("roleId", StringUtil.isEmpty(String.valueOf(userInfoMap.get("roleId")))? "1" : userInfoMap.get("roleId"));
		outMap.put("roleName",
				StringUtil.isEmpty(String.valueOf(userInfoMap.get("roleName")))? "1" : userInfoMap.get("roleName"));// 默认1
		outMap.put("gameOrderNo", userInfoMap.get("orderId"));
		mGameOrder = outMap.get("gameOrderNo").toString();
		outMap.put("gameArea", StringUtil.isEmpty(String.valueOf(userInfoMap.get("zoneId")))? "1" : userInfoMap.get("zoneId")); // 默认1
		outMap.put("notifyUrl", userInfoMap.get("notifyUri"));
		// For the legacy format, quotes in extInfo become \" because payFormat wraps every value
		// in quotes. For example, a"b becomes a\"b before payFormat URL-encodes it.
		if (!isJysChannel && userInfoMap.get("extInfo") != null && !"".equals(userInfoMap.get("extInfo"))) {
			userInfoMap.put("extInfo", String
					.valueOf(userInfoMap.get("extInfo")).replaceAll("\"",
							"\\\\\""));
		}
		outMap.put("extInfo", userInfoMap.get("extInfo"));
		outMap.put("ratio", userInfoMap.get("ratio"));
		outMap.put("productId", userInfoMap.get("productId"));
		// This is where the cast needs productId as a JSON string; a numeric productId would
		// arrive as Double and throw ClassCastException.
		mProductId = (String) userInfoMap.get("productId");
		String productName = null;
		// Game "wd" always reports a fixed product name. Other games use productName, or the
		// resource default when it is missing or empty.
		if ("wd".equals(mGame)) {
			productName = "金元宝";
		} else {
			if (userInfoMap.get("productName") != null
					&& !"".equals(userInfoMap.get("productName"))) {
				productName = (String) userInfoMap.get("productName");
			} else {
				productName = ResUtil.getString(mActivity,
						ResId.string.lt_product_name);
			}
		}
		outMap.put("productName", productName);
		return outMap;
	}
	
	/**
	 * 返回标准化新参数(国外版)
	 * 
	 * @param userInfoJson
	 * @return
	 */
	public Map<String, Object> getPayForeignParams(String userInfoJson) {
		// Foreign variant: currency defaults to HKD, sid is part of the signature, role and area
		// fields have no "1" defaults, and extInfo is escaped for every game.
		Map<String, Object> outMap = new HashMap<String, Object>();

		Map<String, Object> userInfoMap = null;
		try {
			userInfoMap = new Gson().fromJson(userInfoJson, new HashMap<String, Object>().getClass());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		String channelNo = mChannelNo;
		String game = mGame;
		outMap.put("channelNo", channelNo);
		outMap.put("game", game);
		outMap.put("imei", PhoneUtil.getImei(mActivity));
		outMap.put("apkSign", SdkConfigManager.getInstanse().getApkSign());
		outMap.put("apkSize", ApkUtil.getApkSize(mActivity));
		outMap.put("amount", (int) Double.valueOf(String.valueOf(userInfoMap.get("money"))).doubleValue());
		mAmount = String.valueOf(outMap.get("amount"));
		mCurrency = userInfoMap.get("currency") != null ? String.valueOf(userInfoMap.get("currency")) : "HKD";
		outMap.put("currency", mCurrency);
		String sid = userInfoMap.get("userId") != null ? String.valueOf(userInfoMap.get("userId")) : null;
		outMap.put("sid", StringUtil.isEmpty(sid)? (mLoginUser!=null? mLoginUser.getUserId() : sid) : sid);
		// Example input to the hash: "1001#20#A1#6#u9#" followed by G_1, where u9 is the resolved
		// sid.
		String sign = channelNo + "#" + game + "#" + userInfoMap.get("orderId") + "#" + outMap.get("amount") + "#" + outMap.get("sid") + "#" + BaseConstantUtil.G_1;
		outMap.put("sign", MD5Util.getMD5(sign));
		outMap.put("roleId", userInfoMap.get("roleId"));
		outMap.put("roleName", userInfoMap.get("roleName"));
		outMap.put("gameOrderNo", userInfoMap.get("orderId"));
		mGameOrder = outMap.get("gameOrderNo").toString();
		outMap.put("gameArea", userInfoMap.get("zoneId"));
		outMap.put("notifyUrl", userInfoMap.get("notifyUri"));
		if (userInfoMap.get("extInfo") != null && !"".equals(userInfoMap.get("extInfo"))) {
			userInfoMap.put("extInfo", String.valueOf(userInfoMap.get("extInfo")).replaceAll("\"", "\\\\\""));
		}
		outMap.put("extInfo", userInfoMap.get("extInfo"));
		outMap.put("productName", userInfoMap.get("productName"));
		
		Object productId = userInfoMap.get("productId");
		outMap.put("productId", productId);
		mProductId = (String) productId;
		// isOutAppPay must be a string if present, and a blank value becomes "0". Handler case 3
		// reads this key from the order bundle, so the subclass must copy it there to switch to
		// out-of-app payment.
		String isOutAppPay = (String) userInfoMap.get("isOutAppPay");
		outMap.put("isOutAppPay", PreCheck.isAnyBlank(isOutAppPay) ? "0" : isOutAppPay);
		// A missing productId makes the result null, even though mAmount, mCurrency and mGameOrder
		// were already overwritten above.
		return productId == null ? null : outMap;
	}

	/**
	 * 返回登录参数
	 * 
	 * @return
	 */
	public Map<String, Object> getVerifyParams() {
		// Holds only channelNo and game unless isFastLogin is overridden to return true, which
		// adds the device serial and media properties.
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("channelNo", mChannelNo);
		parameterMap.put("game", mGame);
		if (isFastLogin()) {
			parameterMap.put("serial", PhoneUtil.getUniqueSerial(mActivity));
			parameterMap.put("media", PropertiesUtil.getPropertiesValue("media"));
		}
		
		return parameterMap;
	}

	/**
	 * 登录校验
	 * 
	 * @param parameter
	 *            请求参数
	 */
	@SuppressWarnings("serial")
	public void loginVerify(String parameter,
			final IChannelLoginData loginData) {
		// The response is handled inside the HttpUtils callback. handlerLoginResult only posts
		// Messages, so results reach the game on the handler's thread whatever thread calls back.
		HttpUtils.asyncPost(SdkConfigManager.getInstanse().getLoginUrl() + mLoginVerifyUrl, parameter, new Callable<String>(){

			@Override
			public void call(String rsp) {
				handlerLoginResult(rsp, loginData);
			}});
	}

	@SuppressWarnings("unchecked")
	private void handlerLoginResult(String rsp,
			IChannelLoginData loginData) {
		// A blank body or the server's network-busy text maps to status -3 with the localized
		// network message.
		if (PreCheck.isAnyBlank(rsp)
				|| rsp.contains("您当前网络不佳，请稍后再试")) {
			loginFailNotify(-3,
					ResUtil.getString(mActivity, ResId.string.lt_network_abnormal_msg));
			return;
		}

		String token = "";
		BaseBean baseBean = null;
		try {
			baseBean = JsonUtil.getInstance().fromJson(rsp, BaseBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (baseBean == null) {
			loginFailNotify(-3,
					ResUtil.getString(mActivity, ResId.string.lt_data_format_msg));
			return;
		}
		// Only "success", STATUS_SUCCESS and STATUS_NEED_ACTIVATE continue to token handling. Any
		// other status is reported one way when mResponseType is 0 and through status-specific
		// routes otherwise.
		if (!"success".equals(baseBean.getStatus())
				&& !BaseConstantUtil.STATUS_SUCCESS.equals(baseBean.getStatus())
				&& !BaseConstantUtil.STATUS_NEED_ACTIVATE.equals(baseBean.getStatus())){
			if (mResponseType == 0) {
				loginFailNotify(baseBean.getType(),
						baseBean.getMessage());
			} else if (isFastLogin() && "10012".equals(baseBean.getStatus()) && mLoginUser != null && mPritatixHandler != null) {
				Bundle bundle = new Bundle();
				bundle.putString("action", "create");
				bundle.putString("cid", mLoginUser.getCid());
				bundle.putInt("channelType", mLoginUser.getChannelType());
				Message msg = obtainMessage();
				msg.what = 10;
				msg.setData(bundle);
				msg.sendToTarget();
			} else if ("10003".equals(baseBean.getStatus()) && mPritatixHandler != null) {
				Message msg = obtainMessage();
				msg.what = 16;
				msg.sendToTarget();
			} else if ("70024".equals(baseBean.getStatus()) && mPritatixHandler != null) {
				// For status 70024, the message field holds JSON. userId comes from "sid", or
				// "userId" when sid is blank. isGuest is added only when priority is "0":
				// channelType "" or "0" matches "0?" and gives "1", while "3" gives "0".
				Map<String, Object> contentMap = JsonUtil.fromJson(baseBean.getMessage());
				Bundle bundle = new Bundle();
				String sid = StringUtil.getString(contentMap.get("sid"));
				bundle.putString("userId", PreCheck.isAnyBlank(sid) ? StringUtil.getString(contentMap.get("userId")) : sid);
				if ("0".equals(StringUtil.getString(contentMap.get("priority")))) {
					bundle.putString("isGuest", StringUtil.getString(contentMap.get("channelType")).matches("0?") ? "1" : "0");
				}
				// This route always uses the external handler directly, whatever isFastLogin
				// returns, and tags the message with the channel name.
				Message msg = mPritatixHandler.obtainMessage();
				msg.obj = mChannelName;
				msg.what = 15;
				msg.setData(bundle);
				msg.sendToTarget();
			} else {
				// Looks up localized text by status code and fills its "XXX" placeholder. For
				// example, status 1234 with an empty message is reported as the text followed by
				// "(1234)", with fixed status "2".
				String content = ResUtil.getErrorcodeString(mActivity, baseBean.getStatus());
				if (TextUtils.isEmpty(content)) {
					loginFailNotify(baseBean.getType(), baseBean.getMessage());
				} else {
					content = content.replace("XXX",
							ResUtil.getString(mActivity, ResId.string.lt_login_verify_text));
					loginFailNotify(
							"2",
							TextUtils.isEmpty(baseBean.getMessage()) ?
									content + "(" + baseBean.getStatus() + ")"
									:
									content + "(" + baseBean.getMessage() + ")"
							);
				}
			}
			return;
		}

		// The legacy format carries the payload in message, the numeric-game format in data; if
		// both are empty, login fails with -4.
		String result = baseBean.getMessage();
		String encryptData = baseBean.getData();
		if (TextUtils.isEmpty(result) && TextUtils.isEmpty(encryptData)) {
			loginFailNotify(-4,
					ResUtil.getString(mActivity, ResId.string.lt_login_error_msg));
			return;
		}

		Map<String, String> dataMap = null;

		try {
			// A parse exception is swallowed here and shows up as the null check below.
			dataMap = isJysChannel ?  new Gson().fromJson(encryptData, Map.class) : (Map<String, String>) new Gson().fromJson(result, Map.class);
		} catch (Exception e) {
		}
		if (dataMap == null) {
			loginFailNotify(-4,
					ResUtil.getString(mActivity, ResId.string.lt_login_error_msg));
			return;
		}

		Bundle bd = null;
		// The subclass turns the server map into its bundle. Returning null makes the login fail
		// with -3, so subclasses signal bad data that way.
		if (loginData != null) {
			bd = loginData.onLoginVerify(dataMap);
			if (bd == null) {
				loginFailNotify(-3,
						ResUtil.getString(mActivity, ResId.string.lt_data_format_msg));
				return;
			}
		} else {
			bd = new Bundle();
		}
		
		String userId = dataMap.get("userId");
		if (!TextUtils.isEmpty(userId)) {
			bd.putString("userId", userId);
		}
		
		// Status "9" or type "9" means not yet activated. It succeeds at once with that status and
		// skips the token requirement.
		if ("9".equals(baseBean.getStatus())) {
			// 未激活返回
			bd.putString("status", baseBean.getType());
			loginSuccessNotify(bd);
			return;
		} else if ("9".equals(baseBean.getType())) {
			// 生成userId, 但未激活
			bd.putString("status", baseBean.getType());
			loginSuccessNotify(bd);
			return;
		}
		
		// Every other success needs a non-empty token, or login fails with -4.
		token = dataMap.get("token");
		if (TextUtils.isEmpty(token)) {
			loginFailNotify(-4,
					ResUtil.getString(mActivity, ResId.string.lt_login_error_msg));
			return;
		}
		
		bd.putString("token", token);
		bd.putString("timestamp", dataMap.get("timestamp"));
		String adult = dataMap.get("auth");
		bd.putString("adult", adult);
		bd.putString("age", dataMap.get("age"));
		// When guideRealName is absent, only channel "120001" falls back to guideChannelAuth.
		// Otherwise the key stays unset and handler case 0 treats it as NON_EXECUTE.
		String guideRealName = dataMap.get("guideRealName");
		if (TextUtils.isEmpty(guideRealName)) {
			if (SdkConfigManager.getInstanse().getChannelNo().equals("120001")) {
				guideRealName = dataMap.get("guideChannelAuth");
				bd.putString("guideRealName", guideRealName);
			}
		}else{
			bd.putString("guideRealName", guideRealName);
		}
		
		bd.putString("showProtocol", dataMap.get("showProtocol") );
		bd.putString("channelNo", dataMap.get("channelNo") );
		// priority is passed on only in the non-default response mode, where the value is written
		// with String.valueOf and can become "null".
		if (mResponseType != 0) {
			bd.putString("priority", String.valueOf(dataMap.get("priority")));
		}

		// 以上字符参数已作处理，优化代码要保证原处理逻辑不变
		if(isJysChannel) {
			bd.putString("status", baseBean.getStatus());
			loginSuccessNotify(bd);
		} else if (mResponseType == 0 && !"1".equals(baseBean.getType())) {
			String msg = baseBean.getMessage();
			if (!PreCheck.isAnyBlankOrNull(msg)) {
				loginFailNotify(-5, msg);
			} else {
				loginFailNotify(-5,
						ResUtil.getString(mActivity, ResId.string.lt_login_error_msg));
			}
		} else {
			bd.putString("status",
					TextUtils.isEmpty(baseBean.getType()) ? "1"
							: baseBean.getType());
			loginSuccessNotify(bd);
		}
	}

	/**
	 * 子类通过此方法，获取UI线程handler消息载体对象
	 * 
	 * @return Message
	 */
	protected Message obtainMessage() {
		// Subclasses should use this instead of mHandler.obtainMessage, so fast-login results
		// reach the external handler tagged with mChannelName.
		Message msg = null;
		if (isFastLogin() && mPritatixHandler != null) {
			// 添加渠道标记，便于区分是哪个渠道登录
			msg = mPritatixHandler.obtainMessage();
			msg.obj = mChannelName;
		} else {
			msg = mHandler.obtainMessage();
		}
		return msg;
	}

	/**
	 * 渠道支付发送信息至主线程
	 * 
	 * @param parameterMap
	 *            请求参数
	 */
	@SuppressLint("HandlerLeak")
	public abstract void doChannelPay(Bundle parameterMap);

	/**
	 * Uses what 4, and arg1 carries the code. Case 4 appends it to the text, so -3 with "bad data"
	 * reaches the game as "bad data:-3".
	 */
	private void payFailNotify(int status, String memo) {
		Message msg = mHandler.obtainMessage();
		Bundle bundle = new Bundle();
		msg.what = 4;
		bundle.putString("resultMsg", memo);
		msg.setData(bundle);
		msg.arg1 = status;

		mHandler.sendMessage(msg);
	}

	/** 取消支付通知服务器 */
	protected void onCancelPayNotify() {
	}

	/**
	 * 登录校验参数格式化，与支付参数同一格式
	 * 
	 * @param loginInfo
	 *            请求参数
	 * @return
	 */
	protected String loginFormat(Map<String, Object> loginInfo) {
		// The legacy format builds a quoted params={...} string without escaping values. For
		// example, channelNo 1001 and game 20 give params={"channelNo":"1001","game":"20"}, in
		// HashMap iteration order.
		if (isJysChannel) {
			return payFormatNew(loginInfo);
		}

		StringBuffer sb = new StringBuffer("params={");
		for (Map.Entry<String, Object> entry : loginInfo.entrySet()) {
			// Whether a comma is needed is decided by comparing the whole buffer with the bare
			// prefix, so no comma comes before the first entry.
			sb.append(sb.toString().equals("params={") ? "\"" : ",\"");
			sb.append(entry.getKey());
			sb.append("\":\"");
			sb.append(String.valueOf(entry.getValue()));
			sb.append("\"");
		}
		sb.append("}");

		return sb.toString();
	}

	/**
	 * 支付签名方式1
	 * 
	 * @param payInfo
	 *            请求参数
	 * @return
	 */
	protected String payFormat(Map<String, Object> payInfo) {
		// roleName is left out and extInfo is URL-encoded as UTF-8; all other values go in raw.
		if (isJysChannel) {
			return payFormatNew(payInfo);
		}
		
		StringBuffer sb = new StringBuffer("params={");
		try {
			for (Map.Entry<String, Object> entry : payInfo.entrySet()) {
				if ("roleName".equals(entry.getKey())) {
					continue;
				}
				sb.append(sb.toString().equals("params={") ? "\"" : ",\"");
				sb.append(entry.getKey());
				sb.append("\"");
				sb.append(":\"");
				sb.append("extInfo".equals(entry.getKey()) ? URLEncoder
						.encode(String.valueOf(entry.getValue()), "utf-8")
						: String.valueOf(entry.getValue()));
				sb.append("\"");
			}
		} catch (Exception e) {
			// On an encoding failure the string is closed with a quote and brace after whatever
			// was already appended.
			e.printStackTrace();
			sb.append("\"");
		}
		sb.append("}");

		return sb.toString();
	}

	/**
	 * Joins key=value pairs with "&". Only roleName and extInfo are URL-encoded, so a roleName of
	 * "a b" becomes "a+b". On an exception it logs and returns the pairs built so far.
	 */
	private String payFormatNew(Map<String, Object> payInfo) {
		StringBuffer sb = new StringBuffer("");
		try {
			for (Map.Entry<String, Object> entry : payInfo.entrySet()) {
				if (!"".equals(sb.toString())) {
					sb.append("&");
				}
				sb.append(entry.getKey());
				sb.append("=");
				sb.append(!"roleName".equals(entry.getKey()) && !"extInfo".equals(entry.getKey())? String.valueOf(entry.getValue()) : URLEncoder
						.encode(String.valueOf(entry.getValue()), "utf-8"));
			}
		} catch (Exception e) {
			BaseUtil.logErrorMsg(ConstantUtil.TAG, e.getMessage());
		}
		
		return sb.toString();
	}

	/**
	 * 生成订单线程
	 * 
	 */
	@SuppressLint({ "DefaultLocale", "HandlerLeak" })
	class PayOrderThread extends Thread {
		// Already formatted request body, posted unchanged to the pay-order URL.
		private String orderParams;
		private IChannelPayData payDataCallback;

		public PayOrderThread(String params, IChannelPayData callback) {
			orderParams = params;
			payDataCallback = callback;
		}

		@Override
		public void run() {
			// The tip is posted to the UI thread, while the HTTP request below runs synchronously
			// on this worker thread.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ProgressUtil.showPayTip(mActivity, ResUtil
							.getString(mActivity, ResId.string.lt_wait_order_msg));
				}
			});

			BaseUtil.logDebugMsg(ConstantUtil.TAG, orderParams);
			String urlStr = SdkConfigManager.getInstanse().getPayUrl() + mPayOrderUrl;

			// A null result means the request or JSON parsing failed, and it is reported as -3
			// through handler case 4.
			BaseBean baseBean = HttpUtils.httpPostJson(BaseBean.class, urlStr,
					orderParams);
			if (baseBean == null) {
				payFailNotify(-3, ResUtil
						.getString(mActivity, ResId.string.lt_data_format_msg));
				return;
			}
			// In the default mode, type is parsed as the failure code and an unparsable type gives
			// 0. In the other mode, the callback first receives a map holding only the status, and
			// its returned bundle is ignored.
			if (!"success".equals(baseBean.getStatus())
					&& !BaseConstantUtil.STATUS_SUCCESS.equals(baseBean.getStatus())) {
				if (mResponseType == 0) {
					int status = 0;
					try {
						status = Integer.parseInt(baseBean.getType());
					} catch (Exception e) {
					}
					payFailNotify(status,baseBean.getMessage());
				} else {
					Map<String, String> resultMap = new HashMap<String, String>();
					resultMap.put("status", baseBean.getStatus());
					payDataCallback.onGenerateOrder(resultMap);

					String content = ResUtil.getErrorcodeString(mActivity, baseBean.getStatus());
					if (TextUtils.isEmpty(content)) {
						payFailNotify(0, baseBean.getMessage());
					} else {
						content = content
								.replace("XXX", ResUtil.getString(mActivity,
										ResId.string.lt_pay_order_text));
						// The server message is appended in parentheses after the localized code
						// text.
						content += "(" + baseBean.getMessage() + ")";
						payFailNotify(0, content);
					}
				}
				return;
			}

			String result = baseBean.getMessage();
			String encryptData = baseBean.getData();
			if (TextUtils.isEmpty(result) && TextUtils.isEmpty(encryptData)) {
				payFailNotify(-4, ResUtil
						.getString(mActivity, ResId.string.lt_order_fail_msg));
				return;
			}
			
			// Chooses the data field for numeric games and the message field otherwise, as
			// handlerLoginResult does.
			Map<String, String> resultMap = null;
			try {
				resultMap = isJysChannel ?  new Gson().fromJson(encryptData, Map.class) : (Map<String, String>) new Gson().fromJson(result, Map.class);
			} catch (Exception e) {
			}
			if (resultMap == null) {
				payFailNotify(-4, ResUtil
						.getString(mActivity, ResId.string.lt_order_fail_msg));
				return;
			}

			Bundle bd = null;
			if (payDataCallback != null) {
				// The subclass builds the bundle that doChannelPay will receive. Returning null
				// aborts with -3.
				bd = payDataCallback.onGenerateOrder(resultMap);
				if (bd == null) {
					payFailNotify(-3, ResUtil
							.getString(mActivity, ResId.string.lt_data_format_msg));
					return;
				}
			} else {
				bd = new Bundle();
			}

			// A non-empty pritatixNo is required. It is kept in mPritatixNo for the saved order
			// and the success result.
			String pritatixNo = resultMap.get("pritatixNo");
			if (TextUtils.isEmpty(pritatixNo)) {
				payFailNotify(-4, ResUtil
						.getString(mActivity, ResId.string.lt_order_fail_msg));
				return;
			}
			mPritatixNo = pritatixNo;

			bd.putString("pritatixNo", pritatixNo);
			// Case 3 runs on mHandler's thread and either starts the channel payment or reports
			// out-of-app payment.
			Message msg = mHandler.obtainMessage();
			msg.setData(bd);
			msg.what = 3;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Hook for converting the verified login map into the channel's bundle; a null return is
	 * treated as a format error.
	 */
	public interface IChannelLoginData {
		/**
		 * 渠道登录返回参数处理，并返回渠道参数Bundle
		 * 
		 * @param dataMap
		 * @return
		 */
		Bundle onLoginVerify(Map<String, String> dataMap);
	}

	/**
	 * Hook for converting the order response into the bundle passed to doChannelPay. It is also
	 * called with a status-only map when order creation fails in the non-default response mode.
	 */
	public interface IChannelPayData {
		/**
		 * 渠道支付生成订单返回处理，并返回渠道参数Bundle
		 * 
		 * @param dataMap
		 * @return
		 */
		Bundle onGenerateOrder(Map<String, String> dataMap);
	}

	public UserBean getLoginUser() {
		return mLoginUser;
	}

	/**
	 * 异步消息处理
	 * 0:登录成功 2:登录失败 3:下单成功 4/6:支付失败 5:支付成功
	 * 7:注销 8:退出 13:提示 14:重新登录
	 */
	@SuppressLint("HandlerLeak")
	protected Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			String result = null;
			Bundle bd = null;
			switch (msg.what) {
			// Login success. A guideRealName other than NON_EXECUTE opens the real-name dialog
			// first, and the user fields are filled only when no dialog is needed.
			case 0:
				ProgressUtil.dismiss();

				bd = msg.getData();
				
				if (mLoginUser == null) {
					mLoginUser = new UserBean();
				}
				// 上面返回成功，是校验服务器返回信息
				String userId = bd.getString("userId");
				String realNameStatus = bd.getString("guideRealName", GuideType.NON_EXECUTE.getType());

				if(!GuideType.NON_EXECUTE.getType().equals(realNameStatus)){
					// The login result is held back here. The dialog later reposts case 0 without
					// guideRealName, sends case 2, or triggers a fresh login through case 14.
					bindIdCard(userId, mGame, mChannelNo, bd);
				}else{
					mLoginUser.setUserId(userId);
					mLoginUser.setSid(userId);
					mLoginUser.setToken(bd.getString("token"));
					mLoginUser.setGame(mGame);

					// A channelNo returned by the server replaces mChannelNo, so later
					// getPayParams and getVerifyParams calls send the new value.
					String channelNo = bd.getString("channelNo");
					if (!TextUtils.isEmpty(channelNo)) {
						mChannelNo = channelNo;
					}
					mLoginUser.setChannelNo(mChannelNo);
					mLoginUser.setShowProtocol(bd.getString("showProtocol"));
					// The subclass hook runs before the result is built, while mLoginUser already
					// holds the token.
					onLoginSuccess(bd);

					LoginBackBean backBean = new LoginBackBean();
					String adult = bd.getString("adult");
					if (!TextUtils.isEmpty(adult)) {
						mLoginUser.setAdult(adult);
						backBean.setAdult(adult);
						backBean.setAuth(adult);
					}
					String age = bd.getString("age");
					if(!TextUtils.isEmpty(age)){
						backBean.setAge(age);
					}
					backBean.setToken(bd.getString("token"));
					backBean.setGame(mGame);
					backBean.setChannelNo(mChannelNo);
					backBean.setUserId(bd.getString("userId"));
					backBean.setStatus(bd.getString("status"));
					backBean.setType(bd.getString("type",""));
					backBean.setMemo(ResUtil
							.getString(mActivity, ResId.string.lt_login_success_msg));
					result = backBean.objToStr();
					BaseUtil.logDebugMsg(ConstantUtil.TAG, result);
					// Status "9" (not activated) skips the privacy dialog and the callback
					// service, and passes the filtered result straight to the game.
					if ("9".equals(bd.getString("status"))) {
						if (mIPritaTixCallback != null) {
							result = CommonFilter.getInstanse().loginCallBackFilter(result);
							mIPritaTixCallback.loginCallBack(result);
						}
					} else {
						// All other successes go through the privacy-policy step before the game
						// is told.
						showUserLicenseAndDoAfterLogin(mLoginUser, result);
					}
				}
				break;
			// Login failure, using the defaults status "2" and a generic failure memo. A non-empty
			// memo is also shown as a toast.
			case 2:
				ProgressUtil.dismiss();
				bd = msg.getData();
				onLoginFail(bd);
				
				String status = bd.getString("status", "2");
				String memo = bd.getString("memo", "登录失败");
				LoginBackBean backBean = new LoginBackBean();
				backBean.setStatus(status);
				backBean.setMemo(memo);
				result = backBean.objToStr();
				BaseUtil.logDebugMsg(ConstantUtil.TAG, result);
				if (!TextUtils.isEmpty(memo)) {
					Toast.makeText(mActivity, memo, Toast.LENGTH_LONG).show();
				}
				if (mIPritaTixCallback != null) {
					mIPritaTixCallback.loginCallBack(result);
				}
				break;
			// Order or payment failure from the private payFailNotify. The code in arg1 is
			// appended after ":", and status is always "2".
			case 4:
				ProgressUtil.dismissPayTip();

				bd = msg.getData();
				PayBackBean payErrorBackBean = new PayBackBean();
				payErrorBackBean.setStatus("2");
				payErrorBackBean.setResultMsg(bd.getString("resultMsg") + ":" + msg.arg1);
				result = payErrorBackBean.objToStr();
				BaseUtil.logDebugMsg(ConstantUtil.TAG, result);

				if (mIPritaTixCallback != null) {
					mIPritaTixCallback.payCallBack(result);
				}

				isPaying = false;
				break;
			// Payment success. The amount, order numbers and currency come from the fields, and
			// only productId is taken from the bundle.
			case 5:
				ProgressUtil.dismissPayTip();

				bd = msg.getData();
				onPaySuccess(bd);
				
				PayBackBean payBackBean = new PayBackBean();
				payBackBean.setStatus("1");
				payBackBean.setPritatixNo(mPritatixNo);
				payBackBean.setMoney(mAmount);
				payBackBean.setCurrency(mCurrency);
				payBackBean.setGameOrder(mGameOrder);
				String productId = bd.getString("productId");
				if (productId != null && productId.length() > 0) {
					payBackBean.setProductId(productId);
				}

				String pritatixNo = mPritatixNo;
				String money = mAmount;
				// For game "cave" with an empty amount or order number, the values come from the
				// "orderCache" preference in the form pritatixNo&money. For example, "P123&6"
				// gives P123 and 6; with fewer than two parts nothing changes.
				if((PreCheck.isAnyBlank(money) || PreCheck.isAnyBlank(pritatixNo)) && "cave".equals(mGame)) {
					String order = (String) SharedPreferencesUtil.get(mActivity, "orderCache", "");
					if (!PreCheck.isAnyBlank(order)) {
						String[] infos = order.split("&");
						if (infos.length > 1) {
							money = infos[1];
							pritatixNo = infos[0];
							payBackBean.setPritatixNo(pritatixNo);
							payBackBean.setMoney(money);
						}
					}
				}
				payBackBean.setResultMsg(ResUtil.getString(mActivity,
						ResId.string.lt_pay_success_msg));
				result = payBackBean.objToStr();
				BaseUtil.logDebugMsg(ConstantUtil.TAG, result);
				
				if (mCallBackService != null) {
					String reportData = bd.getString("reportData");
					// Merges reportData into the result object. For example, {"status":"1"} and
					// {"role":"r"} give {"status":"1","role":"r"}; every "}" in result becomes
					// ",", and reportData loses its first character.
					String reportString = TextUtils.isEmpty(reportData) ? result : result.replace("}", ",") + reportData.substring(1);
					mCallBackService.payCallBack(reportString, mIPritaTixCallback);
				}
				if (mIPritaTixCallback != null) {
					mIPritaTixCallback.payCallBack(result);
				}

				isPaying = false;
				break;
			// Generic payment failure, also reached when the retry dialog is cancelled. An empty
			// or missing resultMsg falls back to the localized default.
			case 6:
				ProgressUtil.dismissPayTip();
				String resultMsg = null;

				bd = msg.getData();
				if (bd != null && !TextUtils.isEmpty(bd.getString("resultMsg"))) {
					resultMsg = bd.getString("resultMsg");
				} else {
					resultMsg = ResUtil.getString(mActivity,
							ResId.string.lt_pay_fail_msg);
				}

				PayBackBean payFailBackBean = new PayBackBean();
				payFailBackBean.setStatus("2");
				payFailBackBean.setResultMsg(resultMsg);
				result = payFailBackBean.objToStr();
				BaseUtil.logDebugMsg(ConstantUtil.TAG, result);
				
				if (mIPritaTixCallback != null) {
					mIPritaTixCallback.payCallBack(result);
				}

				isPaying = false;
				break;

			case 3:
				bd = msg.getData();
				
				// A missing isOutAppPay counts as "0", so the channel payment starts. Any other
				// value reports an out-of-app payment with the bundle's productId and pritatixNo.
				if ("0".equals(bd.getString("isOutAppPay", "0"))) {
					doChannelPay(bd);
				} else {
					outAppPayNotify2Server(bd.getString("productId"), bd.getString("pritatixNo"));
				}
				
				ProgressUtil.dismissPayTip();
				break;
			// Logout. A missing status means "1", and only status "1" clears mLoginUser, so a
			// failed logout keeps the session.
			case 7:
				ProgressUtil.dismiss();
				
				LoginBackBean logoutBackBean = new LoginBackBean();
				bd = msg.getData();
				status = bd != null && !TextUtils.isEmpty(bd.getString("status")) ? bd.getString("status")
						: "1";
				memo = bd != null
						&& !TextUtils.isEmpty(bd.getString("memo")) ? bd.getString("memo")
						: ResUtil.getString(mActivity,
								ResId.string.lt_logout_success_msg);
				logoutBackBean.setStatus(status);
				logoutBackBean.setMemo(memo);
				if ("1".equals(logoutBackBean.getStatus())) {
					mLoginUser = null;
				}
				result = logoutBackBean.objToStr();
				BaseUtil.logDebugMsg(ConstantUtil.TAG, result);

				if (mIPritaTixCallback != null) {
					mIPritaTixCallback.loginOutCallBack(result);
				}
				break;
			// Quit result, using the same defaults as logout but without touching the login user.
			case 8:
				LoginBackBean quitBackBean = new LoginBackBean();
				bd = msg.getData();
				status = bd != null && !TextUtils.isEmpty(bd.getString("status")) ? bd.getString("status")
						: "1";
				memo = bd != null
						&& !TextUtils.isEmpty(bd.getString("memo")) ? bd.getString("memo")
						: ResUtil.getString(mActivity,
								ResId.string.lt_quit_success_msg);
				quitBackBean.setStatus(status);
				quitBackBean.setMemo(memo);
				result = quitBackBean.objToStr();
				BaseUtil.logDebugMsg(ConstantUtil.TAG, result);

				if (mIPritaTixCallback != null) {
					mIPritaTixCallback.quitCallBack(result);
				}
				break;
			// Shows msg.obj as a short toast; bindIdCard uses this to report real-name errors.
			case 13:
				String text = String.valueOf(msg.obj);
				Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
				break;
			// Starts a fresh login after a successful real-name binding, reusing the stored game
			// callback.
			case 14:
				doSdkLogin(mIPritaTixCallback);
				break;
			}
		};
	};

	/**
	 * Every notify method, PayOrderThread and payNotify2Server send through mHandler. A
	 * replacement must handle the same what codes, or results are lost.
	 */
	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * 登录成功回调，子类处理
	 * 
	 * @param data
	 */
	public void onLoginSuccess(Bundle data) {
	}

	/**
	 * 登录失败回调，子类处理
	 * 
	 * @param data
	 */
	public void onLoginFail(Bundle data) {
	}

	public void setCallBackService(CallBackService callBackService) {
		mCallBackService = callBackService;
	}

	/**
	 * Static, so it is shared by all instances. It is used under fast login and by the 10012,
	 * 10003 and 70024 login routes.
	 */
	public static void setPritatixHandler(Handler handler) {
		ChannelSdkBase.mPritatixHandler = handler;
	}

	/**
	 * Writes the static flag, so it also affects the generateOrder throttle of every other
	 * instance.
	 */
	public void setIsPaying(boolean paying) {
		isPaying = paying;
	}

	public void setPritaTixCallback(IPritaTixCallback pritaTixCallback) {
		mIPritaTixCallback = pritaTixCallback;
	}
	
	/**
	 * 是否使用一键登陆方式
	 * 
	 * @return true: 一键登录
	 */
	public boolean isFastLogin() {
		// Returns false by default, so messages go to mHandler. Override to route login results to
		// the external handler.
		return false;
	}

	public int getChannelType() {
		return mChannelType;
	}
	/**
	 * 获取渠道扩展信息，子类处理
	 * 
	 * @param loginData
	 * @param callback
	 */
	public void getChannelExtInfo(String loginData, Callable<String> callback) {
	}

	/**
	 * A null argument keeps the current listener rather than clearing it.
	 */
	public void setGlobalNotificationListener(Callable<Object> callable) {
		if (callable != null) {
			mGlobalCallback = callable;
		}
	}

	public void setLoginVerifyUrl(String url) {
		this.mLoginVerifyUrl = url;
	}

	/** 平台渠道代理 */
	public String getPayProxy() {
		return mPayProxy;
	}

	/** 渠道余额查询，返回重推所需的params和reportData */
	protected Map<String, String> channelBalanceQuery() {
		// Returning null means there is no balance to re-push, so payNotify2Server tells the
		// callable "payOrder".
		return null;
	}

	/**
	 * 重新赋值上下文
	 * 
	 * @param activity
	 */
	public void changeContext(Activity activity) {
		// Only the Activity is swapped; mHandler stays bound to its original Looper.
		mActivity = activity;
	}

	/**
	 * 刷新支付通知服务器
	 * 
	 * @param data
	 *            请求参数
	 * @param retryCount
	 *            重试次数
	 * @param callable
	 */
	@SuppressLint("DefaultLocale")
	@SuppressWarnings("unchecked")
	protected void payNotify2Server(final String data,
			final String reportData, final int retryCount, final Callable callable) {
		// Convenience form that does not delete the saved order or send "consume" when the user
		// cancels the retry dialog.
		payNotify2Server(false, data, reportData, retryCount, callable);
	}
	
	/**
	 * 刷新支付通知服务器
	 * 
	 * @param needConsume
	 *            取消重试时是否删除订单缓存并回调consume
	 * @param data
	 *            请求参数
	 * @param reportData
	 *            游戏返回信息
	 * @param retryCount
	 * 			  重试次数
	 * @param callable
	 *            回调接口
	 */
	@SuppressLint("DefaultLocale") 
	@SuppressWarnings("unchecked")
	protected void payNotify2Server(final boolean needConsume, String data,
			String reportData, final int retryCount, final Callable callable) {
		// Non-empty data starts a fresh notification for the current order. Null or empty data
		// re-pushes the order saved in the file, or, in mode 2, a balance found by
		// channelBalanceQuery.
		String dataString = data;
		String reportDataString = reportData;

		// 保存未完成订单信息
		if (!TextUtils.isEmpty(dataString)) {
			// Escapes quotes so params and reportData fit in a JSON string value. reportData must
			// be non-null whenever data is given.
			String result = String.format("{\"params\":\"%s\",\"reportData\":\"%s\",\"pritatixNo\":\"%s\",\"amount\":\"%s\",\"currency\":\"%s\",\"productId\":\"%s\",\"gameOrder\":\"%s\"}", 
					dataString.replace("\"", "\\\""), reportDataString.replace("\"", "\\\""), mPritatixNo, mAmount, mCurrency, mProductId, mGameOrder);
			try {
				// The order is encrypted and saved before any network call, so a crash or failed
				// notification leaves it in place for a later re-push. A failure to save is only
				// printed, and notification still goes on.
				result = DesUtil.encrypt(result);
				FileUtil.savePritatixData(result, mOrderSaveFileName);
			} catch (Exception e) {
				e.printStackTrace();
				result = String.format("%s %s_%s 保存支付成功订单失败：%s, %s",
						DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss"), mChannelNo, mGame, e.getMessage(), dataString);
			}
			ProgressUtil.showPayTip(mActivity, ResUtil.getString(mActivity, ResId.string.lt_wait_order_msg));
		} else {
			try {
				// A saved record with empty params is deleted. Otherwise the order fields are
				// restored, so the success result describes the saved order rather than the
				// current one.
				String encrypt = FileUtil.loadPritatixData(mOrderSaveFileName);
				if (!TextUtils.isEmpty(encrypt)) {
					String decrypt = DesUtil.decrypt(encrypt);
					Map<String, String> map = new Gson().fromJson(decrypt, Map.class);
					dataString = map.get("params");
					reportDataString = map.get("reportData");
					
					if (TextUtils.isEmpty(dataString)) {
						FileUtil.deletePritatixFile(mOrderSaveFileName);
					} else {
						mPritatixNo = map.get("pritatixNo");
						mAmount = map.get("amount");
						mCurrency = map.get("currency");
						mProductId = map.get("productId");
						mGameOrder = map.get("gameOrder");
					}
				}
			} catch (Exception e) {
				// An unreadable or undecryptable file is deleted, so a bad record cannot block
				// future orders.
				e.printStackTrace();
				FileUtil.deletePritatixFile(mOrderSaveFileName);
				String.format("%s %s_%s 获取重推订单异常：%s",
						DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss"), mChannelNo, mGame, e.getMessage());
			}
			
			// 获取未完成订单信息
			if (TextUtils.isEmpty(dataString)) {
				if (mPayNotifyType == 2) {
					ProgressUtil.showPayTip(mActivity, ResUtil.getString(mActivity, ResId.string.lt_wait_query_balance_msg));
				} else {
					if (callable != null) {
						callable.call("payOrder");
					}
					return;
				}
			} else {
				ProgressUtil.showPayTip(mActivity, ResUtil.getString(mActivity, ResId.string.lt_wait_no_finish_order_msg));
			}
		}
		
		// Copies into finals so the worker thread sees the values resolved above.
		final String pendingData = dataString;
		final String pendingReportData = reportDataString;
		new Thread(new Runnable() {

			@Override
			public void run() {
				String notifyData = pendingData;
				String notifyReportData = pendingReportData;
				// A balance query runs only when there is no saved order data, and its params and
				// reportData replace the empty ones.
				if (TextUtils.isEmpty(notifyData)) {
					Map<String, String> map = channelBalanceQuery();
					if (map == null) {
						if (callable != null) {
							callable.call("payOrder");
						}
						return;
					}
					
					notifyData = map.get("params");
					notifyReportData = map.get("reportData");
				}
				
				// Tries at most retryCount times and stops at the first final answer. With 3, up
				// to three posts are made; with 0, none are made and the dialog appears at once.
				int triesLeft = retryCount;
				String urlStr = SdkConfigManager.getInstanse().getPayUrl() + mPayNotifyUrl;
				boolean notified = false;
				while (triesLeft > 0) {
					notified = doPayNotify(notifyData, urlStr, notifyReportData, callable); 
					if (notified) {
						break;
					}
					triesLeft--;
				}
				// After every try fails, the tip is closed and the retry dialog opens on the UI
				// thread, keeping the saved file for the next attempt.
				if (!notified) {
					mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ProgressUtil.dismissPayTip();
							showPayNotifyFailDialog(needConsume, callable);
						}
					});
				}
			}
		}).start();
	}
	
	/** 支付通知 */
	@SuppressWarnings("unchecked")
	private boolean doPayNotify(String data, String urlStr,
			String reportData, Callable callable) {
		// Returns false, which means try again, for no response, a blank status, "error", or codes
		// 20015, 30001 and 70007. Any other status is final: it sends message 5 or 6, calls
		// "consume" and deletes the saved order.
		Map<String, String> reqMap = HttpUtils.httpPostJson(Map.class, urlStr, data);
		if (reqMap == null) {
			return false;
		}
		
		String reqStatus = reqMap.get(BaseConstantUtil.STATUS);
		if (TextUtils.isEmpty(reqStatus) || "error".equals(reqStatus)) {
			return false;
		}
		
		Message msg = mHandler.obtainMessage();
		Bundle bundle = new Bundle();
		if ("success".equals(reqStatus) || BaseConstantUtil.STATUS_SUCCESS.equals(reqStatus)) {
			if (!TextUtils.isEmpty(reportData)) {
				bundle.putString("reportData", reportData);
			}
			bundle.putString("currency", mCurrency);
			bundle.putString("gameOrder", mGameOrder);
			bundle.putString("money", mAmount);
			bundle.putString("pritatixNo", mPritatixNo);
			bundle.putString("productId", mProductId);
			
			String pritatixNo = mPritatixNo;
			String money = mAmount;
			// Same "cave" fallback as handler case 5, written into the bundle.
			if((PreCheck.isAnyBlank(money) || PreCheck.isAnyBlank(pritatixNo)) && "cave".equals(mGame)) {
				String order = (String) SharedPreferencesUtil.get(mActivity, "orderCache", "");
				if (!PreCheck.isAnyBlank(order)) {
					String[] infos = order.split("&");
					if (infos.length > 1) {
						money = infos[1];
						pritatixNo = infos[0];
						bundle.putString("pritatixNo", pritatixNo);
						bundle.putString("money", money);
					}
				}
			}
			msg.what = 5;
			
			msg.setData(bundle);
			// "consume" is called on the worker thread before the success message is sent.
			if (callable != null) {
				callable.call("consume");
			}
		} else if ("20015".equals(reqStatus) ||
				   "30001".equals(reqStatus) ||
				   "70007".equals(reqStatus)) {
			return false;
		} else {
			// A final rejection is logged with the request data. Without a "message" field the
			// bundle stays empty, and case 6 shows the default failure text.
			msg.what = 6;
			String resultMsg = reqMap.get("message");
			if (resultMsg != null) {
				bundle.putString("resultMsg", resultMsg);
				bundle.putString("status", reqStatus);
				msg.setData(bundle);
			}
			ExceptionReportUtil.saveLog(
					String.format("%s %s_%s 充值推送失败：%s, %s, %s",
							DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss"), mChannelNo, mGame, reqStatus, resultMsg, data));
			if (callable != null) {
				callable.call("consume");
			}
		}
		mHandler.sendMessage(msg);
		
		// The file is deleted only after a final answer, so false returns keep it for a later
		// re-push.
		FileUtil.deletePritatixFile(mOrderSaveFileName);
		return true;
	}
	
	/** 显示支付通知结果提示 */
	@SuppressWarnings("unchecked")
	public void showPayNotifyFailDialog(final boolean needConsume, final Callable callable) {
		// The dialog cannot be dismissed by back or outside touch, so the user must choose.
		// Confirm re-pushes from the saved file with 3 tries.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(ResUtil.getString(mActivity, ResId.string.lt_hint_text));
		String msg = ResUtil.getString(mActivity, ResId.string.lt_ask_pay_try_again_msg);
		builder.setMessage(needConsume ? ResUtil.getString(mActivity, ResId.string.lt_ask_pay_try_again_msg2) : msg);
		builder.setCancelable(false);
		builder.setPositiveButton(ResUtil.getString(mActivity, ResId.string.lt_confirm_text),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						payNotify2Server(needConsume, null, null, 3, callable);
					}
				});
		// Cancel calls the subclass hook. With needConsume it also drops the saved order and sends
		// "consume". It always sends case 6 with no data, so the game gets the default failure.
		builder.setNegativeButton(ResUtil.getString(mActivity, ResId.string.lt_cancel_text),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						onCancelPayNotify();
						if (needConsume) {
							FileUtil.deletePritatixFile(mOrderSaveFileName);
							if (callable != null) {
								callable.call("consume");
							}
						} 
						mHandler.sendEmptyMessage(6);
					}
				});
		builder.create().show();
	}
	
	/**
	 * 登录成功后，显示用户协议弹窗
	 * @param user
	 * @param result
	 */
	private void showUserLicenseAndDoAfterLogin(final UserBean user, final String result) {
		// The privacy dialog is skipped for channels starting with "31", when agreement is already
		// stored, or when the server sent showProtocol "2".
		if (mChannelNo.startsWith("31") || 
				SdkConfigManager.getInstanse().isPrivacyPolicyExist(mActivity, "protocol_exist_file", "protocol_exist_type") ||
				(!PreCheck.isAnyBlank(user.getShowProtocol()) && user.getShowProtocol().equals("2"))) {
			finalAfterLoginSuccess(user, result);
		} else {
			new PrivacyPolicyDialog(mActivity, true)
			.show(3, new Callable() {

				@Override
				public void call(Object choice) {
					// Refusal is reported to the server, and only after that callback does the
					// activity finish and the process exit. Agreement is recorded before login
					// completes.
					String hint = String.valueOf(choice);
					if ("cancel".equals(hint)) {
						SdkConfigManager.getInstanse().reportPrivacyPolicyPermission(user, false, "2", "1", new Callable() {
							@Override
							public void call(Object obj) {
								mActivity.finish();
								System.exit(0);
							}
						});
					} else {
						if (user != null) {
							SdkConfigManager.getInstanse().addAgreePrivacyPolicy(mActivity, "protocol_exist_file", "protocol_exist_type");
							finalAfterLoginSuccess(user, result);
						}
					}
				}
			});
		}
	}
	
	private void finalAfterLoginSuccess(UserBean user, String result) {
		// Agreement is reported only once per device, as tracked by the record file, and never for
		// "31" channels.
		if (!mChannelNo.startsWith("31") && 
				!SdkConfigManager.getInstanse().isPrivacyPolicyReport("PrivacyPolicyData.txt")) {
			SdkConfigManager.getInstanse().reportPrivacyPolicyPermission(mLoginUser, false, "1", "2", new Callable() {
				@Override
				public void call(Object obj) {
					SdkConfigManager.getInstanse().addAgreePrivacyPolicyRecord("PrivacyPolicyData.txt");
				}
			});
		}
		
		// The callback service receives the raw result, while the game callback receives the
		// output of loginCallBackFilter.
		if (mCallBackService != null) {
			mCallBackService.loginCallBack(result, mIPritaTixCallback);
		}
		if (mIPritaTixCallback != null) {
			result = CommonFilter.getInstanse().loginCallBackFilter(result);
			mIPritaTixCallback.loginCallBack(result);
		}
		SdkConfigManager.getInstanse().reportAppInfo(mActivity, user);
	}
	
	/**
	 * 屏幕触摸事件
	 * 
	 * @param ev MotionEvent
	 */
	public void dispatchTouchEvent(MotionEvent ev) {
	}
	
	/**
	 * 验证实名认证
	 * @param userId
	 * @param game
	 * @param channelNo
	 * @param bd
	 */
	public void bindIdCard(final String userId,final String game,final String channelNo,final Bundle bd) {
		// Real-name binding. The dialog is added with commitAllowingStateLoss, so showing it after
		// the activity saved its state does not throw. The request runs on a new thread, and
		// results come back through mHandler messages 13 and 14.
		final String guideRealName = bd.getString("guideRealName", "");
		final RealNameAuthorityDialog dialog = RealNameAuthorityDialog.getInstance();
		FragmentTransaction fragmentTransaction = mActivity.getFragmentManager()
				.beginTransaction();
		fragmentTransaction.add(dialog, "realNameDialog");
		fragmentTransaction.commitAllowingStateLoss();
		dialog.setEventListener(new RealNameAuthorityDialog.OnEventListener() {
			@Override
			public void onSubmit(final String realName, final String idCard) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The token is built by SignUtil from G_1 and the channel, game, id card,
						// name and user id, then sent with them as form fields.
						String sign = SignUtil.genSign( BaseConstantUtil.G_1,channelNo, game, idCard, realName, userId);
						StringBuilder sb = new StringBuilder();
						sb.append("sid=").append(userId).append("&channelNo=")
								.append(channelNo).append("&game=").append(game).append("&realName=").append(realName)
								.append("&idCard=").append(idCard).append("&token=").append(sign);

						String requestUrl = "https://member.sdk-service.example/sdk/channel/bind_idcard";
						// Numeric game ids use the configured account server; any other game keeps
						// the built-in address.
						if (PreCheck.isNum(mGame)) {
							requestUrl = SdkConfigManager.getInstanse().getAccountUrl() + "/sdk/channel/bind_idcard";
						}
						String result = HttpUtils.post(requestUrl, sb.toString());

						// Message 13 shows a toast while the dialog stays open so the user can
						// retry. A non-zero status shows the server's message.
						Message message = mHandler.obtainMessage(13);
						if (TextUtils.isEmpty(result)) {
							message.obj = "实名认证失败，请重试";
							mHandler.sendMessage(message);
						} else {
							BaseIntBean baseBean = null;
							try {
								baseBean = JsonUtil.getInstance().fromJson(result,
										BaseIntBean.class);
							} catch (Exception e) {
								e.printStackTrace();
							}

							if (baseBean == null) {
								message.obj = "实名认证失败，请重试（数据解析异常）";
								mHandler.sendMessage(message);
								return;
							}
							if (baseBean.getStatus() != 0) {
								message.obj = baseBean.getMessage();
								mHandler.sendMessage(message);
								return;
							}
							// On success the dialog closes and message 14 logs in again, which
							// picks up the newly bound identity.
							dialog.dismissAllowingStateLoss();
							mHandler.sendEmptyMessage(14);

						}

					}
				}).start();
			}

			@Override
			public void onCancel() {
				// If binding was only a guide, cancelling reposts the saved login bundle without
				// guideRealName, so case 0 finishes the login. Otherwise it sends case 2 with no
				// data, which reports the default failure.
				if (GuideType.GUIDE.getType().equals(guideRealName)) {
					Message message = mHandler.obtainMessage(0);
					bd.remove("guideRealName");
					message.setData(bd);
					mHandler.sendMessage(message);
				} else {
					mHandler.sendEmptyMessage(2);
				}
			}
		});
	}

	/**
	 * Empty activity-event hooks for subclasses to override as needed.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onNewIntent(Intent data) {
	}

	public void onStart() {
	}

	public void onRestart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	/**
	 * Clears all queued messages, so any result still waiting in the queue at this point is never
	 * delivered to the game.
	 */
	public void onDestroy() {
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

}
