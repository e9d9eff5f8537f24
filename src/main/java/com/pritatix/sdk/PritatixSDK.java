/*
 * Static entry point that loads configuration and plugins, records an environment map, builds two
 * services by reflection and exposes one of them as the current IChannelService. All state is held
 * in static fields shared by every caller. initPlugAndConfigOnApplication may run first from
 * application start-up; otherwise initSDK runs it itself, then fills the environment and builds or
 * reuses the services. getInstance, getInitFlag and getEnv give useful results only after initSDK.
 * destroy clears only the current pointer, so getInstance("pritatix") can restore it.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.callback.IPritaTixInitCallback;
import com.pritatix.sdk.channel.base.BaseService;
import com.pritatix.sdk.channel.base.IChannelService;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public class PritatixSDK {

    private static BaseService mPritatixService;
    private static BaseService mChannelService;

    private static IChannelService _instance;

    private static Map<String, String> mSdkEnv;

    /**
     * Only the current service is destroyed and unset; mPritatixService and mChannelService remain
     * for reuse by a later initSDK or getInstance(channel).
     */
    public static synchronized void destroy() {
        if (_instance != null) {
            _instance.destroy();
            _instance = null;
        }
    }

    /**
     * Returns null before any initSDK call and for keys other than the two written by initEnv.
     */
    public static String getEnv(String key) {
        if (mSdkEnv != null) {
            return mSdkEnv.get(key);
        }
        return null;
    }

    private static boolean initFlag = false;

    /**
     * False until initService has run and a service is current; after that the service's own
     * isInit decides, so a completed initSDK with both services missing still reports false.
     */
    public static Boolean getInitFlag() {
        if (initFlag && _instance != null) {
            return _instance.isInit();
        }
        return false;
    }

    public static IChannelService getInstance() {
        if (_instance == null) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "请检查当前页面是否有调用初始化方法");
        }
        return _instance;
    }

    /**
     * For example, getInstance("xyz") tags the channel service with "xyz" and makes it current,
     * while getInstance("pritatix") makes the pritatix service current, which could be null if its
     * class failed to load.
     */
    public static IChannelService getInstance(String channel) {
        if ("pritatix".equals(channel)) {
            _instance = mPritatixService;
        } else if ("channel".equals(channel)) {
            // the channel service is returned without becoming the current instance
            return mChannelService;
        } else {
            mChannelService.setChannel(channel);
            _instance = mChannelService;
        }
        return _instance;
    }

    private static void initEnv(Context context) {
        // A fresh map is built on every initSDK call, so values set by an earlier call are
        // dropped.
        mSdkEnv = new HashMap<>();
        mSdkEnv.put("FilesDir", context.getFilesDir().getAbsolutePath());
        mSdkEnv.put("HotfixVersion", PropertiesUtil.getPropertiesValue("hotfixVersion"));
    }

    private static boolean initFromApplication = false;

    public static synchronized void initPlugAndConfigOnApplication(Context context) {

        // Runs first because setOaid, the last step here, reads the channel type property.
        PropertiesUtil.defaultProperties(context);

        SdkConfigManager.getInstanse().loadLocalSdkConfig(context);

        PlugManager.getInstance().initOnApplication(context);

        setOaid(context);

        // Lets initSDK skip repeating this work; a second direct call still runs every step again.
        initFromApplication = true;
    }

    @Deprecated
    public static synchronized void initSDK(Activity activity) {
        initSDK(activity, null);
    }

    public static synchronized void initSDK(Activity activity, IPritaTixCallback callback) {
        // A no-op callable is passed so that initService always has a non-null callable to hand
        // on.
        initSDK(activity, callback, new Callable<Boolean>() {
            @Override
            public void call(Boolean b) {

            }
        });
    }

    public static synchronized void initSDK(Activity activity, IPritaTixCallback callback, Callable<Boolean> initCallable) {

        // Configuration and plugins are set up at most once across initSDK calls when the
        // application path already ran, but environment and services are refreshed every time.
        if (!initFromApplication) {
            initPlugAndConfigOnApplication(activity);
        }

        initEnv(activity);

        initService(activity, callback, initCallable);
    }

    public static synchronized void initSDK(Activity activity, IPritaTixCallback callback, final IPritaTixInitCallback initCallback) {

        initSDK(activity, callback, new Callable<Boolean>() {
            @Override
            public void call(Boolean isInitSuccess) {
                // The boolean result from initialisation is passed straight to the caller's
                // initCommplete.
                initCallback.initCommplete(isInitSuccess);
            }
        });
    }

    private static void initService(Activity activity, IPritaTixCallback callback, Callable<Boolean> initCallable) {
        // The same object is passed as both the Observable and the CallBackService constructor
        // arguments of each service.
        PritatixCommon pritatixCommon = new PritatixCommon(initCallable);
        String strChannels = PropertiesUtil.getPropertiesValue("channels").trim();
        // Services are built once and kept across later initSDK calls, so only the first call's
        // PritatixCommon is wired into their constructors.
        if (mPritatixService == null) {
            try {
                // Any reflection failure is swallowed and leaves the field null, and every later
                // use of the field checks for null first.
                mPritatixService = (BaseService) (Class.forName(ResId.clazz.pritatix_service).getConstructor(Observable.class, CallBackService.class)).newInstance(pritatixCommon, pritatixCommon);
            } catch (Exception e) {
                // Do Nothing
            }
        }

        // Every "pritatix" is removed, not just a leading entry: "pritatix,a,b" becomes ",a,b",
        // which splits to ["", "a", "b"], and "pritatix" alone leaves an empty string, so
        // arrChannels stays null.
        strChannels = strChannels.replace("pritatix", "");
        String[] arrChannels = null;
        if (!TextUtils.isEmpty(strChannels)) {
            arrChannels = strChannels.split(",");
        }

        if (mChannelService == null) {
            try {
                mChannelService = (BaseService) (Class.forName(ResId.clazz.channel_service).getConstructor(String[].class, Observable.class, CallBackService.class)).newInstance(arrChannels, pritatixCommon, pritatixCommon);
            } catch (Exception e) {
                // Do Nothing
            }
        }

        pritatixCommon.initSDK(activity);

        if (mPritatixService != null) {
            mPritatixService.initSDK(activity, callback, initCallable);
        }

        if (mChannelService != null) {
            mChannelService.initSDK(activity, callback, initCallable);
        }

        // The pritatix service is preferred; the channel service becomes current only when the
        // pritatix class could not be loaded.
        _instance = mPritatixService != null ? mPritatixService : mChannelService;

        // Set even when neither service could be built, in which case getInitFlag still reports
        // false because _instance is null.
        initFlag = true;
    }

    public static void setGlobalNotificationListener(Callable<Object> callable) {
        // A null listener is ignored; a service not yet built is skipped, so a call made before
        // initSDK reaches only PlugManager.
        if (callable != null) {
            if (mPritatixService != null)
                mPritatixService.setGlobalNotificationListener(callable);

            if (mChannelService != null)
                mChannelService.setGlobalNotificationListener(callable);

            PlugManager.getInstance().setGlobalNotificationListener(callable);
        }
    }

    private static void setOaid(Context context) {
        String channelId = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        // The OAID is requested only for an official channel id or one of the two listed ids; any
        // other id skips it.
        if (BaseUtil.isOfficial(channelId) || "130061".equals(channelId) || "130065".equals(channelId)) {
            PhoneUtil.getOAID(context, new Callable<Object>() {
                @Override
                public void call(Object o) {
                    // Results that are not a Map are ignored; String.valueOf turns a missing
                    // "oaid" entry into the text "null".
                    if (o instanceof Map) {
                        Map<String, Object> oaidMap = (Map<String, Object>) o;
                        String oaid = String.valueOf(oaidMap.get("oaid"));
                        int code = (Integer) oaidMap.get("oaidCode");
                        SdkConfigManager.getInstanse().setOaid(oaid);
                        SdkConfigManager.getInstanse().setOaidCode(code);
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "设置oaid为：" + oaid);
                    }
                }
            });
        }
    }
}
