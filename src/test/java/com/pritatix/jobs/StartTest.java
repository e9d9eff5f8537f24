/*
 * Launches PritatixAppActivity with channelType 310002 set, then calls its static device-info
 * bridge methods directly and checks them against Build values and the engine's device id from
 * AppActivity.getDeviceId_2.
 */
package com.pritatix.jobs;

import static org.junit.Assert.assertEquals;

import com.pritatix.start.ScriptPlayer;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.PritatixAppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: after the start the bridge answers the device info calls. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsAndAnswersDeviceInfo() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("set channelType=310002");
        player.run("launch");
        // The property is read by key from the settings after the launch.
        assertEquals("2001", PritatixAppActivity.pritatix_getPropertiesValue("game"));
        assertEquals(android.os.Build.VERSION.RELEASE, PritatixAppActivity.pritatixGetOsVer());
        assertEquals(android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL,
                PritatixAppActivity.pritatixGetTerminInfo());
        // both are the engine's device id
        assertEquals(AppActivity.getDeviceId_2(), PritatixAppActivity.pritatixGetImei());
        assertEquals(AppActivity.getDeviceId_2(), PritatixAppActivity.pritatixGetMac());
        // Unlike pritatixGetMac, which gives the device id, pritatix_getMAC gives an empty string.
        assertEquals("", PritatixAppActivity.pritatix_getMAC());
    }
}
