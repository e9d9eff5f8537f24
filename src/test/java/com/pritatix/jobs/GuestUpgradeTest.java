package com.pritatix.jobs;

import static com.pritatix.jobs.LoginGoogleTest.calls;
import static com.pritatix.jobs.LoginGoogleTest.requests;
import static org.junit.Assert.assertEquals;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.standin.LocalSdkServer;
import com.pritatix.start.ScriptPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Jobs 5/7: a guest who logs in from the account dialog with an account not yet in this game
 * (the server answers 10018) is offered the upgrade; accepting it upgrades the guest (its sid) to
 * that account at the server and logs it in -> sdk.onLoginCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestUpgradeTest {

    @Test
    public void guestUpgradesToAccount() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("launch");
        registerInOtherGame("dave@example.com", "secret4");
        player.run("call pritatix_pritatixLogin");
        player.run("tap guest_login");
        player.run("tap Agree");
        player.run("tap Later");
        JSONObject guest = calls("sdk.onLoginCallback").get(0);
        assertEquals("1", guest.getString("isGuest"));

        player.run("call pritatix_pritatixLogin");
        player.run("tap login");
        player.run("type username dave@example.com");
        player.run("type password secret4");
        player.run("tap login_submit_text");
        player.run("tap OK"); // the phone-state tip, then the system request
        player.run("permission grant");
        player.find("You are playing as a guest. Upgrade this guest account to the account you entered?");
        player.run("tap OK");
        LocalSdkServer.Request upgrade = requests("/login/upgradeAccount.do").get(0);
        assertEquals(guest.getString("userId"), upgrade.params.get("sid"));
        assertEquals("dave@example.com", upgrade.params.get("username"));
        JSONObject login = calls("sdk.onLoginCallback").get(1);
        assertEquals("dave@example.com", login.getString("userName"));
        assertEquals(guest.getString("userId"), login.getString("userId"));
        player.find("Welcome, dave@example.com");
    }

    /** An email account registered at the server for game 2002 only. */
    private static void registerInOtherGame(String username, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SdkConfigManager.getInstanse().getLoginUrl()
                + "/login/emailRegister.do").openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(("username=" + username + "&userpwd=" + password + "&game=2002").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }
}
