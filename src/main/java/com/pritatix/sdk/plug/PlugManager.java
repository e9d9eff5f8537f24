/*
 * Holds one process-wide registry of SDK plugins, built from the comma-separated "plugs" property,
 * and passes SDK calls on to them. initOnApplication must run first: it creates every list and
 * map, builds each configured plugin by reflection and files it under its category. initOnActivity
 * then initializes those plugins with the Activity. Account events (login, logout, pay, register)
 * go to monitor plugins, and login and logout also go to registered login listeners, while
 * Activity lifecycle calls go to registered action listeners. Social and tool plugins not listed
 * in the property can still be loaded on demand and cached under the requested name.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IOnLoginListener;
import com.pritatix.sdk.plug.base.MonitorPlug;
import com.pritatix.sdk.plug.base.PlugBase;
import com.pritatix.sdk.plug.base.SocialPlug;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlugManager {

    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the fully
     * constructed object visible to other threads.
     */
    private volatile static PlugManager _instance;
    /**
     * Every plugin built from the "plugs" property, in listed order; plugins loaded later through
     * getSocialPlug or getToolPlug are not added here.
     */
    private List<PlugBase> mPlugs;
    /**
     * The three maps are keyed by the name the plugin was requested with, and each configured
     * plugin lands in at most one of them.
     */
    private Map<String, MonitorPlug> mMonitorPlugMap;
    private Map<String, SocialPlug> mSocialPlugMap;
    private Map<String, ToolPlug> mToolPlugMap;
    /**
     * Both listener lists stay null until initOnApplication, which is why the dispatch methods
     * check for null first.
     */
    private List<IOnLoginListener> mLoginListenerList;
    private List<IActivityActionListener> mActivityActionListenerList;

    /**
     * Set once a resume has actually reached at least one action listener; nothing here clears it,
     * so initOnActivity replays onResume only until that first delivery.
     */
    private boolean isOnResume = false;

    public static PlugManager getInstance() {
        if (PlugManager._instance == null) {
            synchronized (PlugManager.class) {
                if (PlugManager._instance == null) {
                    PlugManager._instance = new PlugManager();
                }
            }
        }
        return PlugManager._instance;
    }

    public void eventReport(String plugName, String eventName, String eventValue) {
        MonitorPlug plug = this.getMonitorPlug(plugName);
        if(plug == null) return;
        plug.eventReport(eventName, eventValue);
    }

    /**
     * Requires initOnApplication to have run, since the map is dereferenced without a null check.
     */
    public MonitorPlug getMonitorPlug(String plugName) {
        return this.mMonitorPlugMap.get(plugName);
    }

    public Map<String, MonitorPlug> getMonitorPlugs() {
        return this.mMonitorPlugMap;
    }

    /**
     * Turns a short name into a class in this package and calls its no-argument constructor, so
     * "LogMonitor" loads com.pritatix.sdk.plug.LogMonitor. Any failure, including a missing class,
     * no accessible constructor or a class that is not a PlugBase, is logged and yields null. Each
     * call returns a new instance.
     */
    public PlugBase getPlug(String plugName) {
        try {
            Class<?> c = Class.forName("com.pritatix.sdk.plug." + plugName);
            return (PlugBase) c.newInstance();
        } catch (Exception e) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "未找到插件：" + plugName);
        }
        return null;
    }

    public SocialPlug getSocialPlug(String plugName) {
        return this.mSocialPlugMap.get(plugName);
    }

    /**
     * Returns the cached plugin when present; otherwise loads it and caches it under plugName
     * exactly as given, so later calls with the same spelling reuse that instance.
     */
    public SocialPlug getSocialPlug(String plugName, Context context) {
        SocialPlug plug = this.mSocialPlugMap.get(plugName);
        if (plug == null) {
            // Capitalizes the first letter, lowercases the rest and appends "Social": "aBC"
            // becomes "AbcSocial". An empty plugName throws here because substring(0, 1) is out of
            // range.
            String realPlugName = plugName.substring(0, 1).toUpperCase().concat(plugName.substring(1).toLowerCase()).concat("Social");
            PlugBase p = this.getPlug(realPlugName);
            if (!(p instanceof SocialPlug)) return null;
            plug = (SocialPlug) p;
            // A plugin loaded here missed the application-time pass, so it gets both
            // initialization steps at once with the same context.
            plug.initOnApplication(context);
            plug.init(context);
            this.mSocialPlugMap.put(plugName, plug);
        }
        return plug;
    }

    public ToolPlug getToolPlug(String plugName, Context context) {
        if (mToolPlugMap == null) return null;
        ToolPlug plug = this.mToolPlugMap.get(plugName);
        if (plug == null) {
            // Unlike the social lookup, the name is used as the class name unchanged, with no case
            // change or suffix.
            PlugBase p = this.getPlug(plugName);
            if (!(p instanceof ToolPlug)) return null;
            plug = (ToolPlug) p;
            plug.initOnApplication(context);
            plug.init(context);
            this.mToolPlugMap.put(plugName, plug);
        }
        return plug;
    }

    public void initOnActivity(Activity activity) {
        String channelType = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        // LogMonitor is skipped for channel types starting with "31", or when the build lacks it.
        // It is created fresh on each call and is not kept in mPlugs.
        PlugBase logMonitor = channelType.startsWith("31") ? null : this.getPlug("LogMonitor");
        if (logMonitor != null)
            logMonitor.init(activity);
        // Only plugins listed in the "plugs" property receive init here, so initOnApplication must
        // already have filled mPlugs.
        for (PlugBase p : this.mPlugs) {
            if (p == null) continue;
            p.init(activity);
        }
        // 激活Activity生命周期当前最新的事件
        if (!this.isOnResume) this.onResume();
    }

    public void initOnApplication(Context context) {
        // Replaces every collection, so calling this again discards registered listeners and any
        // plugins cached on demand.
        this.mPlugs = new ArrayList<PlugBase>();
        this.mMonitorPlugMap = new HashMap<String, MonitorPlug>();
        this.mSocialPlugMap = new HashMap<String, SocialPlug>();
        this.mToolPlugMap = new HashMap<String, ToolPlug>();
        this.mLoginListenerList = new ArrayList<IOnLoginListener>();
        this.mActivityActionListenerList = new ArrayList<IActivityActionListener>();
        String[] plugNames = PropertiesUtil.getPropertiesValues("plugs", ",");
        // With no "plugs" property the collections stay empty but non-null, so later dispatch
        // calls become no-ops.
        if(plugNames == null) return;
        for (String plugName : plugNames) {
            PlugBase p = this.getPlug(plugName);
            if (p != null) {
                p.initOnApplication(context);
                this.mPlugs.add(p);
                // The category is chosen by the first matching check, in monitor, social, tool
                // order; a plugin of none of these types is kept only in mPlugs. If a name is
                // listed twice, both instances go into mPlugs and the map keeps the second.
                if (p instanceof MonitorPlug) {
                    this.mMonitorPlugMap.put(plugName, (MonitorPlug) p);
                } else if (p instanceof SocialPlug) {
                    this.mSocialPlugMap.put(plugName, (SocialPlug) p);
                } else if (p instanceof ToolPlug) {
                    this.mToolPlugMap.put(plugName, (ToolPlug) p);
                }
            }
        }
    }

    public boolean isPlugSupport(String plugName) {
        String[] plugNames = PropertiesUtil.getPropertiesValues("plugs", ",");
        // Re-reads the property on each call and needs an exact, case-sensitive match with one
        // listed entry.
        return plugNames != null && Arrays.asList(plugNames).contains(plugName);
    }

    /**
     * Monitor plugins are notified before login listeners; the monitor order follows HashMap
     * iteration, not the configured order.
     */
    public void login(String loginBean) {
        if (this.mMonitorPlugMap != null) {
            for (Map.Entry<String, MonitorPlug> entry : this.mMonitorPlugMap.entrySet()) {
                MonitorPlug p = entry.getValue();
                if (p != null) p.login(loginBean);
            }
        }
        if (mLoginListenerList != null) {
            for (IOnLoginListener l : mLoginListenerList) {
                if (l != null) l.onLogin(loginBean);
            }
        }
    }

    public void logout(String loginBean) {
        if (this.mMonitorPlugMap != null) {
            for (Map.Entry<String, MonitorPlug> entry : this.mMonitorPlugMap.entrySet()) {
                MonitorPlug p = entry.getValue();
                if (p != null) p.logout(loginBean);
            }
        }
        if (mLoginListenerList != null) {
            for (IOnLoginListener l : mLoginListenerList) {
                if (l != null) l.onLogout(loginBean);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.mActivityActionListenerList == null) return;
        // Iterates over a copy so a listener may unregister itself, or register another, during
        // dispatch without a ConcurrentModificationException.
        for (IActivityActionListener l : new ArrayList<>(this.mActivityActionListenerList)) {
            if (l != null) l.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onDestroy() {
        if (this.mActivityActionListenerList == null) return;
        for (IActivityActionListener l : new ArrayList<>(this.mActivityActionListenerList)) {
            if (l != null) l.onDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        if (this.mActivityActionListenerList == null) return;
        for (IActivityActionListener l : new ArrayList<>(this.mActivityActionListenerList)) {
            // Stops at the first listener that returns true, treating the intent as consumed;
            // later listeners do not see it.
            if (l != null && l.onNewIntent(intent)) break;
        }
    }

    public void onPause() {
        if (this.mActivityActionListenerList == null) return;
        for (IActivityActionListener l : new ArrayList<>(this.mActivityActionListenerList)) {
            if (l != null) l.onPause();
        }
    }

    public void onResume() {
        if (this.mActivityActionListenerList == null) return;
        // Returning before the flag is set lets a later initOnActivity retry the resume once
        // listeners exist.
        if (this.mActivityActionListenerList.isEmpty()) return;
        for (IActivityActionListener l : new ArrayList<>(this.mActivityActionListenerList)) {
            if (l != null) l.onResume();
        }
        this.isOnResume = true;
    }

    public void onStart() {
        if (this.mActivityActionListenerList == null) return;
        for (IActivityActionListener l : new ArrayList<>(this.mActivityActionListenerList)) {
            if (l != null) l.onStart();
        }
    }

    public void onStop() {
        if (this.mActivityActionListenerList == null) return;
        for (IActivityActionListener l : new ArrayList<>(this.mActivityActionListenerList)) {
            if (l != null) l.onStop();
        }
    }

    /**
     * Only monitor plugins see payments; login listeners are not told.
     */
    public void pay(String orderBean) {
        if (this.mMonitorPlugMap != null) {
            for (Map.Entry<String, MonitorPlug> entry : this.mMonitorPlugMap.entrySet()) {
                MonitorPlug p = entry.getValue();
                if (p != null) p.pay(orderBean);
            }
        }
    }

    /**
     * As with pay, only monitor plugins are told about a registration; login listeners are not.
     */
    public void register(String loginBean) {
        if (this.mMonitorPlugMap != null) {
            for (Map.Entry<String, MonitorPlug> entry : this.mMonitorPlugMap.entrySet()) {
                MonitorPlug p = entry.getValue();
                if (p != null) p.register(loginBean);
            }
        }
    }

    /**
     * Duplicates are not filtered, so registering the same listener twice delivers each event
     * twice; calls made before initOnApplication are dropped without notice.
     */
    public synchronized void registerActivityActionListener(IActivityActionListener listener) {
        if (this.mActivityActionListenerList != null) this.mActivityActionListenerList.add(listener);
    }

    public synchronized void registerLoginListener(IOnLoginListener listener) {
        if (this.mLoginListenerList != null) this.mLoginListenerList.add(listener);
    }

    public void setGlobalNotificationListener(Callable<Object> callback) {
        if (callback == null) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "plug setGlobalNotificationListener is null");
            return;
        }
        // Reaches only plugins built by initOnApplication, not those loaded on demand or the
        // LogMonitor instance created in initOnActivity.
        for (PlugBase p : this.mPlugs) {
            if (p == null) continue;
            p.setGlobalNotificationListener(callback);
        }
    }

    public synchronized void unregisterActivityActionListener(IActivityActionListener listener) {
        // List.remove drops only the first matching occurrence, compared by equals.
        if (this.mActivityActionListenerList != null) this.mActivityActionListenerList.remove(listener);
    }

    public synchronized void unregisterLoginListener(IOnLoginListener listener) {
        if (this.mLoginListenerList != null) this.mLoginListenerList.remove(listener);
    }

    /**
     * Callbacks forwarded from the host Activity's lifecycle; onNewIntent returns whether the
     * listener consumed the intent.
     */
    public interface IActivityActionListener {
        public void onActivityResult(int requestCode, int resultCode, Intent data);

        public void onDestroy();

        public boolean onNewIntent(Intent intent);

        public void onPause();

        public void onResume();

        public void onStart();

        public void onStop();
    }
}
