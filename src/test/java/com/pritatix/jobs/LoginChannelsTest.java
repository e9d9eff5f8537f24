package com.pritatix.jobs;

import static com.pritatix.jobs.LoginGoogleTest.calls;
import static com.pritatix.jobs.LoginGoogleTest.requests;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.pritatix.start.ScriptPlayer;
import com.pritatix.standin.LocalSdkServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 4 through the other channels: before any login the current channel is the last one
 * configured (Twitter), which switchAccount signs in; on channel 310012 pritatix_login signs in
 * with Facebook. Each account is verified at its channel's path and reaches sdk.onLoginCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginChannelsTest {

    @Test
    public void twitterAndFacebookSignInsLogIn() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("set channelType=310012");
        player.run("launch");
        player.run("sdk switchAccount");
        assertEquals("com.pritatix.stub.SIGN_IN.twitter",
                shadowOf(player.activity()).peekNextStartedActivityForResult().intent.getAction());
        player.run("result ok id=4242 name=Tom token=twtok secret=twsec");
        LocalSdkServer.Request twitter = requests("/login/phoneLoginVerify/twitterVerifySession.do").get(0);
        assertEquals("twtok", twitter.params.get("token"));
        assertEquals("twsec", twitter.params.get("secret"));
        player.run("tap Agree");
        assertEquals("4", calls("sdk.onLoginCallback").get(0).getString("bind"));
        player.find("Welcome, Tom");

        player.run("call pritatix_logout");
        Thread.sleep(1000); // login calls within a second of the last one are dropped
        player.run("call pritatix_login");
        assertEquals("com.pritatix.stub.SIGN_IN.facebook",
                shadowOf(player.activity()).peekNextStartedActivityForResult().intent.getAction());
        player.run("result ok id=fb200 name=Bob token=fbtok");
        assertEquals("fbtok", requests("/login/phoneLoginVerify/facebookVerifySession.do").get(0).params.get("token"));
        player.run("tap Agree");
        JSONObject facebook = calls("sdk.onLoginCallback").get(1);
        assertEquals("1", facebook.getString("status"));
        assertEquals("2", facebook.getString("bind"));
        assertEquals("310012", facebook.getString("channelNo"));
        player.find("Welcome, Bob");
    }
}
