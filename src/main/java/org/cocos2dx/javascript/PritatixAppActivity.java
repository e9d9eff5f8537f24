/*
 * Connects script code to the Pritatix SDK from one activity. Static methods called from script
 * either return device or property values directly or post an SDK call to the UI thread. Calls
 * that need a listener use the static pritatixCallback, which onCreate sets to the current
 * activity, so those calls depend on onCreate having run first. Results reach script in two ways:
 * the IPritaTixCallback methods forward strings to named sdk handlers through
 * evalJavascriptString, and getChannelExtInfo does the same from its own Callable. Lifecycle
 * overrides forward each Android event to the SDK instance.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;

/**
 * Bridges static entry points to the SDK; results come back through the IPritaTixCallback methods
 * below and go to script through evalJavascriptString.
 */
public class PritatixAppActivity extends AppActivity
        implements IPritaTixCallback {

    /**
     * Tag for the logs of the anonymous Callables; the interface callbacks log with the inherited
     * LOG_TAG instead.
     */
    private static final String TAG = "PritatixAppActivity";

    /**
     * Listener shared by all static entry points that take one; null until onCreate assigns the
     * activity, and replaced by each new instance whose onCreate runs.
     */
    private static IPritaTixCallback pritatixCallback;

    /**
     * Returns the same value as pritatixGetMac.
     */
    public static String pritatixGetImei(){
        return getDeviceId_2();
    }

    public static String pritatixGetMac(){
        return getDeviceId_2();
    }

    /**
     * Returns an empty string on every call, unlike pritatixGetMac.
     */
    public static String pritatix_getMAC() {
        return "";
    }

    public static String pritatixGetOsVer(){
        return Build.VERSION.RELEASE;
    }

    public static String pritatixGetTerminInfo(){
        // Joins manufacturer and model with one space, so maker M and model X1 give "M X1".
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The cast assumes getContext returns an AppActivity; the SDK call is posted to its UI thread,
     * so this method returns before the SDK acts, and any result arrives through pritatixCallback.
     */
    public static void pritatix_accountCenter(){
        ((AppActivity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().accountCenter(pritatixCallback);
            }
        });
    }

    public static void pritatix_activate(){
        ((AppActivity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().activate(pritatixCallback);
            }
        });
    }

    /**
     * The numeric result is only logged under TAG and never reaches script; disconnect, invite,
     * request and share behave the same way with their own Callables.
     */
    public static void pritatix_connect(final String param){
        ((AppActivity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().connect(param, new Callable<Integer>() {
                    @Override
                    public void call(Integer data) {
                        Log.d(TAG, "connect: " + data);
                    }
                });
            }
        });
    }

    public static void pritatix_createRoleReport(final String param){
        ((AppActivity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reports use the shared listener, so any result the SDK delivers comes through
                // the IPritaTixCallback methods rather than a return value.
                PritatixSDK.getInstance().createRoleReport(param,pritatixCallback);
            }
        });
    }

    public static void pritatix_disconnect(final String param){
        ((AppActivity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().disconnect(param, new Callable<Integer>() {
                    @Override
                    public void call(Integer data) {
                        Log.d(TAG, "disconnect: " + data);
                    }
                });
            }
        });
    }

    public static void pritatix_eventReport(final String eventType,final String params){
        ((AppActivity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first argument is always the fixed string "AF"; script supplies only the
                // event type and its parameters, and nothing is returned or logged.
                PritatixSDK.getInstance().eventReport("AF",eventType,params);
            }
        });
    }

    public static void pritatix_getChannelExtInfo(final String params) {
        ((AppActivity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Maps the configured channelType to a channel name: three codes get their own
                // names, and any other value, including an empty one, falls through to
                // "googleplay"; for example "310012" becomes "samsungos".
                String channelId = PritatixSDK.getInstance().getPropertiesValue("channelType");
                if (channelId.equals("310006")){
                    channelId = "onestore";
                }else  if (channelId.equals("310010")){
                    channelId = "huaweios";
                }else  if (channelId.equals("310012")){
                    channelId = "samsungos";
                }else {
                    channelId = "googleplay";
                }
                PritatixSDK.getInstance().getChannelExtInfo(channelId,params, new Callable<String>() {
                    @Override
                    public void call(String data) {
                        Log.d(TAG, "getChannelExtInfo: " + data);
                        // The pattern "\\n" in Java source is a backslash followed by n, so this
                        // removes escaped newline text, turning the characters a\nb into ab, while
                        // real line breaks stay.
                        data = data.replace("\\n","");
                        Log.d(TAG, "getChannelExtInfo: " + data);
                        // Passes the cleaned string to the script handler sdk.onGetChannelExtInfo,
                        // the one Callable result in this class that reaches script.
                        evalJavascriptString("sdk.onGetChannelExtInfo", data);
                    }
                });
            }
        });
    }

    /**
     * Unlike the other SDK entry points, this runs synchronously on the caller's thread and
     * returns the SDK property directly.
     */
    public static String pritatix_getPropertiesValue(String param) {
        return PritatixSDK.getInstance().getPropertiesValue(param);
    }

    public static void pritatix_helper(final String level,final String roleName,final String zoneId){
        ((AppActivity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().helper(level,roleName,zoneId,pritatixCallback);
            }
        });
    }

    public static void pritatix_invite(final String manner, final String params){
        ((AppActivity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().invite(manner, params, new Callable<String>() {
                    @Override
                    public void call(String data) {
                        Log.d(TAG, "invite: " + data);
                    }
                });
            }
        });
    }

    /**
     * The two login entry points call different SDK methods, pritatixLogin and login, both
     * reporting through the shared listener.
     */
    public static void pritatix_pritatixLogin(){
        ((AppActivity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().pritatixLogin(pritatixCallback);
            }
        });
    }

    public static void pritatix_levelUpReport(final String param){
        ((AppActivity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().levelUpReport(param,pritatixCallback);
            }
        });
    }

    public static void pritatix_login(){
        ((AppActivity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().login(pritatixCallback);
            }
        });
    }

    public static void pritatix_loginReport(final String token){
        ((AppActivity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().loginReport(token,pritatixCallback);
            }
        });
    }

    public static void pritatix_logout(){
        ((AppActivity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().logout(pritatixCallback);
            }
        });
    }

    public static void pritatix_pay(final String param){
        ((AppActivity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().pay(param,pritatixCallback);
            }
        });
    }

    public static void pritatix_quit(){
        ((AppActivity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().quit(pritatixCallback);
            }
        });
    }

    public static void pritatix_request(final String manner, final String params){
        ((AppActivity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().request(manner, params, new Callable<String>() {
                    @Override
                    public void call(String data) {
                        Log.d(TAG, "request: " + data);
                    }
                });
            }
        });
    }

    public static void pritatix_share(final String manner, final String params){
        ((AppActivity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().share(manner, params, new Callable<String>() {
                    @Override
                    public void call(String data) {
                        Log.d(TAG, "call: " + data);
                    }
                });
            }
        });
    }

    // 在 Activity 生命周期方法中调用 SDK 生命周期方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initSDK so the listener is in place before SDK setup starts; any entry point
        // used before this line passes null to the SDK.
        pritatixCallback = this;
        // The activity is passed both as context and as the IPritaTixCallback listener.
        PritatixSDK.initSDK(this, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each of these lifecycle hooks runs the activity's own handling first and then forwards
        // to the SDK singleton, which must already exist from initSDK in onCreate.
        PritatixSDK.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PritatixSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PritatixSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PritatixSDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        // Order is reversed here: the SDK is torn down while the activity is still intact, before
        // super.onDestroy.
        PritatixSDK.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PritatixSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PritatixSDK.getInstance().onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PritatixSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result with no filter on requestCode.
        PritatixSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are likewise forwarded whole, with no filter on requestCode.
        PritatixSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void loginCallBack(String s) {
        // Logged at error level with the inherited LOG_TAG, then passed unchanged to the script
        // handler sdk.onLoginCallback.
        Log.e(LOG_TAG,"loginCallBack: "+s);
        evalJavascriptString("sdk.onLoginCallback",s);
    }

    @Override
    public void loginOutCallBack(String s) {
        Log.e(LOG_TAG,"loginOutCallBack: "+s);
        evalJavascriptString("sdk.onLogout",s);
    }

    @Override
    public void payCallBack(String s) {
        Log.e(LOG_TAG,"onPayCallback: "+s);
        evalJavascriptString("sdk.onPayCallback",s);
    }

    @Override
    public void quitCallBack(String s) {
        // Unlike the other three callbacks, this one writes no log before forwarding.
        evalJavascriptString("sdk.onQuit",s);
    }
}
