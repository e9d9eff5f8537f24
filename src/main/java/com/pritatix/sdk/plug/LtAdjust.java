/*
 * Forwards game events to the Adjust SDK. init stores the context used by eventReport and reads
 * appToken, installToken and isSandbox from the adjust plug config. It then starts Adjust with
 * listeners that only log results, and hooks Application lifecycle callbacks so Adjust sees every
 * activity resume and pause. On the first launch it also tracks installToken as an event with type
 * 1 and records that in SharedPreferences. eventReport turns a JSON value into callback parameters
 * and, for type 5, revenue; it reads mContext, so it must not run before init.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.plug.base.MonitorPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class LtAdjust extends MonitorPlug implements PlugManager.IActivityActionListener {
    /**
     * Set by init; eventReport reads the Android ID through it.
     */
    private Context mContext;

    /**
     * eventValue is expected to be JSON object text. An empty value tracks the event with only the
     * three fixed parameters, and an unparsable one is attached whole under eventKey.
     */
    @Override
    public void eventReport(String eventKey, String eventValue) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏上报 Adjust key：" + eventKey + "，value：" + eventValue);
        AdjustEvent adjustEvent = new AdjustEvent(eventKey);
        adjustEvent.addCallbackParameter("gameCode", PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME));
        adjustEvent.addCallbackParameter("chennal", PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE));
        adjustEvent.addCallbackParameter("Androidid", PhoneUtil.getAndroidId(mContext));

        if (!TextUtils.isEmpty(eventValue)) {
            try {
                JSONObject jParams = new JSONObject(eventValue);
                // getString throws when type is missing, so such JSON skips the key loop and falls
                // into the catch, which attaches the raw text instead.
                if ("5".equals(jParams.getString("type"))) {
                    String price = jParams.getString("price");
                    String currency = jParams.getString("currency");

                    // price is in hundredths of the currency unit, so "199" gives 1.99; a
                    // non-numeric price throws and goes to the catch.
                    double revenue = Double.parseDouble(price) / 100;

                    adjustEvent.setRevenue(revenue, currency);
                }

                Iterator<String> it = jParams.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // Every key, type and price included, is copied as a string parameter;
                    // optString renders nested objects and arrays as their JSON text.
                    adjustEvent.addCallbackParameter(key, jParams.optString(key));
                }
            } catch (Exception e) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏上报 Adjust 解析参数失败；");
                adjustEvent.addCallbackParameter(eventKey, eventValue);
            }
        }
        // Tracking happens on every path, including after a parse failure.
        Adjust.trackEvent(adjustEvent);
    }

    @Override
    public void init(Context context) {
        mContext = context;
        PlugManager.getInstance().registerActivityActionListener(this);
        Map<String, Object> adjustConfig = SdkConfigManager.getInstanse().getPlugConfig("adjust");
        // String.valueOf turns a missing key into the text "null", so these tokens are never null
        // but may hold that text.
        String appToken = String.valueOf(adjustConfig.get("appToken"));
        String installToken = String.valueOf(adjustConfig.get("installToken"));
        String environment = "production";
        try {
            String isSandbox = String.valueOf(adjustConfig.get("isSandbox"));
            // Only the value "2" selects sandbox; anything else, including a missing key, keeps
            // production.
            if (isSandbox != null && isSandbox.length() > 0 && isSandbox.equals("2")) {
                environment = "sandbox";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AdjustConfig config = new AdjustConfig(context, appToken, environment);
        // Events keep being sent while the app is in the background, and Adjust logs at its most
        // verbose level.
        config.setSendInBackground(true);
        config.setLogLevel(LogLevel.VERBOSE);
        // The four listeners only write Adjust's responses to the error log; tracking results are
        // not passed back to the game.
        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "Adjust-[EventTrackingSucceeded]: " + eventSuccessResponseData.toString());
            }
        });
        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "Adjust-[EventTrackingFailed]: " + eventFailureResponseData.toString());
            }
        });
        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "Adjust-[SessionTrackingSucceeded]: " + sessionSuccessResponseData.toString());
            }
        });
        config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
            @Override
            public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "Adjust-[SessionTrackingFailed]: " + sessionFailureResponseData.toString());
            }
        });

        // Registering on the Application makes Adjust.onResume() and Adjust.onPause() run on every activity's resume and
        // pause, not only this one's.
        Adjust.onCreate(config);
        ((Activity) context).getApplication().registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

        // 首次启动时上报激活事件
        int pushState = (Integer) SharedPreferencesUtil.get(context,
                "activate_report_file_adjust", "activate_reported_type_adjust", 0);
        // The flag is written right after the event is handed to Adjust, not when tracking
        // succeeds, so a failed install event is not tracked again on later launches.
        if (pushState == 0) {
            Map<String, String> eventValue = new HashMap<>();
            eventValue.put("type", "1");
            // Serialized as {"type":"1"}: it is not type 5, so no revenue is set, and type goes
            // through as a callback parameter.
            eventReport(installToken, JsonUtil.getInstance().toJson(eventValue));
            SharedPreferencesUtil.put(context, "activate_report_file_adjust",
                    "activate_reported_type_adjust", 1);
        }
    }

    /**
     * These hooks are empty; Adjust resume and pause are driven by AdjustLifecycleCallbacks
     * instead.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        return false;
    }

    /**
     * Static nested, so it keeps no reference to the plug or its context. Only resume and pause
     * act, calling Adjust.onResume and Adjust.onPause for whichever activity changes state.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            BaseUtil.logDebugMsg("Adjust", "Adjust.onResume()");
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            BaseUtil.logDebugMsg("Adjust", "Adjust.onPause()");
            Adjust.onPause();
        }

        @Override
        public void onActivityStarted(Activity activity) { }

        @Override
        public void onActivityStopped(Activity activity) { }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

        @Override
        public void onActivityDestroyed(Activity activity) { }
    }
}
