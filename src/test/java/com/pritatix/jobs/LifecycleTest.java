/*
 * Launches channel 310002 with the probe channel among the configured ones and registers a
 * recording listener with PlugManager. It then drives the activity through role reports, pause,
 * stop, restart, resume, a new intent, an activity result, a permission result and destroy.
 * ProbeSdkUser.calls is a static record shared with the channel, so it is cleared after each phase
 * and each assertion sees only that phase's calls. At the end, the channel's record and the
 * listener's record are compared, and they differ by exactly the calls the listener interface does
 * not have.
 */
package com.pritatix.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pritatix.sdk.channel.probe.ProbeSdkUser;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.start.ScriptPlayer;

import org.cocos2dx.javascript.PritatixAppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 2: the activity's lifecycle calls reach PlugManager's listeners and the current channel.
 * Job 13: the game's three role reports reach the current channel's report hooks with their JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    @Test
    public void lifecycleAndRoleReportsReachPlugsAndChannel() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("set channelType=310002");
        player.run("set channels=googleplay,facebook,twitter,probe");
        player.run("launch");
        final List<String> plugCalls = new ArrayList<>();
        // Registered after launch, so the listener's record begins with the first pause below and
        // holds no launch calls.
        PlugManager.getInstance().registerActivityActionListener(new PlugManager.IActivityActionListener() {
            public void onActivityResult(int requestCode, int resultCode, Intent data) { plugCalls.add("onActivityResult " + requestCode); }
            // The listener removes itself from PlugManager on the last call this test expects it
            // to get.
            public void onDestroy() { plugCalls.add("onDestroy"); PlugManager.getInstance().unregisterActivityActionListener(this); }
            public boolean onNewIntent(Intent intent) { plugCalls.add("onNewIntent"); return false; }
            public void onPause() { plugCalls.add("onPause"); }
            public void onResume() { plugCalls.add("onResume"); }
            public void onStart() { plugCalls.add("onStart"); }
            public void onStop() { plugCalls.add("onStop"); }
        });
        // built after the host's resume, so update resumed it itself
        assertEquals(Arrays.asList("init", "onResume"), ProbeSdkUser.calls);
        ProbeSdkUser.calls.clear();

        // The same JSON text goes to all three reports, and the channel's record is compared
        // against it character for character.
        String role = "{\"roleId\":\"r1\",\"roleLevel\":\"2\",\"zoneId\":\"1\"}";
        PritatixAppActivity.pritatix_createRoleReport(role);
        PritatixAppActivity.pritatix_levelUpReport(role);
        PritatixAppActivity.pritatix_loginReport(role);
        assertEquals(Arrays.asList("createRoleReport " + role, "levelUpReport " + role, "loginReport " + role),
                ProbeSdkUser.calls);
        ProbeSdkUser.calls.clear();

        // The activity is taken before the controller drives it, because its result and permission
        // methods are called directly below.
        PritatixAppActivity activity = player.controller().get();
        // Restart between stop and resume makes the activity send onRestart and then onStart
        // before onResume.
        player.controller().pause().stop().restart().resume();
        player.controller().newIntent(new Intent("probe"));
        activity.startActivityForResult(new Intent("probe"), 7);
        // Robolectric matches this result to the request started with code 7, so both records end
        // up with "onActivityResult 7".
        shadowOf(activity).receiveResult(new Intent("probe"), Activity.RESULT_OK, new Intent());
        // Called directly with request code 9, this permission result reaches only the channel.
        activity.onRequestPermissionsResult(9, new String[]{"x"}, new int[]{0});
        player.controller().pause().stop().destroy();

        // The channel's sequence includes onRestart and onRequestPermissionsResult 9.
        assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onStart", "onResume", "onNewIntent",
                "onActivityResult 7", "onRequestPermissionsResult 9", "onPause", "onStop", "onDestroy"), ProbeSdkUser.calls);
        // The listener's sequence is the same as the channel's, minus those two calls.
        assertEquals(Arrays.asList("onPause", "onStop", "onStart", "onResume", "onNewIntent",
                "onActivityResult 7", "onPause", "onStop", "onDestroy"), plugCalls);
    }
}
