/*
 * Reports game events to AppsFlyer and starts its SDK from the "appsflyer" plug config. init
 * stores the context, registers for activity lifecycle callbacks and stops early without an
 * authKey. Otherwise it optionally enables debug logging and starts AppsFlyer with a conversion
 * listener that only logs. eventReport merges fixed game fields with the event's JSON data, adding
 * revenue for payment events, and sends the result through logEvent. Every lifecycle override is
 * empty.
 */
package com.pritatix.sdk.plug;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.plug.base.MonitorPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AppsflyerLog extends MonitorPlug implements PlugManager.IActivityActionListener {
    /**
     * Set only by init; eventReport passes it to PhoneUtil and AppsFlyer, so init must run before
     * any event is reported.
     */
    private Context mContext;

    @Override
    public void eventReport(String event, String data) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏上报 Appsflyer key：" + event + "，value：" + data);
        // Every event carries gameCode, chennal and Androidid before any values from data are
        // added.
        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put("gameCode", PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME));
        eventValues.put("chennal", PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE));
        eventValues.put("Androidid", PhoneUtil.getAndroidId(mContext));
        // 如果有参数则解析
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // 支付类型上报参数
                if ("5".equals(jsonObject.getString("type"))) {
                    String price = jsonObject.getString("price"); // 金额，以分为单位
                    String currency = jsonObject.getString("currency"); // 币种
                    // The price in cents is divided by 100, so "1999" becomes 19.99 in af_revenue.
                    // A non-numeric price throws and goes to the catch branch.
                    String basePrice = String.valueOf(Double.parseDouble(price) / 100); // 按照元上报
                    // 写入key/value
                    eventValues.put("af_revenue", Double.parseDouble(basePrice)); // 收益
                    eventValues.put("af_currency", currency); // 事件的货币价值
                }

                // Every JSON key is copied as a string after the fixed fields, so a key named
                // gameCode, af_revenue or similar overwrites the earlier value.
                Iterator<String> iteratorKey = jsonObject.keys();
                // 可以上报以上参数
                while (iteratorKey.hasNext()) {
                    String jsonKey = iteratorKey.next();
                    eventValues.put(jsonKey, jsonObject.optString(jsonKey));
                }
            } catch (Exception e) {
                // 解析失败，直接填充进去
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏上报 Adjust 解析参数失败；");
                // Values already put before the failure stay in the map, and the raw data string
                // is added under the event name itself.
                eventValues.put(event, data);
            }
        }

        // The request callbacks only log the outcome; failures are not retried or reported back to
        // the caller.
        AppsFlyerLib.getInstance().logEvent(mContext, event, eventValues,
                new AppsFlyerRequestListener() {
                    @Override
                    public void onSuccess() {
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "AppsFlyerEvent sent successfully");
                    }

                    @Override
                    public void onError(int code, String description) {
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "AppsFlyerEvent failed to be sent:\n" +
                                "Error code: " + code + "\n"
                                + "Error description: " + description);
                    }
                });
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        return false;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void init(Context context) {
        this.mContext = context;
        // Registration happens before the key check, so the listener is registered even when
        // AppsFlyer itself is never started.
        PlugManager.getInstance().registerActivityActionListener(this);

        Map<String, Object> inAppsflyer = SdkConfigManager.getInstanse().getPlugConfig("appsflyer");

        String af_appKey = inAppsflyer.get("authKey") == null ? null : String.valueOf(inAppsflyer.get("authKey"));
        // An absent or empty authKey ends init here, leaving AppsFlyer uninitialised while
        // eventReport can still be called.
        if (null == af_appKey || "".equals(af_appKey)) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "appsflyer key is not null !!!");
            return;
        }

        try {
            String isSandbox = String.valueOf(inAppsflyer.get("isSandbox"));
            // Debug logging is switched on only when the configured isSandbox value is exactly
            // "2".
            if (null != isSandbox && isSandbox.length() > 0 && isSandbox.equals("2")) {
                AppsFlyerLib.getInstance().setDebugLog(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // All four callbacks only log what they receive; no attribution data is stored or passed
        // on.
        final AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "conversionData: " + new Gson().toJson(conversionData));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "attributionData: " + new Gson().toJson(attributionData));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "error onAttributionFailure : " + errorMessage);
            }
        };

        // init is called with the key and listener first, then start begins tracking with the
        // stored context.
        AppsFlyerLib.getInstance().init(af_appKey, conversionListener, context);
        AppsFlyerLib.getInstance().start(this.mContext);
    }
}
