package com.pritatix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pritatix.start.ScriptPlayer;

import org.cocos2dx.javascript.PritatixAppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1 and 3: the start reaches the resumed activity and answers the device info calls. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsAndAnswersDeviceInfo() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("set channelType=310002");
        player.run("launch");
        assertTrue(player.controller().get().getWindow().getDecorView().isShown());
        assertEquals("2001", PritatixAppActivity.pritatix_getPropertiesValue("game"));
        assertEquals(android.os.Build.VERSION.RELEASE, PritatixAppActivity.pritatixGetOsVer());
        assertEquals(android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL,
                PritatixAppActivity.pritatixGetTerminInfo());
        assertFalse(PritatixAppActivity.pritatixGetImei().isEmpty());
        assertEquals(PritatixAppActivity.pritatixGetImei(), PritatixAppActivity.pritatixGetMac());
        assertEquals("", PritatixAppActivity.pritatix_getMAC());
    }
}
