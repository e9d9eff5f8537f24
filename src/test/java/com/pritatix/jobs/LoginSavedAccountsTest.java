package com.pritatix.jobs;

import static com.pritatix.jobs.LoginGoogleTest.calls;
import static com.pritatix.jobs.LoginGoogleTest.register;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.start.ScriptPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Job 5 (login part), saved accounts: two accounts logged in from the dialog (the second one
 * after the switch reminder and its consent) are listed under the account field; one is deleted
 * after the confirmation, and picking the other fills in its password.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginSavedAccountsTest {

    @Test
    public void savedAccountsListPickAndDelete() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("launch");
        register("alice@example.com", "secret1");
        register("bob@example.com", "secret2");
        login(player, "alice@example.com", "secret1");
        player.run("tap OK"); // the phone-state tip, then the system request
        player.run("permission grant");
        player.run("tap Agree");
        login(player, "bob@example.com", "secret2");
        player.find("You are logged in with another account. Switch to this one?");
        player.run("tap OK");
        player.run("tap Agree");
        assertEquals("bob@example.com", calls("sdk.onLoginCallback").get(1).getString("userName"));

        player.run("call pritatix_pritatixLogin");
        player.run("tap login");
        player.run("tap push");
        ListView list = (ListView) player.find("listView1");
        assertEquals(2, list.getCount());
        assertEquals("bob@example.com", list.getItemAtPosition(0));
        player.run("tap user_del"); // the first row
        player.run("tap Delete");
        assertEquals(1, list.getCount());
        assertEquals(Arrays.asList("alice@example.com"),
                PritatixUserManagerLite.getInstance().getUserHistoryList(player.activity()));

        player.run("tap alice@example.com");
        assertEquals("secret1", ((EditText) player.find("password")).getText().toString());
    }

    private static void login(ScriptPlayer player, String username, String password) throws Exception {
        player.run("call pritatix_pritatixLogin");
        player.run("tap login");
        player.run("type username " + username);
        player.run("type password " + password);
        player.run("tap login_submit_text");
    }
}
