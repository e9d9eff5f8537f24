/*
 * Routes SDK calls (login, payment, role reports, account binding, Activity lifecycle) to one
 * "current" channel object, or to a platform login service for channels that use fast login. The
 * constructor only keeps the trimmed channel names. When the observed Observable notifies, update
 * builds each channel by reflection, registers it in mChannelMap, initialises it, and leaves the
 * last one built as current. Later calls to setChannel, connect, disconnect and pay replace the
 * current channel. Most public methods do nothing while the needed object is null, and a login
 * asked for before initialisation is replayed once update finishes.
 */
package com.pritatix.sdk.channel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.IPritatixLite;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.base.BaseService;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ActivateDialog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ChannelService extends BaseService implements Observer {

    /**
     * The current channel, null until update builds one; setChannel, connect and disconnect set it
     * to null when given a name that is not in mChannelMap.
     */
    private ChannelSdkBase mChannelSdkBase = null;
    /**
     * Trimmed, non-blank names in constructor order; the order decides which channel ends up
     * current after update.
     */
    private List<String> mChannels;
    /**
     * Keys are normalised to first letter upper case and the rest lower case, so "QQ" and "qq"
     * both become "Qq".
     */
    private Map<String,ChannelSdkBase> mChannelMap;
    /**
     * True only when onResume ran while a channel existed; update uses it to call onResume on
     * channels built after the Activity already resumed.
     */
    private boolean isOnResume = false;
    private boolean isStartLogin = false;
    private CallBackService mCallBackService;
    /**
     * Login debounce window: with an accepted call at t=5000 ms, a call at 5800 is dropped and one
     * at 6000 goes through, since 6000-5000 is not below 1000.
     */
    private static final int FAST_CLICK_DELAY_TIME = 1000;
    private long lastLoginClickTime = 0l;
    /**
     * Loaded once by reflection in update, for the first channel that reports fast login; while
     * null, fast-login paths do nothing.
     */
    private IPritatixLite mPritatixServiceLite;
    /**
     * Created on the first activate and reused, so it keeps the callback from that first call.
     */
    private ActivateDialog activateDialog;

    /**
     * A null array gives an empty list, and entries are trimmed with blanks dropped: {" qq ", "
     * "} gives ["qq"]. No channel is built here, only when the observable notifies.
     */
    public ChannelService(String[] channels, Observable observable, CallBackService callBackService) {
        mChannels = new ArrayList<>();
        if(channels != null){
            for(String channel:channels){
                if(!TextUtils.isEmpty(channel.trim())) {
                    mChannels.add(channel.trim());
                }
            }
        }
        observable.addObserver(this);
        mCallBackService = callBackService;
        mChannelMap = new HashMap<>();
    }


    @Override
    public void update(Observable observable, Object data) {
        // Each channel has its own try, so an exception from one channel does not skip the
        // later channels.
        for(String channel:mChannels){
            try{
                // Normalises the name to the map key form, e.g. "wEIXIN" becomes "Weixin", which
                // is also the class-name prefix used by createChannelInstance.
                String upperChannel = channel.substring(0,1).toUpperCase()+channel.substring(1).toLowerCase();
                ChannelSdkBase channelSdkBase = createChannelInstance(upperChannel); //通过反射拿到渠道对象
                if(channelSdkBase!=null){
                    // Both callbacks are set before init so the channel can report results raised
                    // during init.
                    channelSdkBase.setCallBackService(mCallBackService);
                    channelSdkBase.setPritaTixCallback(mIPritaTixCallback);
                    mChannelMap.put(upperChannel,channelSdkBase);
                    mChannelSdkBase = channelSdkBase; //置当前渠道为渠道集合最后一个
                    mChannelSdkBase.init(mCallback);
                    if(!isOnResume){
                        mChannelSdkBase.onResume();
                    }
                    if(mChannelSdkBase.isFastLogin() && mPritatixServiceLite == null)  {//是否使用平台提供的登录模块
                        mPritatixServiceLite = (IPritatixLite) Class.forName(ResId.clazz.pritatix_service_lite)
                                .newInstance();
                        mPritatixServiceLite.init(mActivity,mIPritaTixCallback,mCallBackService);
                    }
                    mChannelSdkBase.setGlobalNotificationListener(mGlobalCallback);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(mPritatixServiceLite != null){
            // Passed after the loop so the platform service sees every channel that was built, not
            // just those before the fast-login one.
            mPritatixServiceLite.setChannelMap(mChannelMap);
        }
        isServiceInit = true;
        if(isStartLogin) login(mIPritaTixCallback);//初始化完成前已调用登录时，在此补发登录
    }

    /**
     * Returns null on any failure (class not found, no matching constructor, a class that is not a
     * ChannelSdkBase), and update then skips that channel.
     */
    private ChannelSdkBase createChannelInstance(String channel) {
        // For channel "Abc" this loads com.pritatix.sdk.channel.abc.AbcSdkUser. The class needs a
        // public (Activity, String) constructor.
        String className = "com.pritatix.sdk.channel."+channel.toLowerCase()+"."+channel+"SdkUser";
            try {
                Class<?> pluginClass = Class.forName(className);
                Constructor<?> cons = pluginClass.getConstructor(Activity.class, String.class);
                ChannelSdkBase channelSdkBase =(ChannelSdkBase) cons.newInstance(mActivity,channel);
                return channelSdkBase;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        return null;
    }

    @Override
    public void login(IPritaTixCallback callback) {
        // The debounce check runs before anything else, so even a dropped call does not replace
        // the stored callback.
        long now = System.currentTimeMillis();
        if((now - lastLoginClickTime) < FAST_CLICK_DELAY_TIME) {
            return;
        }
        lastLoginClickTime = now;
        // A null callback keeps the previously stored one, which results are then reported
        // through.
        if(callback != null) mIPritaTixCallback = callback;
        if(mChannelSdkBase != null){
            // Fast-login channels hand login to the platform service; others use the channel's own
            // SDK login.
            if(mChannelSdkBase.isFastLogin()){
                if (mPritatixServiceLite != null) {
                    mPritatixServiceLite.login();
                }
            }else {
                mChannelSdkBase.doSdkLogin(callback);
            }
        }else {
            // With no current channel before init, the request is remembered and replayed at the
            // end of update; it started nothing, so the replay is not held back as a fast click.
            if(!isServiceInit){isStartLogin = true; lastLoginClickTime = 0l;}
        }
    }

    @Override
    public void fastRegister(IPritaTixCallback callback) {
        if(callback != null) mIPritaTixCallback = callback;
        // Goes straight to the platform service; it does not need a current channel.
        if(mPritatixServiceLite != null) mPritatixServiceLite.fastLogin();
    }

    @Override
    public void wxLogin(IPritaTixCallback callback) {
        if(mChannelSdkBase != null){
            // A waiting dialog is shown before the channel login starts; the cancel listener is
            // empty, so cancelling runs nothing extra. Unlike login, the callback is not stored.
            ProgressUtil.show(mActivity, ResUtil.getString(mActivity, ResId.string.lt_hint_text), ResUtil.getString(mActivity, ResId.string.lt_wait_login_msg), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            mChannelSdkBase.doSdkWxLogin(callback);
        }
    }

    @Override
    public void qqLogin(IPritaTixCallback callback) {
        if(mChannelSdkBase != null){
            ProgressUtil.show(mActivity, ResUtil.getString(mActivity, ResId.string.lt_hint_text), ResUtil.getString(mActivity, ResId.string.lt_wait_login_msg), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            mChannelSdkBase.doSdkQqLogin(callback);
        }
    }

    @Override
    public void pritatixLogin(IPritaTixCallback callback) {
        if(callback != null) {
            mIPritaTixCallback = callback;
        }
        if(mPritatixServiceLite != null) {
            mPritatixServiceLite.pritatixLogin();
        }
    }

    @Override
    public void register(IPritaTixCallback callback) {
        // The callback is unused; the platform service opens its page by the "register" key.
        if(mPritatixServiceLite != null) mPritatixServiceLite.openSdkActivity("register");
    }

    @Override
    public void findPwd(IPritaTixCallback callback) {
        if(mPritatixServiceLite != null) mPritatixServiceLite.openSdkActivity("findPwd");
    }

    @Override
    public boolean logout(IPritaTixCallback callback) {
        // Same routing as login: fast-login channels log out through the platform service. The
        // method returns true in every case.
        if(mChannelSdkBase != null){
            if(mChannelSdkBase.isFastLogin()){
                if (mPritatixServiceLite != null) {
                    mPritatixServiceLite.logout();
                }
            }else {
                mChannelSdkBase.doSdkLogout(callback);
            }
        }
        return true;
    }

    @Override
    public boolean quit(IPritaTixCallback callback) {
        if(mChannelSdkBase != null)mChannelSdkBase.doSdkQuit(callback);
        return true;
    }

    @Override
    public void pay(String outTradeNo, IPritaTixCallback callback) {
        if(callback != null) mIPritaTixCallback = callback;
        if(mChannelSdkBase != null){
            // A non-empty pay proxy names another channel key; it becomes the current channel for
            // this and later calls. It is used as a key unchanged, so it must already be in
            // normalised form, e.g. "Qq".
            String payProxy = mChannelSdkBase.getPayProxy();
            if(!TextUtils.isEmpty(payProxy)){
                mChannelSdkBase = mChannelMap.get(payProxy);
            }
            mChannelSdkBase.doSdkPay(outTradeNo, callback);
        }
    }

    @Override
    public void getPayOrderStatus(String outTradeNo, Callable<String> callable) {
        // The platform service answers the order status when it exists; otherwise the base
        // implementation does.
        if (mPritatixServiceLite != null) {
            mPritatixServiceLite.getPayOrderStatus(outTradeNo, callable);
        }else {
            super.getPayOrderStatus(outTradeNo,callable);
        }
    }

    @Override
    public void createRoleReport(final String roleInfo, IPritaTixCallback callback) {
        // Each report is forwarded only when a channel exists; the callback argument is not used.
        if(mChannelSdkBase != null){
            mChannelSdkBase.createRoleReport(roleInfo);
            BaseUtil.logDebugMsg(ConstantUtil.TAG,"createRoleReport params="+roleInfo);
        }
    }

    @Override
    public void levelUpReport(final String roleInfo, IPritaTixCallback callback) {
        if(mChannelSdkBase != null) {
            mChannelSdkBase.levelUpReport(roleInfo);
            BaseUtil.logDebugMsg(ConstantUtil.TAG,"levelUpReport params="+roleInfo);
        }
    }

    @Override
    public void loginReport(String roleInfo, IPritaTixCallback callback) {
        if(mChannelSdkBase != null) {
            mChannelSdkBase.loginReport(roleInfo);
            BaseUtil.logDebugMsg(ConstantUtil.TAG,"loginReport params="+roleInfo);
        }
    }

    @Override
    public void switchAccount(IPritaTixCallback callback) {
        if(mChannelSdkBase == null)return;
        if (callback != null){
            mIPritaTixCallback = callback;
        }
        // The given callback is passed on even when null, while the stored one is replaced only
        // when it is not null.
        mChannelSdkBase.doSdkSwitchAccount(callback);
    }

    @Override
    public void getChannelExtInfo(String channel,String key,Callable<String> callable) {
        // For a name not in the map nothing is called, so the callable never gets an answer.
        String upperChannel = channel.substring(0,1).toUpperCase()+channel.substring(1).toLowerCase();

        if (mChannelMap.get(upperChannel) != null) {
            mChannelMap.get(upperChannel).getChannelExtInfo(key,callable);
        }
    }

    /**
     * Unlike the other lookups this uses the name as given, so callers must pass the normalised
     * key, e.g. "Qq".
     */
    public ChannelSdkBase getChannel(String channel) {
        return mChannelMap.get(channel);
    }

    @Override
    public void switchAccount(String channel,IPritaTixCallback callback) {
        // The channel argument is ignored; the current channel is switched.
        switchAccount(callback);
    }

    @Override
    public void setChannel(String channel) {
        String upperChannel = channel.substring(0,1).toUpperCase()+channel.substring(1).toLowerCase();
        // An unknown name makes the current channel null, after which the forwarding methods do
        // nothing.
        mChannelSdkBase = mChannelMap.get(upperChannel);
    }

    @Override
    public void connect(String channel, Callable<Integer> connectCallback) {
        // Connecting needs the platform service, because it supplies the logged-in user and keeps
        // the connect callback.
        if(mPritatixServiceLite == null)return;
        String upperChannel = channel.substring(0,1).toUpperCase()+channel.substring(1).toLowerCase();
        mChannelSdkBase = mChannelMap.get(upperChannel); //指定登录渠道
        if(mChannelSdkBase == null) {
            // An unknown channel shows a login-failed toast and returns before the connect
            // callback is stored.
            Toast.makeText(mActivity,ResUtil.getString(mActivity,ResId.string.lt_login_fail_msg), Toast.LENGTH_SHORT).show();
            return;
        }
        mPritatixServiceLite.setConnectCallback(connectCallback);
        // The bind field is checked as text for the channel type: with type 3 and bind "1,3" the
        // text contains "3", so the account is switched. An empty bind leads to binding, and a
        // null user leads to switching.
        UserBean userBean = mPritatixServiceLite.getLoginUser();
         /*当前账号未与该渠道绑定时先绑定，否则切换账号*/
        if(userBean != null
                && (TextUtils.isEmpty(userBean.getBind())
                || !userBean.getBind().contains(String.valueOf(mChannelSdkBase.getChannelType())))){
            bindAccount(mIPritaTixCallback);
        }else {
            switchAccount(mIPritaTixCallback);
        }
    }

    @Override
    public void disconnect(String channel, Callable<Integer> disconnectCallback) {
        String upperChannel = channel.substring(0,1).toUpperCase()+channel.substring(1).toLowerCase();
        mChannelSdkBase = mChannelMap.get(upperChannel); //指定登录渠道
        if (mChannelSdkBase != null ) {
            // Logs out with no callback, then reports 0 at once on the same call; for an unknown
            // channel the callback is never called.
            mChannelSdkBase.doSdkLogout(null);
            disconnectCallback.call(0);
        }
    }

    @Override
    public void bindAccount(IPritaTixCallback callback) {
        if(callback != null) {
            mIPritaTixCallback = callback;
        }
        // Binding needs both the current channel and the platform service.
        if(mChannelSdkBase != null && mPritatixServiceLite != null){
            mChannelSdkBase.doSdkBindAccount(callback);
        }
    }

    @Override
    public void unbindAccount(IPritaTixCallback callback) {

    }

    @Override
    public void activate(IPritaTixCallback callback) {
        if(mChannelSdkBase == null) {
            return;
        }
        // The user is read fresh from the channel on each call, though the dialog itself is
        // reused.
        UserBean userBean = mChannelSdkBase.getLoginUser();
        if(activateDialog == null) {
            activateDialog = new ActivateDialog(mActivity,callback);
        }
        activateDialog.setUserBean(userBean);
        activateDialog.showActivatePage();
    }

    @Override
    public void loginNotify(String userBeanJson) {
        if(mChannelSdkBase == null) {
            return;
        }
        UserBean userBean = null;
        // JSON that fails to parse is caught and leaves userBean null, which is reported below as
        // a data-format failure with code -3.
        try {
            Gson gson = new Gson();
            userBean = gson.fromJson(userBeanJson, UserBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (userBean == null) {
            mChannelSdkBase.loginFailNotify(-3, ResUtil.getString(mActivity, ResId.string.lt_data_format_msg));
        }else if (BaseConstantUtil.STATUS_SUCCESS.equals(userBean.getStatus())) {
            Bundle bundle = new Bundle();
            bundle.putString("token",userBean.getToken());
            bundle.putString("status",userBean.getStatus());
            bundle.putString("userId",userBean.getUserId());
            mChannelSdkBase.loginSuccessNotify(bundle);
        } else {
            mChannelSdkBase.loginFailNotify(userBean.getStatus(), "登录失败");
        }
    }

    @Override
    public void helper(String serviceId, String serviceName, String serviceParam, IPritaTixCallback callback) {
        String plugName;
        // Aihelp is preferred over Sobot when both are supported; if neither is, only a toast is
        // shown. None of the method's arguments are passed to the plug.
        if(PlugManager.getInstance().isPlugSupport("Aihelp")){
            plugName = "Aihelp";
        }else if(PlugManager.getInstance().isPlugSupport("Sobot")){
            plugName = "Sobot";
        }else {
            plugName = "";
        }
        if("".equals(plugName)){
            Toast.makeText(mActivity, "暂未接入客服工具~", Toast.LENGTH_SHORT).show();
        }else {
            PlugManager.getInstance().getToolPlug(plugName,mActivity).start(mActivity,null,null);
        }
    }

    @Override
    public void accountCenter(IPritaTixCallback callback) {
        // The platform account center opens even without a current channel; when both exist, both
        // are opened.
        if(mPritatixServiceLite != null) {
            mPritatixServiceLite.accountCenter();
        }
        if(mChannelSdkBase == null) {
            return;
        }
        if (callback != null){
            mIPritaTixCallback = callback;
        }
        mChannelSdkBase.doSdkAccountCenter();
    }

    @Override
    public void showBindAccountPage() {
        // The base class runs first, then the platform service shows its own page.
        super.showBindAccountPage();
        if(mPritatixServiceLite != null){
            mPritatixServiceLite.showBindAccountPage();
        }
    }

    @Override
    public void initSDK(Activity activity, IPritaTixCallback callback, Callable<Boolean> initSdkCallBack) {
        super.initSDK(activity, callback, initSdkCallBack);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(mChannelSdkBase != null){
            mChannelSdkBase.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }

    @Override
    public void onStart() {
        // Like the other lifecycle methods, this calls the base class first and then only the
        // current channel; other channels in mChannelMap do not receive lifecycle events.
        super.onStart();
        if(mChannelSdkBase != null){
            mChannelSdkBase.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mChannelSdkBase != null){
            mChannelSdkBase.onResume();
            isOnResume = true;
        }else {
            isOnResume = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mChannelSdkBase != null) {
            mChannelSdkBase.onActivityResult(requestCode,resultCode,data);
        }
        if (mPritatixServiceLite != null) {
            // Activity results also go to the platform service, since it may have opened its own
            // activities.
            mPritatixServiceLite.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mChannelSdkBase != null){
            mChannelSdkBase.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(mChannelSdkBase != null){
            mChannelSdkBase.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mChannelSdkBase != null){
            mChannelSdkBase.onDestroy();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if(mChannelSdkBase != null){
            mChannelSdkBase.onRestart();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(mChannelSdkBase != null){
            mChannelSdkBase.onNewIntent(intent);
        }
    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        if(mChannelSdkBase != null){
            mChannelSdkBase.dispatchTouchEvent(ev);
        }
    }

    public void resetChannelContext(ChannelSdkBase channelSdkBase){
        // Points the given channel at this service's Activity; the channel need not be one held in
        // mChannelMap.
        channelSdkBase.changeContext(mActivity);
    }
}
