/*
 * Sends game events to Firebase Analytics and fetches the device's FCM token for the game. init
 * must run before the other methods because it creates the FirebaseAnalytics instance. It then
 * logs a one-time Install event, guarded by a SharedPreferences flag, and starts the token
 * request. That request retries once through getTokenAgain, and its token or final error goes as
 * JSON to the Callable set by setGlobalNotificationListener, if one is set when the request
 * completes. eventReport, login and pay each build a Bundle from a JSON string and log it.
 */
package com.pritatix.sdk.plug;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.MonitorPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Firebase 数据统计，并获取 FCM token 回调给游戏
 */

public class GoogleAnalytics extends MonitorPlug {
    /**
     * Null until init; eventReport, login and pay all use it.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Event name for the first-launch report made in init.
     */
    private final String INSTALL = "Install";
    /**
     * Receives the token JSON; if it is still null when a token request completes, the result is
     * only logged.
     */
    private Callable<Object> mCallback;
    private String firebaseToken;
    // 是否已再次获取过firebase token，保证只重试一次。
    private boolean hasGetTokenAgain;

    /**
     * Every event carries gameCode and the "chennal" channel value from the properties file, plus
     * whatever the params add.
     */
    @Override
    public void eventReport(String event, String params) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏上报 Firebase" + "  key：" + event + "，value：" + params);
        Bundle bundle = new Bundle();
        bundle.putString("gameCode", PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME));
        bundle.putString("chennal", PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE));

        //按json字符串解析，解析失败时以原字符串上报
        if (!TextUtils.isEmpty(params)){
        try {
            JSONObject args = new JSONObject(params);
            // A JSON object without a "type" key throws here and is reported by the fallback as
            // one raw string.
            String reportType = args.getString("type");

            // Type "5" also needs price and currency; the price is divided by 100, so "1999"
            // becomes a value of 19.99, and a non-numeric price falls back to the raw string.
            if("5".equals(reportType)){
                String valueStr = args.getString("price");
                String currency = args.getString("currency");
                //谷歌上报重点参数

                bundle.putDouble(FirebaseAnalytics.Param.VALUE,Double.parseDouble(valueStr)/100);
                bundle.putString(FirebaseAnalytics.Param.CURRENCY,currency);
            }

            // 根据key解析jsonObject,并添加到bundle对象里
            for (Iterator ite = args.keys(); ite.hasNext(); ) {
                String key = ite.next().toString();
                String values= args.optString(key);
                bundle.putString(key, values);
            }

        } catch (Exception e) {
            // The fallback stores the params text under a key equal to the event name; entries put
            // before the failure stay in the bundle.
            bundle.putString(event, params);
        }
        }


        // Empty or null params skip parsing, so the event carries only gameCode and chennal.
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    @Override
    public void init(Context context) {
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        // 判断Activation事件是否上报过
        Integer report =(Integer) SharedPreferencesUtil.get(context,"activate_report_file_firebase","activate_reported_type_firebase",0);
        // The flag defaults to 0, so the Install event with type "1" is logged on the first init,
        // and storing 1 keeps it from repeating on later launches.
        if (report==0) {
            Map<String, Object> activateParams = new HashMap<>();
            activateParams.put("type", "1");
            eventReport(INSTALL, JsonUtil.getInstance().toJson(activateParams));
            SharedPreferencesUtil.put(context,"activate_report_file_firebase","activate_reported_type_firebase",1);
        }

        // Reset on each init so that init gets its own single retry.
        hasGetTokenAgain = false;

        // 获取 token值，回调给游戏。
        getToken(context);
    }

    /**
     * The listener runs once the request completes; a null task, an unsuccessful task, an empty
     * token or any exception, including one thrown by the game's Callable, leads to getTokenAgain.
     */
    private void getToken(final Context context) {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        try {
                            if (task == null) {
                                BaseUtil.logErrorMsg(ConstantUtil.TAG, "Get FCM token failed: onComplete callback == null!");
                                getTokenAgain(context);
                                return;
                            }

                            if (!task.isSuccessful()) {
                                BaseUtil.logErrorMsg(ConstantUtil.TAG, "Fetching FCM registration token failed", task.getException());
                                Toast.makeText(context, "Fetching FCM registration token failed", Toast.LENGTH_SHORT).show();
                                getTokenAgain(context);
                                return;
                            }

                            firebaseToken = task.getResult();

                            if (TextUtils.isEmpty(firebaseToken)) {
                                BaseUtil.logErrorMsg(ConstantUtil.TAG, "FCM token is empty", task.getException());
                                getTokenAgain(context);
                                return;
                            }

                            if (mCallback != null) {
                                // 向游戏回调
                                Map<String, String> returnMap = new HashMap<>();
                                // Success JSON: cType "OverseasFirebaseTokenCallback" plus the
                                // "firebaseToken" value.
                                returnMap.put("cType", "OverseasFirebaseTokenCallback");
                                returnMap.put("firebaseToken", firebaseToken);
                                mCallback.call(new Gson().toJson(returnMap));
                            }

                            // 输出 token 日志
                            Log.d("Firebase token ", firebaseToken);
                        } catch (Exception e) {
                            e.printStackTrace();
                            BaseUtil.logErrorMsg(ConstantUtil.TAG, "FCM analyze token failed!", e);
                            getTokenAgain(context);
                        }
                    }
                });
    }

    /**
     * 第一次获取失败后再次获取，如果再失败，就回调错误给游戏
     */
    private void getTokenAgain(Context context) {
        // The first failure issues one more request and sets the flag; if that request also fails,
        // the flag is already set, so the error is reported instead of retrying again.
        if (!hasGetTokenAgain) {
            getToken(context);
            hasGetTokenAgain = true;
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "Get token failed, getting again.");
        } else {
            try {
                if (mCallback != null) {
                    // 向游戏回调
                    Map<String, String> returnMap = new HashMap<>();
                    // Same cType as success, but with an "error" key instead of "firebaseToken",
                    // so the game can tell the two apart by key.
                    returnMap.put("cType", "OverseasFirebaseTokenCallback");
                    returnMap.put("error", "Get FCM token failed.");
                    mCallback.call(new Gson().toJson(returnMap));

                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "Get token failed, callback to the game.");
                }
            } catch (Exception e) {
                e.printStackTrace();
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "Failed to get token again, call back failed too.", e);
            }
        }
    }

    @Override
    public void login(String params) {
        // Invalid JSON or a missing userId throws, and the login event is silently skipped.
        try {
            JSONObject args = new JSONObject(params);
            String userId = args.getString("userId");
            Bundle bundle = new Bundle();
            bundle.putString("userId",userId);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN,bundle);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void pay(String params) {
        try {
            JSONObject args = new JSONObject(params);
            // pritatixNo is required too; without it the purchase event is skipped.
            String pritatixNo = args.getString("pritatixNo");
            String money = args.optString("money");
            Bundle bundle = new Bundle();
            bundle.putString("pritatixNo", pritatixNo);
            // An empty or missing money value throws, and the purchase event is silently skipped.
            // The currency is the order's ISO 4217 code, "CNY" when it carries none.
            bundle.putDouble(FirebaseAnalytics.Param.VALUE,new BigDecimal(money).doubleValue());
            bundle.putString(FirebaseAnalytics.Param.CURRENCY,args.optString("currency", "CNY"));
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE,bundle);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void setGlobalNotificationListener(Callable<Object> callback) {
        // Only token results use this Callable; setting it after a token request has finished does
        // not resend the token.
        mCallback = callback;
    }

}
