/*
 * Runs the same consent steps as ConsentTest but refuses at the phone-state tip, then checks that
 * init ran anyway.
 */
package com.pritatix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.start.ScriptPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1 (b): Deny at the phone-state tip skips the system request and init still completes. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTipDeniedTest {

    @Test
    public void denyAtTipStillInits() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("set channelType=120001");
        player.run("launch");
        player.run("tap rl_layout");
        player.run("tap Agree");
        // btn_cancle is the tip's deny button.
        player.run("tap btn_cancle");
        // Lets the pending init work run before the checks.
        player.run("idle");

        // Null means no system permission request was made at any point.
        assertNull(shadowOf(player.activity()).getLastRequestedPermission());
        assertEquals(1, InitTest.configRequests("/config/2001/1"));
        assertTrue(PritatixSDK.getInitFlag());
    }
}
