package com.pritatix.jobs;

import static com.pritatix.jobs.ObbVerifyTest.START;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.start.ScriptPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Job 20: a damaged expansion file fails the CRC check, is verified once more, then reports status 6. */
@RunWith(RobolectricTestRunner.class)
public class ObbDamagedTest {

    @Test
    public void damagedFileIsVerifiedAgainThenFails() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("set obbFirstSize=" + ObbVerifyTest.writeObb("main.1", true, "a.bin"));
        player.run("sdk start Googleplaydownloader");
        ObbVerifyTest.awaitCallbacks(player, 5);
        List<String> once = Arrays.asList(START + "{\"status\":\"4\"}", START + "{\"status\":\"5\",\"progress\":\"100\"}");
        assertEquals(once, player.callbacks.subList(0, 2));
        assertEquals(once, player.callbacks.subList(2, 4));
        assertEquals(Arrays.asList(START + "{\"status\":\"6\"}"), player.callbacks.subList(4, player.callbacks.size()));
        assertNull(PreferencesUtil.getPreferences(RuntimeEnvironment.getApplication(), "pritatixConfig", "obbStatus"));
    }
}
