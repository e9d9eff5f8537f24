package com.pritatix.jobs;

import static com.pritatix.jobs.LoginGoogleTest.calls;
import static com.pritatix.jobs.LoginGoogleTest.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import com.pritatix.standin.LocalSdkServer;
import com.pritatix.start.ScriptPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 4, saved user: after a Google login, a second launch's pritatix_login checks the saved
 * session at the server (no sign-in page) and logs the same account in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAutoTest {

    @Test
    public void secondLaunchLogsTheSavedUserIn() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("launch");
        player.run("call pritatix_login");
        player.run("result ok id=g100 name=Alice");
        player.run("tap Agree");
        JSONObject first = calls("sdk.onLoginCallback").get(0);

        player.controller().pause().stop();
        player.launch();
        Thread.sleep(1000); // login calls within a second of the last one are dropped
        player.run("call pritatix_login");
        assertNull(shadowOf(player.activity()).peekNextStartedActivityForResult());
        LocalSdkServer.Request check = requests("/login/sdkCheckLogin.do").get(0);
        assertEquals(first.getString("userId"), check.params.get("sid"));
        assertEquals(first.getString("token"), check.params.get("token"));
        JSONObject second = calls("sdk.onLoginCallback").get(1);
        assertEquals("1", second.getString("status"));
        assertEquals(first.getString("userId"), second.getString("userId"));
    }
}
