package com.pritatix.jobs;

import static com.pritatix.jobs.LoginGoogleTest.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.pritatix.sdk.activity.SdkFragmentActivity;
import com.pritatix.sdk.channel.ChannelService;
import com.pritatix.sdk.channel.googleplay.GoogleplaySdkUser;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.start.ScriptPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Observable;

/**
 * Job 5 (register): the account dialog's register page (RegisterFragment in SdkFragmentActivity)
 * registers an email account at the server and shows the confirm page; its login button leads
 * back to the dialog (the login itself: LoginDialogTest). Registering the same account again shows
 * the server code's message and no confirm page.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void registerThenRegisterAgain() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("launch");
        player.run("call pritatix_pritatixLogin");
        register(player, "carol@example.com");
        Activity page = player.currentActivity();
        assertTrue(page instanceof SdkFragmentActivity);
        assertEquals("Your account carol@example.com is registered. A confirmation mail has been sent to it.",
                ((TextView) player.find("confirm_text")).getText().toString());
        player.run("tap login_btn");
        assertTrue(page.isFinishing());

        // the same account again: the server refuses it with its code, shown on the register page
        register(player, "carol@example.com");
        assertEquals(2, requests("/login/emailRegister.do").size());
        assertEquals(ResUtil.getErrorcodeString(page, "10005").replace("XXX", ResUtil.getString(page, "lt_register_text")),
                ShadowToast.getTextOfLatestToast().toString());
        player.find("register_btn"); // still the form, no confirm page
    }

    /** With no channel on the account module's login the module is never built: register and findPwd do nothing. */
    @Test
    public void registerWithoutAccountModule() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("launch");
        GoogleplaySdkUser.setLoginType(false);
        try {
            ChannelService service = new ChannelService(new String[]{"googleplay"}, new Observable(), null);
            service.initSDK(player.activity(), null, null);
            service.update(null, null);
            service.register(null);
            service.findPwd(null);
        } finally {
            GoogleplaySdkUser.setLoginType(true);
        }
    }

    private static void register(ScriptPlayer player, String username) throws Exception {
        player.run("tap register");
        player.run("type username " + username);
        player.run("type password secret3");
        player.run("type password_confirm secret3");
        player.run("tap register_btn");
    }
}
