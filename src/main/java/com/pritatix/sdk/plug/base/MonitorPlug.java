package com.pritatix.sdk.plug.base;

/**
 * Base for monitor (statistics / attribution) plugs. PlugManager hands them the login, logout,
 * register and pay JSON; the game's events arrive through eventReport.
 */
public abstract class MonitorPlug extends PlugBase {

    public abstract void eventReport(String eventName, String eventValue);

    public void login(String loginBean) {
    }

    public void logout(String loginBean) {
    }

    public void register(String loginBean) {
    }

    public void pay(String orderBean) {
    }
}
