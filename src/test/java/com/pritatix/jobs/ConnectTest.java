package com.pritatix.jobs;

import static com.pritatix.jobs.LoginGoogleTest.calls;
import static com.pritatix.jobs.LoginGoogleTest.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.facebook.Profile;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.channel.ChannelService;
import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.standin.LocalSdkServer;
import com.pritatix.start.ScriptPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 8: pritatix_connect with a channel the account has not bound signs in to it and asks the
 * server: unbound -> the bind prompt binds it (bindAccount); bound to another account -> "already
 * bound", nothing is bound. With a channel the account has bound it switches: the sign-in of
 * another account asks to switch, then logs that account in. pritatix_disconnect logs that
 * channel out.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @Test
    public void connectBindsOrSwitchesAndDisconnectLogsOut() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("launch");
        player.run("call pritatix_login");
        player.run("result ok id=g100 name=Alice");
        player.run("tap Agree");
        assertEquals("1", user().getBind());

        player.run("call pritatix_connect facebook");
        player.run("result ok id=fb7 name=Bob");
        LocalSdkServer.Request check = requests("/login/checkChannelBindStatus.do").get(0);
        assertEquals("fb7", check.params.get("cid"));
        assertEquals("2", check.params.get("channelType"));
        player.find("Bind your account now to keep your progress safe?");
        player.run("tap OK");
        LocalSdkServer.Request bind = requests("/login/bindAccount.do").get(0);
        assertEquals("channel1_10000001", bind.params.get("username"));
        assertEquals("fb7", bind.params.get("cid"));
        assertEquals("Account bound successfully.", ShadowToast.getTextOfLatestToast().toString());
        assertEquals("1,2", user().getBind());

        // Google is bound already: connecting switches to the account the sign-in answers
        player.run("call pritatix_connect googleplay");
        player.run("result ok id=g200 name=Carol");
        player.find("You are logged in with another account. Switch to this one?");
        player.run("tap OK");
        player.run("tap Agree");
        JSONObject login = calls("sdk.onLoginCallback").get(1);
        assertEquals("10000002", login.getString("userId"));
        assertEquals("10000002", user().getSid());

        // this account lacks Facebook, but the server has fb7 bound to the first one
        player.run("call pritatix_connect facebook");
        player.run("result ok id=fb7 name=Bob");
        player.find("This account is already bound.");
        assertEquals(1, requests("/login/bindAccount.do").size());
        assertEquals("1", user().getBind());

        ChannelService channels = (ChannelService) PritatixSDK.getInstance("channel");
        assertNotNull(Profile.getCurrentProfile());
        player.run("call pritatix_disconnect facebook");
        assertNull(Profile.getCurrentProfile());
        assertNull(channels.getChannel("Facebook").getLoginUser());
    }

    private static com.pritatix.sdk.bean.UserBean user() {
        return PritatixUserManagerLite.getInstance().getLoginUser();
    }
}
