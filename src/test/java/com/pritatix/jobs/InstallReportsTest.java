package com.pritatix.jobs;

import static org.junit.Assert.assertEquals;

import com.adjust.sdk.Adjust;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kochava.base.Tracker;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.start.ScriptPlayer;
import com.pritatix.standin.LocalSdkServer;

import org.cocos2dx.javascript.PritatixAppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 14 (install reports): the first start reports the install to Adjust and Firebase and posts the
 * activation log to the log server named by the config; a second start reports none again. Kochava
 * gets its Open at every start.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallReportsTest {

    @Test
    public void installReportsAreSentOnce() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("set channelType=120001");
        player.run("launch");
        player.run("tap Agree");
        player.run("permission grant");
        player.run("idle");
        // After one start, each one-time report and the Open event are expected exactly once.
        assertInstallReports(1);
        // The single activation post's form fields carry the game code, the channel type set above
        // and the media value.
        java.util.Map<String, String> log = activationPosts().get(0).params;
        assertEquals("2001", log.get("gameCode"));
        assertEquals("120001", log.get("channel"));
        assertEquals("demo", log.get("media"));
        // the server answered success
        assertEquals(2, SharedPreferencesUtil.get(player.activity(), "activate_report_file", "activate_reported_type", 0));

        // A fresh activity goes through create, start and resume here, while the previous start's
        // records are still held.
        Robolectric.buildActivity(PritatixAppActivity.class).setup();
        // Five seconds of idle time give any delayed report a chance to appear before the counts
        // are taken.
        player.idle(5000);
        assertInstallReports(2);
    }

    /**
     * With starts = 2, this check passes only if Kochava logged a second Open while Adjust,
     * Firebase and the server still hold one install report each.
     */
    private static void assertInstallReports(int starts) {
        assertEquals(1, Adjust.recorded.stream().filter(s -> s.startsWith("trackEvent localinstall ")).count());
        assertEquals(1, FirebaseAnalytics.recorded.stream().filter(s -> s.startsWith("Install ")).count());
        assertEquals(starts, Tracker.recorded.stream().filter(s -> s.startsWith("sendEvent type=0 name=Open")).count());
        assertEquals(1, activationPosts().size());
    }

    private static java.util.List<LocalSdkServer.Request> activationPosts() {
        // The filter reads the shared request list while holding its monitor, the same lock
        // LoginGoogleTest.requests takes.
        synchronized (LocalSdkServer.requests()) {
            return LocalSdkServer.requests().stream()
                    .filter(r -> r.path.equals("/api/mg_log!addMgActivateLog.action"))
                    .collect(java.util.stream.Collectors.toList());
        }
    }
}
