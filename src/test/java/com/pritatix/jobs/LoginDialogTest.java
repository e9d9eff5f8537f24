package com.pritatix.jobs;

import static com.pritatix.jobs.LoginGoogleTest.calls;
import static com.pritatix.jobs.LoginGoogleTest.register;
import static com.pritatix.jobs.LoginGoogleTest.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pritatix.sdk.util.ResUtil;
import com.pritatix.start.ScriptPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 5 (login part): pritatix_pritatixLogin's login page asks for the account when it is empty
 * (nothing is sent), shows the server's refusal for a wrong password and an unknown account
 * (no success reaches the game), and logs the right account and password in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    @Test
    public void accountAndPasswordLogin() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("launch");
        Activity a = player.activity();
        register("alice@example.com", "secret1");
        player.run("call pritatix_pritatixLogin");
        player.run("tap login");
        player.run("tap login_submit_text");
        assertEquals(ResUtil.getString(a, "lt_input_username_msg"), ShadowToast.getTextOfLatestToast());

        player.run("type username alice@example.com");
        player.run("type password wrong99");
        player.run("tap login_submit_text");
        assertTrue(requests("/login/sdkLogin.do").isEmpty());
        player.run("tap OK"); // the phone-state tip, then the system request
        a.onRequestPermissionsResult(4, new String[0], new int[0]); // the request was interrupted
        player.idle(1500);
        assertTrue(requests("/login/sdkLogin.do").isEmpty());
        player.run("tap login_submit_text"); // the player tries again
        player.run("tap OK");
        player.run("permission grant");
        assertEquals(refusal(a, "10002"), ShadowToast.getTextOfLatestToast().toString().replaceAll("\\(.*", ""));

        player.run("type username nobody@example.com");
        player.run("tap login_submit_text");
        assertEquals(refusal(a, "10001"), ShadowToast.getTextOfLatestToast().toString().replaceAll("\\(.*", ""));
        for (JSONObject failed : calls("sdk.onLoginCallback")) {
            assertNotEquals("1", failed.getString("status"));
        }

        player.run("type username alice@example.com");
        player.run("type password secret1");
        player.run("tap login_submit_text");
        player.run("tap Agree");
        JSONObject login = calls("sdk.onLoginCallback").get(2);
        assertEquals("1", login.getString("status"));
        assertEquals("alice@example.com", login.getString("userName"));
        player.find("Welcome, alice@example.com");
    }

    private static String refusal(Activity a, String status) {
        return ResUtil.getErrorcodeString(a, status).replace("XXX", ResUtil.getString(a, "lt_login_text"));
    }
}
