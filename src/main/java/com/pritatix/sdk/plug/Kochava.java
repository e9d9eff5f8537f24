/*
 * Sends app events to the Kochava Tracker: init configures it with the guid from the plug config
 * and sends an Open event. The login, register and pay hooks turn SDK data into tracker events.
 * Tracker and parse errors are caught and at most logged.
 */
package com.pritatix.sdk.plug;

import android.content.Context;

import com.kochava.base.AttributionUpdateListener;
import com.kochava.base.Tracker;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.plug.base.MonitorPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import java.util.Date;

import org.json.JSONObject;

public class Kochava extends MonitorPlug {

	@Override
	public void init(Context context) {
		// String.valueOf turns a missing guid value into the text "null" rather than throwing.
		String guid = String.valueOf(SdkConfigManager.getInstanse().getPlugConfig("kochava").get("guid"));

		try {
			Tracker.configure(
					new Tracker.Configuration(context)

							// Set the app's guid.
							.setAppGuid(guid)

							// Set the log level.
							.setLogLevel(3)

							.setAttributionUpdateListener(new AttributionUpdateListener() {
								@Override
								public void onAttributionUpdated(String attributionData) {
									try {
										JSONObject json = new JSONObject(attributionData);
										String attribution = json.optString("attribution", "");
										if (!"false".equals(attribution)) {
											String networkId = json.optString("network_id");
										}
									} catch (Exception e) {
									}
								}
							}));

		} catch (Exception e) {
			BaseUtil.logDebugMsg(ConstantUtil.TAG, "kochava 初始化异常");
		}
		// Open is sent even when configure threw, because it follows the catch.
		eventReport("Open", null);
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "kochava 初始化成功");
	}

	@Override
	public void eventReport(String eventType, String msg) {
		try {
			// The event name is also the custom key, e.g. login sends event Login with custom
			// Login = userId:42.
			Tracker.sendEvent(new Tracker.Event(eventType).addCustom(eventType, msg));
		} catch (Exception e) {
		}
	}

	/**
	 * @Description 登录上报
	 */
	@Override
	public void login(String data) {
		try {
			JSONObject json = new JSONObject(data);
			// Only userId is forwarded; a missing userId throws JSONException, so the error is
			// logged and no event is sent.
			String msg = "userId:" + json.getString("userId");
			eventReport("Login", msg);
		} catch (Exception e) {
			BaseUtil.logDebugMsg(ConstantUtil.TAG, "kochava login 报错");
		}
	}

	/**
	 * @Description 注册上报
	 */
	@Override
	public void register(String data) {
		// The raw data string is passed through unparsed.
		eventReport("Register", data);
	}

	/**
	 * @Description 充值上报
	 */
	@Override
	public void pay(String data) {
		try {
			JSONObject json = new JSONObject(data);
			BaseUtil.logDebugMsg(ConstantUtil.TAG, "kochava 充值上报 = " + data);
			// money arrives in hundredths, e.g. "199" becomes 1.99. A missing currency or
			// pritatixNo throws, and no event is sent.
			float money = Float.parseFloat(json.getString("money")) / 100;
			Tracker.Event event = new Tracker.Event(6).setName("purchase")
					.setCurrency(json.getString("currency")).setDate(new Date()).setOrderId(json.getString("pritatixNo"))
					.setQuantity(1).setPrice(money);
			Tracker.sendEvent(event);
		} catch (Exception e) {
			BaseUtil.logDebugMsg(ConstantUtil.TAG, "kochava 充值上报异常");
		}
	}
}
