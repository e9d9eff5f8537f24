/*
 * Calls pritatix_helper before login, after login and after logout. After each call it reads the
 * user last passed to AIHelp from AIHelpSupport.recorded.
 */
package com.pritatix.jobs;

import static org.junit.Assert.assertEquals;

import com.pritatix.start.ScriptPlayer;

import net.aihelp.init.AIHelpSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 15: pritatix_helper opens the AIHelp FAQ; before a login it names the not-logged-in user,
 * after a login the signed-in user, after a logout the not-logged-in user again.
 */
@RunWith(RobolectricTestRunner.class)
public class HelperTest {

    @Test
    public void helperOpensFaqWithSignedInUser() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("launch");
        player.run("call pritatix_helper 1 | role | z1");
        // With no login the user id is empty and the name takes a "-guest" suffix.
        assertEquals("updateUserInfo userId= userName=Pritatix-Demo Game-guest", lastUser());
        player.run("back");

        player.run("call pritatix_login");
        player.run("result ok id=g100 name=Alice");
        player.run("tap Agree");
        player.run("call pritatix_helper 1 | role | z1");
        // The id is the SDK user id 10000001, not the Google sign-in id g100.
        assertEquals("updateUserInfo userId=10000001 userName=Pritatix-Demo Game", lastUser());
        player.find("AIHelp FAQ");
        player.run("back");

        player.run("call pritatix_logout");
        player.run("call pritatix_helper 1 | role | z1");
        // After logout the guest form returns, so login state is read at each call rather than
        // kept from earlier.
        assertEquals("updateUserInfo userId= userName=Pritatix-Demo Game-guest", lastUser());
    }

    /**
     * Scans every recorded entry and keeps the last updateUserInfo one; it returns null if there
     * is none, so the assert fails instead of throwing.
     */
    private static String lastUser() {
        String last = null;
        for (String s : AIHelpSupport.recorded) if (s.startsWith("updateUserInfo ")) last = s;
        return last;
    }
}
