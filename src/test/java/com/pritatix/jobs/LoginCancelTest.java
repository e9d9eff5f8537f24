package com.pritatix.jobs;

import static com.pritatix.jobs.LoginGoogleTest.calls;
import static com.pritatix.jobs.LoginGoogleTest.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritatix.sdk.util.ResUtil;
import com.pritatix.start.ScriptPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 4, cancel path: a cancelled Google sign-in with nobody logged in falls back to a guest
 * login, and the guest, after the consent and the bind prompt, reaches sdk.onLoginCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginCancelTest {

    @Test
    public void cancelledSignInLogsInAsGuest() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("launch");
        player.run("call pritatix_login");
        player.run("result cancel");
        assertEquals(ResUtil.getString(player.activity(), "lt_first_login_fail_msg"),
                ShadowToast.getTextOfLatestToast());
        assertEquals(1, requests("/login/guestLogin.do").size());
        assertTrue(requests("/login/phoneLoginVerify/googleplayVerifySession.do").isEmpty());

        player.run("tap Agree");
        player.run("tap Later"); // the guest bind prompt
        JSONObject login = calls("sdk.onLoginCallback").get(0);
        assertEquals("1", login.getString("status"));
        assertEquals("1", login.getString("isGuest"));
        assertTrue(login.getString("userName").startsWith("guest"));
        player.find("Welcome, " + ResUtil.getString(player.activity(), "lt_guest_text"));
    }
}
