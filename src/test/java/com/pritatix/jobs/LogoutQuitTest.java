/*
 * Logs a Google user in through the scripted sign-in and consent, then logs out, tries to log in
 * again, and quits. The game-side callbacks are read through LoginGoogleTest.calls, and server
 * traffic through LoginGoogleTest.requests. The second login is used to prove the saved user was
 * forgotten: no session check goes out, and a new Google sign-in is started.
 */
package com.pritatix.jobs;

import static com.pritatix.jobs.LoginGoogleTest.calls;
import static com.pritatix.jobs.LoginGoogleTest.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.start.ScriptPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 6 and 12: pritatix_logout tells sdk.onLogout and forgets the saved user (the next login
 * asks Google again instead of logging the old user in); pritatix_quit tells sdk.onQuit.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutQuitTest {

    @Test
    public void logoutThenQuit() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("launch");
        player.run("call pritatix_login");
        player.run("result ok id=g100 name=Alice");
        player.run("tap Agree");
        // The user must be logged in at this point, so that the false result after logout shows an
        // actual change.
        assertTrue(PritatixUserManagerLite.getInstance().isUserLogin());

        player.run("call pritatix_logout");
        JSONObject logout = calls("sdk.onLogout").get(0);
        assertEquals("1", logout.getString("status"));
        assertEquals(ResUtil.getString(player.activity(), "lt_logout_success_msg"), logout.getString("memo"));
        assertFalse(PritatixUserManagerLite.getInstance().isUserLogin());
        Thread.sleep(1000); // login calls within a second of the last one are dropped
        player.run("call pritatix_login");
        // With a saved user, a login would send sdkCheckLogin.do, as LoginAutoTest shows. An empty
        // list here means the saved session is gone.
        assertTrue(requests("/login/sdkCheckLogin.do").isEmpty());
        assertEquals(GoogleSignInAccount.ACTION_SIGN_IN,
                shadowOf(player.activity()).peekNextStartedActivityForResult().intent.getAction());

        player.run("call pritatix_quit");
        JSONObject quit = calls("sdk.onQuit").get(0);
        // The quit callback carries status "3", while the logout above carried "1".
        assertEquals("3", quit.getString("status"));
        assertEquals(ResUtil.getString(player.activity(), "lt_quit_success_msg"), quit.getString("memo"));
    }
}
