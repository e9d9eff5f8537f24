/*
 * Sends a one-time activation record for the game to the log-monitor server. init reads the game
 * and channel from properties and calls doActivate. doActivate reports only while the flag stored
 * under activate_report_file is 0: 0 means never tried, 1 means an attempt was started, and 2
 * means the server answered success or the retries ran out. activateLog builds the request with
 * getSDKParams, adds media and client version, turns it into JSON and hands it to doReport.
 * doReport posts it from a worker thread and resends after each non-success reply until the shared
 * retry budget is used up.
 */
package com.pritatix.sdk.plug;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.PlugBase;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class LogMonitor extends PlugBase {
	public static final String LOG_MONITOR_ACTIVATE = "/api/mg_log!addMgActivateLog.action";

	private String mGame;

	private String mChannelNo;

	/**
	 * Retry budget shared by all reports; activateLog resets it to 3 and each non-success reply
	 * takes one from it.
	 */
	private static int TIMES_PUSH = 3;

	/**
	 * Created on first use with no core threads, no upper limit and a SynchronousQueue, so each
	 * task runs on an idle thread or a new one, and idle threads end after 60 seconds.
	 */
	private static ThreadPoolExecutor mExecutor;

	private static void doReport(final Context context, final String url,
								 final String params, final String game) {
		if (mExecutor == null) {
			mExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L,
				TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				BaseUtil.logDebugMsg(ConstantUtil.TAG, "logMonitor param = "
					+ params);
				HttpUtils.asyncPost(url, "params=" + params,
					new Callable() {
						@Override
						public void call(Object data) {

							String resultData = (String) data;

							// A blank reply or the network-busy message stops here without retry
							// and without changing the flag, so it stays at 1 and doActivate will
							// not report on later launches.
							if (PreCheck.isAnyBlank(resultData) || resultData.contains("您当前网络不佳，请稍后再试")) {
								BaseUtil.logDebugMsg(ConstantUtil.TAG,
									"logMonitor report result is null ! ");
								return;
							}

							try {
								JSONObject jResp = new JSONObject(resultData);
								String status = jResp.getString("status");
								if ("success".equals(status)) {
									BaseUtil.logDebugMsg(ConstantUtil.TAG,
										"logMonitor report success");

									SharedPreferencesUtil.put(context,
										"activate_report_file",
										"activate_reported_type", 2);
								} else {
									// 失败时重试，次数用完后不再上报
									if (TIMES_PUSH-- < 1) {
										BaseUtil
											.logDebugMsg(
												ConstantUtil.TAG,
												"logMonitor report fail "
													+ jResp.getString("message"));
										SharedPreferencesUtil.put(context,
											"activate_report_file",
											"activate_reported_type", 2);
										return;
									}
									doReport(context, url, params, game);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});

			}
		});
	}

	private static Map getSDKParams(Context context, String game,
									String gameId, String channel) {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			String createDate = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
			// The sign covers the exact createDate string that is sent, so both must come from the
			// same createDate.
			String sign = MD5Util.getMD5(game + SdkConstant.G_2
				+ createDate);
			params.put("gameType", 1);
			params.put("gameCode", gameId);//游戏编号
			params.put("sign", sign);
			params.put("createDate", createDate);//创建日期 格式：yyyy-MM-dd HH:mm:ss
			params.put("channel", channel);//渠道号/包号
			params.put("osVer", AesUtil.aesEncrypt(PhoneUtil.getOsVersion()));// 操作系统版本
			params.put("terminInfo", AesUtil.aesEncrypt(PhoneUtil.getDeviceMODEL()));// 终端型号
			String imei = "";
			String macAddress = "";
			// Device identifiers come from three sources. Game "wd" uses its own IMEI getter and
			// the Wi-Fi info MAC, games listed in NEW_MAC_GAMES use getLogmonitorMac, and the rest
			// use getMac. Both values are AES-encrypted before sending.
			if ("wd".equals(gameId)) {
				imei = PhoneUtil.getWdImei(context);
				macAddress = PhoneUtil.getLocalMacAddressFromWifiInfo(context);
			}else{
				imei = PhoneUtil.getImei(context);// 获取IMEI
				if (Arrays.asList(SdkConstant.NEW_MAC_GAMES).contains(gameId)) {
					macAddress = PhoneUtil.getLogmonitorMac();
				} else {
					macAddress = PhoneUtil.getMac(context);
				}
			}
			params.put("imei", AesUtil.aesEncrypt(imei));// 设备标识
			params.put("mac", AesUtil.aesEncrypt(macAddress));// Mac地址

			Map<String, String> extend = new HashMap<>();

			StringBuffer sb = new StringBuffer();
			// Each configured plug that is also in MONITOR_PLUGS adds name_value and a full-width
			// comma. For plugs "a,b" where only a is listed and its value is 2, sb holds "a_2，"
			// and the substring drops the last comma, giving "a_2".
			String[] plugNames = PropertiesUtil.getPropertiesValues("plugs", ",");
			if (plugNames != null) {
				for (String s : plugNames) {
					if (Arrays.asList(SdkConstant.MONITOR_PLUGS)
						.contains(s)) {
						sb.append(s + "_"
							+ PropertiesUtil.getPropertiesValue(s)
							+ "，");
					}
				}
				String str = sb.toString();
				if (!TextUtils.isEmpty(str)) {
					extend.put("plug", str.substring(0, str.length() - 1));
				}
			}

			extend.put("oaid",
				AesUtil.aesEncrypt(SdkConfigManager.getInstanse().getOaid()));//加密
			extend.put("encode", "1");//加密
			extend.put("androidId", AesUtil.aesEncrypt(PhoneUtil.getAndroidId(context)));
			// extend is serialized on its own, so the server receives it as a JSON string nested
			// inside the params JSON.
			params.put("extend", JsonUtil.getInstance().toJson(extend));
			return params;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void activateLog(Context context, final String game,
							final String channelNo) {
		TIMES_PUSH = 3;
		Map<String, Object> params = getSDKParams(context, game, game, channelNo);

		if (params == null) {
			return;
		}

		String media = PropertiesUtil.getPropertiesValue("media");
		params.put("media", media == null || "".equals(media) ? PropertiesUtil.getPropertiesValue("channelType") : media);
		params.put("clientVer", ApkUtil.getVersionName(context));

		String paramString = new Gson().toJson(params);
		String activateUrl = SdkConfigManager.getInstanse().getLogmonitorUrl()
			+ LOG_MONITOR_ACTIVATE;

		doReport(context, activateUrl, paramString, game);
	}

	public void doActivate(Context context) {
		int pushState = (Integer) SharedPreferencesUtil.get(context,
			"activate_report_file", "activate_reported_type", 0);
		if (pushState == 0) {
			// The flag is set to 1 before the report is sent, so a run that ends before a reply,
			// or gets a blank reply, is not retried on a later launch.
			SharedPreferencesUtil.put(context, "activate_report_file",
				"activate_reported_type", 1);
			activateLog(context, mGame, mChannelNo);
		}
	}

	@Override
	public void init(Context context) {
		super.init(context);

		mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
		mChannelNo = PropertiesUtil
			.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
		doActivate(context);
	}
}
