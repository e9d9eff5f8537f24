package com.pritatix.jobs;

import static com.pritatix.jobs.LoginGoogleTest.calls;
import static com.pritatix.jobs.LoginGoogleTest.requests;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.pritatix.start.ScriptPlayer;
import com.pritatix.standin.ChannelToken;
import com.pritatix.standin.LocalSdkServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 4 through the other channels: on channel 310012 pritatix_login signs in with Facebook; a
 * Twitter user connected to that account (job 8) later signs in to it: after a logout the current
 * channel is the last one configured (Twitter), which switchAccount signs in. Each sign-in is
 * verified at its channel's path with the token the channel issued for its user, and reaches
 * sdk.onLoginCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginChannelsTest {

    @Test
    public void facebookAndBoundTwitterSignInsLogIn() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("set channelType=310012");
        player.run("launch");
        player.run("call pritatix_login");
        assertEquals("com.pritatix.stub.SIGN_IN.facebook",
                shadowOf(player.activity()).peekNextStartedActivityForResult().intent.getAction());
        player.run("result ok id=fb200 name=Bob");
        String token = requests("/login/phoneLoginVerify/facebookVerifySession.do").get(0).params.get("token");
        assertEquals("fb200", ChannelToken.userId(token));
        player.run("tap Agree");
        JSONObject facebook = calls("sdk.onLoginCallback").get(0);
        assertEquals("1", facebook.getString("status"));
        assertEquals("2", facebook.getString("bind"));
        assertEquals("310012", facebook.getString("channelNo"));
        player.find("Welcome, Bob");

        player.run("call pritatix_connect twitter");
        player.run("result ok id=5005 name=Tom secret=twsec");
        player.run("tap OK");
        player.run("call pritatix_logout");
        player.run("idle 1500"); // login calls within a second of the last one are dropped
        player.run("sdk switchAccount");
        assertEquals("com.pritatix.stub.SIGN_IN.twitter",
                shadowOf(player.activity()).peekNextStartedActivityForResult().intent.getAction());
        player.run("result ok id=5005 name=Tom secret=twsec");
        LocalSdkServer.Request twitter = requests("/login/phoneLoginVerify/twitterVerifySession.do").get(0);
        assertEquals("5005", ChannelToken.userId(twitter.params.get("token")));
        assertEquals("twsec", twitter.params.get("secret"));
        JSONObject bound = calls("sdk.onLoginCallback").get(1);
        assertEquals(facebook.getString("userId"), bound.getString("userId"));
        assertEquals("2,4", bound.getString("bind"));
        player.find("Welcome, Tom");
    }
}
