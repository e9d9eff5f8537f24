/*
 * Walks the consent flow for channel 120001, checking at each step whether the config fetch has
 * started. It stays at zero through Agree, the phone-state tip and the permission request, and
 * becomes one only after the grant and an idle.
 */
package com.pritatix.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.start.ScriptPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 1 (b): a channel not starting with 31 shows the consent first; with Phone deselected, Agree
 * leads to the phone-state tip, Allow to the system request, and the grant to the config and
 * the channels.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    @Test
    public void consentTipAndGrantLeadToInit() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("set channelType=120001");
        player.run("launch");
        // The consent shows its Phone item, and no config has been asked for, so init waits on the
        // consent.
        player.find("Phone");
        assertEquals(0, InitTest.configRequests("/config/2001/1"));

        // rl_layout is the Phone row; tapping it leaves Phone deselected before Agree.
        player.run("tap rl_layout");
        player.run("tap Agree");
        player.find("The game reads the phone state to identify your device and keep your account safe.");
        // No request yet: the tip comes before the system dialog.
        assertNull(shadowOf(player.activity()).getLastRequestedPermission());
        // Agree stores true under policy_exist_type_23; the default false makes a missing value
        // fail the assert.
        assertTrue((Boolean) SharedPreferencesUtil.get(player.activity(), "policy_exist_type_23", false));

        player.run("tap btn_positive");
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(player.activity()).getLastRequestedPermission().requestedPermissions);
        // The request alone does not start init; only its result does.
        assertEquals(0, InitTest.configRequests("/config/2001/1"));

        player.run("permission grant");
        // Lets the queued init work run before the fetch is counted.
        player.run("idle");
        assertEquals(1, InitTest.configRequests("/config/2001/1"));
        assertTrue(PritatixSDK.getInitFlag());
        // No dialog is left open once init completes.
        assertNull(player.topDialog());
    }
}
