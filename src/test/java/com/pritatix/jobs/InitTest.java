package com.pritatix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.channel.ChannelService;
import com.pritatix.sdk.channel.facebook.FacebookSdkUser;
import com.pritatix.sdk.channel.googleplay.GoogleplaySdkUser;
import com.pritatix.sdk.channel.twitter.TwitterSdkUser;
import com.pritatix.start.ScriptPlayer;
import com.pritatix.standin.LocalSdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 1 (a): an official 31 channel goes straight to the config (no consent), takes it from the
 * server at the first try, waits for the oversea switch (whose hidden address does not decode, so
 * it answers "off"), initialises the plugs and builds the channels.
 */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void channel31InitsFromServerConfig() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("set channelType=310001");
        player.run("launch");

        assertNull(player.topDialog());
        assertEquals(1, InitTest.configRequests("/config/2001/1"));
        assertTrue(PritatixSDK.getInitFlag());
        ChannelService service = (ChannelService) PritatixSDK.getInstance("channel");
        assertTrue(service.getChannel("Googleplay") instanceof GoogleplaySdkUser);
        assertTrue(service.getChannel("Facebook") instanceof FacebookSdkUser);
        assertTrue(service.getChannel("Twitter") instanceof TwitterSdkUser);
        // LtAdjust.init ran on the activity with its plug config from the SDK config
        assertTrue(com.adjust.sdk.Adjust.recorded.stream()
                .anyMatch(s -> s.startsWith("onCreate appToken=localadjusttoken environment=sandbox")));
        assertFalse(SdkConfigManager.getInstanse().isSupportOversea());
    }

    static long configRequests(String path) {
        synchronized (LocalSdkServer.requests()) {
            return LocalSdkServer.requests().stream().filter(r -> r.path.equals(path)).count();
        }
    }
}
