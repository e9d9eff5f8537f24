package com.pritatix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.channel.ChannelService;
import com.pritatix.sdk.channel.twitter.TwitterSdkUser;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.standin.LocalSdkServer;
import com.pritatix.start.ScriptPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 1: when the config server answers no config (an address it does not serve), init asks it
 * three times, falls back to the shipped config and completes.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigFallbackTest {

    @Test
    public void noServerConfigUsesShippedConfig() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("set channelType=310002");
        player.run("set sdkConfigUrl=" + PropertiesUtil.getPropertiesValue("sdkConfigUrl") + "/old");
        player.run("launch");
        player.run("idle");

        assertEquals(3, InitTest.configRequests("/config/old/2001/1"));
        assertTrue(PritatixSDK.getInitFlag());
        assertTrue(((ChannelService) PritatixSDK.getInstance("channel")).getChannel("Twitter") instanceof TwitterSdkUser);
        assertEquals("http://127.0.0.1:18765", SdkConfigManager.getInstanse().getLoginUrl());
    }

    @Test
    public void replyWithoutConfigIsAskedAgainThenShippedConfigUsed() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        String configUrl = PropertiesUtil.getPropertiesValue("sdkConfigUrl");
        try {
            player.run("set channelType=310002");
            // the log server's address answers JSON, but no token and no SdkConfig
            player.run("set sdkConfigUrl=" + LocalSdkServer.start(0).baseUrl() + "/api");
            player.run("launch");
            player.run("idle");

            assertEquals(3, InitTest.configRequests("/api/2001/1"));
            assertTrue(PritatixSDK.getInitFlag());
        } finally {
            PropertiesUtil.setPropertiesValue("sdkConfigUrl", configUrl); // the other case builds on it
        }
    }
}
