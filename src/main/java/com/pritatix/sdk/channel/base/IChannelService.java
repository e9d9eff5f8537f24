/*
 * Declares the whole channel API the game calls: setup, login and account flows, plugin actions,
 * payment, reporting, device queries and forwarding of activity lifecycle events. Results reach
 * the game through an IPritaTixCallback or a Callable passed with each call. Most methods
 * therefore return nothing, and completion is reported later through those callbacks.
 */
package com.pritatix.sdk.channel.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.MotionEvent;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;

/**
 * 渠道服务接口，游戏通过 PritatixSDK.getInstance() 调用
 */
public interface IChannelService {
    /**
     * Takes the game's result callback plus a separate Callable<Boolean> for whether setup itself
     * succeeded.
     */
    void initSDK(Activity activity, IPritaTixCallback sdkCallback, Callable<Boolean> initCallback);
    void fastRegister(IPritaTixCallback callback);
    void register(IPritaTixCallback callback);
    void qqLogin(IPritaTixCallback callback);
    void wxLogin(IPritaTixCallback callback);
    void login(IPritaTixCallback callback);
    void cloudLogin(String data);
    void pritatixLogin(IPritaTixCallback callback);
    void loginNotify(String data);
    /**
     * logout and quit also return a boolean, in addition to taking the callback.
     */
    boolean logout(IPritaTixCallback callback);
    void switchAccount(IPritaTixCallback callback);
    boolean quit(IPritaTixCallback callback);
    void activate(IPritaTixCallback callback);
    void findPwd(IPritaTixCallback callback);
    void modifyPwd(IPritaTixCallback callback);
    void accountCenter(IPritaTixCallback callback);
    /**
     * Raw Callable: the signature does not fix the result type.
     */
    void realNameAuth(Callable callback);
    String getPropertiesValue(String key);
    /**
     * Plugin calls name the plugin by string. This start passes no parameter, while the overload
     * below adds a string parameter and takes a raw Callable.
     */
    void start(String plugName, Callable<Object> callback);
    void start(String plugName, Callable callback, String param);
    void close(String plugName);
    void invite(String plugName, String msg, Callable<String> callback);
    void share(String plugName, String msg, Callable<String> callback);
    void unlockAchievement(String plugName, String achievementId, int forceUnlock);
    void submitScore(String plugName, String leaderboardId, long score);
    void showLeaderboards(String plugName);
    void showAchievements(String plugName);
    void request(String plugName, String msg, Callable<String> callback);
    /**
     * helper takes the page URL and user details explicitly, while helperUnLogin takes only the
     * callback.
     */
    void helper(String url, String userId, String userName, IPritaTixCallback callback);
    void helperUnLogin(IPritaTixCallback callback);
    void showWebView(String json);
    void pay(String json, IPritaTixCallback callback);
    /**
     * Unlike pay, the order query answers through a Callable<String>, not the game callback.
     */
    void getPayOrderStatus(String json, Callable<String> callback);
    void eventReport(String plugName, String key, String value);
    void eventReport(String plugName, String key, String value, Callable<Object> callback);
    void createRoleReport(String json, IPritaTixCallback callback);
    void loginReport(String json, IPritaTixCallback callback);
    void levelUpReport(String json, IPritaTixCallback callback);
    void spendingList(IPritaTixCallback callback);
    void rechargeList(IPritaTixCallback callback);
    void upgradePhone(IPritaTixCallback callback);
    void security(IPritaTixCallback callback);
    void bindAccount(IPritaTixCallback callback);
    void unbindAccount(IPritaTixCallback callback);
    void bindPhone(IPritaTixCallback callback);
    /**
     * Overload of switchAccount that also carries a data string.
     */
    void switchAccount(String data, IPritaTixCallback callback);
    void protocol(IPritaTixCallback callback);
    void getChannelExtInfo(String channel, String key, Callable<String> callback);
    /**
     * connect and disconnect name the channel and report an Integer result.
     */
    void connect(String channel, Callable<Integer> callback);
    void disconnect(String channel, Callable<Integer> callback);
    /**
     * Device info comes back directly as a string; the overload picks one info type by name.
     */
    String getDeviceInfo();
    String getDeviceInfo(String deviceInfoType);
    boolean isInit();
    /**
     * From here on, the methods mirror Activity lifecycle and input callbacks with the same
     * parameters, so the host activity can forward each one.
     */
    void onStart();
    void onRestart();
    void onResume();
    void onStop();
    void onPause();
    void onDestroy();
    void destroy();
    void onConfigurationChanged(Configuration newConfig);
    void onNewIntent(Intent intent);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    void dispatchTouchEvent(MotionEvent ev);
    void showBindAccountPage();
    void showHelpPage();
}
