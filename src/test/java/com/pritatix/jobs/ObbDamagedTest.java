package com.pritatix.jobs;

import static com.pritatix.jobs.ObbVerifyTest.START;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.start.ScriptPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

/**
 * Job 20: a damaged expansion file fails the CRC check and is deleted, so it is downloaded again
 * (here on mobile data after the confirm, then refused by the licence check).
 */
@RunWith(RobolectricTestRunner.class)
public class ObbDamagedTest {

    @Test
    public void damagedFileIsDeletedAndDownloadedAgain() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("set obbFirstSize=" + ObbVerifyTest.writeObb("main.1", true, "a.bin"));
        player.run("sdk start Googleplaydownloader");
        ObbVerifyTest.awaitCallbacks(player, 2);
        player.run("idle");
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Android/obb/com.pritatix.demo/main.1.com.pritatix.demo.obb").exists());
        player.run("tap Continue");
        assertEquals(Arrays.asList(START + "{\"status\":\"4\"}", START + "{\"status\":\"5\",\"progress\":\"100\"}",
                START + "{\"status\":\"1\"}", START + "{\"status\":\"3\"}"), player.callbacks);
        assertNull(PreferencesUtil.getPreferences(RuntimeEnvironment.getApplication(), "pritatixConfig", "obbStatus"));
    }
}
