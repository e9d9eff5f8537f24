package com.pritatix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.channel.ChannelService;
import com.pritatix.sdk.channel.twitter.TwitterSdkUser;
import com.pritatix.start.ScriptPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: with the config server down, init falls back to the shipped config and completes. */
@RunWith(RobolectricTestRunner.class)
public class ConfigFallbackTest {

    @Test
    public void serverDownUsesShippedConfig() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("set channelType=310002");
        player.run("set sdkConfigUrl=http://127.0.0.1:1/config");
        player.run("launch");
        player.run("idle");

        assertTrue(PritatixSDK.getInitFlag());
        assertTrue(((ChannelService) PritatixSDK.getInstance("channel")).getChannel("Twitter") instanceof TwitterSdkUser);
        assertEquals("http://127.0.0.1:18765", SdkConfigManager.getInstanse().getLoginUrl());
    }
}
