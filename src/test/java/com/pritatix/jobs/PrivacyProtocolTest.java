/*
 * Plays a Google login through ScriptPlayer and checks that the privacy panel holds the login back
 * until Agree. It then reaches the same panel from the account centre, opens its protocol page and
 * withdraws consent. Agreement is read back from SharedPreferences under the account's key, and
 * the server's gdpr report from the request log. Withdrawal ends in System.exit, so a temporary
 * SecurityManager turns the exit into an exception the test can catch.
 */
package com.pritatix.jobs;

import static com.pritatix.jobs.LoginGoogleTest.calls;
import static com.pritatix.jobs.LoginGoogleTest.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;

import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.sdk.channel.pritatix.view.PrivacyProtocolDialog;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.standin.LocalSdkServer;
import com.pritatix.start.ScriptPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;

/**
 * Job 7 (privacy protocol): an account's first login shows the privacy protocol panel and holds
 * the login back; agreeing reports it (gdpr log) and records it for the account. From the account
 * centre the panel shows the same text with its page links; withdrawing consent records the
 * disagreement, logs out and ends the game.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyProtocolTest {

    @Test
    public void agreeAndWithdraw() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("launch");
        Activity a = player.activity();
        player.run("call pritatix_login");
        player.run("result ok id=g100 name=Alice");
        player.find("Please read the User Agreement and the Privacy Policy before you play.");
        assertFalse(agreed(a));
        assertTrue(calls("sdk.onLoginCallback").isEmpty());
        View agree = player.find("Agree");
        agree.performClick();
        agree.performClick(); // a second tap before the squeeze ends: still one login
        // Gives the agree handling 1500 ms of idle time before the report and the login callback
        // are checked.
        player.idle(1500);
        LocalSdkServer.Request report = requests("/api/log_report!gdprAgreeLog.action").get(0);
        assertEquals("10000001", report.params.get("account"));
        assertEquals("1", report.params.get("node"));
        assertTrue(agreed(a));
        assertEquals(1, calls("sdk.onLoginCallback").size());

        player.run("call pritatix_accountCenter");
        player.run("tap Privacy Policy");
        assertTrue(player.topDialog() instanceof PrivacyProtocolDialog);
        player.find("Please read the User Agreement and the Privacy Policy before you play.");
        player.run("tap protocol_text");
        Activity page = player.currentActivity();
        assertTrue(page instanceof SdkActivity);
        assertEquals("file:///android_asset/html/en/protocol.html", page.getIntent().getStringExtra("url"));
        // Closed so the next taps reach the account centre's panel again.
        page.finish();

        player.run("tap Withdraw consent");
        player.find("If you do not accept the Privacy Policy, you cannot play the game. Do you really want to decline?");
        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything, so installing the manager and the rest of the run are
        // not blocked; only checkExit refuses, which turns System.exit into a SecurityException.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            player.run("tap OK");
            fail("the game should end");
        } catch (RuntimeException e) {
            // SecurityException is a RuntimeException, and its message must carry exit status 0.
            assertTrue(String.valueOf(e), String.valueOf(e).contains("exit 0"));
        } finally {
            // Restored even when an assertion fails, so later tests run without this manager.
            System.setSecurityManager(before);
        }
        assertFalse(agreed(a));
        assertFalse(PritatixUserManagerLite.getInstance().isUserLogin());
        assertTrue(a.isFinishing());
    }

    /**
     * Reads the account's agreement flag, with a missing value counting as not agreed; the key
     * ends with the account id 10000001, which the server report also carries.
     */
    private static boolean agreed(Activity a) {
        return (boolean) SharedPreferencesUtil.get(a, "policy_exist_type_10000001", false);
    }
}
