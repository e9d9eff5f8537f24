/*
 * Channel used in tests: login, logout, pay, quit and channel pay do nothing, while each lifecycle
 * call, activity result, permission result and role report appends a short entry to the static
 * calls list, with the request code or report data where there is one. The list belongs to the
 * class, not to an instance, and nothing here clears it, so a reader sees the calls of every probe
 * made in the same process.
 */
package com.pritatix.sdk.channel.probe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Test channel "probe": ChannelService builds it by name like the shipped ones; it records the lifecycle calls and role reports it gets. */
public class ProbeSdkUser extends ChannelSdkBase {

    /**
     * Each add takes the list's lock, so adds from several threads don't interleave; iterating it
     * still needs the caller to hold that lock.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public ProbeSdkUser(Activity activity, String channelName) {
        super(activity, channelName);
    }

    /**
     * init records itself but never calls callBack, so anything waiting on the init result gets no
     * answer.
     */
    @Override public void init(Callable<Boolean> callBack) { calls.add("init"); }
    @Override public void doSdkLogin(IPritaTixCallback c) { }
    @Override public void doSdkLogout(IPritaTixCallback c) { }
    @Override public void doSdkPay(String userInfo, IPritaTixCallback c) { }
    @Override public void doSdkQuit(IPritaTixCallback c) { }
    @Override public void doChannelPay(Bundle parameterMap) { }

    @Override public void onStart() { calls.add("onStart"); }
    @Override public void onRestart() { calls.add("onRestart"); }
    @Override public void onResume() { calls.add("onResume"); }
    @Override public void onPause() { calls.add("onPause"); }
    @Override public void onStop() { calls.add("onStop"); }
    @Override public void onNewIntent(Intent data) { calls.add("onNewIntent"); }
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("onActivityResult " + requestCode); }
    @Override public void onRequestPermissionsResult(int requestCode, String[] p, int[] r) { calls.add("onRequestPermissionsResult " + requestCode); }
    /**
     * The base class's onDestroy runs first, then the call is recorded.
     */
    @Override public void onDestroy() { super.onDestroy(); calls.add("onDestroy"); }

    @Override public void createRoleReport(String data) { calls.add("createRoleReport " + data); }
    @Override public void levelUpReport(String data) { calls.add("levelUpReport " + data); }
    @Override public void loginReport(String data) { calls.add("loginReport " + data); }
}
