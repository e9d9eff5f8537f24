package com.pritatix.jobs;

import static com.pritatix.jobs.LoginGoogleTest.register;
import static com.pritatix.jobs.LoginGoogleTest.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.pritatix.sdk.activity.SdkFragmentActivity;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.start.ScriptPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 5 (forgot password): the login page's "Forgot password" opens ForgetPasswordFragment in
 * SdkFragmentActivity; an address that is no email is refused there, an email sends the
 * find-password mail request: the server's refusal is shown, else the "mail sent" page with its
 * resend countdown; back closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Test
    public void sendsTheMailAndShowsItsPage() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("launch");
        player.run("call pritatix_pritatixLogin");
        player.run("tap login");
        player.run("tap find_pwd");
        Activity page = player.currentActivity();
        assertTrue(page instanceof SdkFragmentActivity);
        assertEquals(ResUtil.getString(page, "lt_find_pwd_text"), page.getTitle().toString());

        player.run("type username alice");
        player.run("tap confirm_account_btn");
        assertEquals(ResUtil.getString(page, "lt_username_no_email_msg"), ShadowToast.getTextOfLatestToast().toString());
        assertTrue(requests("/login/sendFindPwdEmail.do").isEmpty());

        // an account the server does not know: its answer is shown and the page stays
        player.run("type username nobody@example.com");
        player.run("tap confirm_account_btn");
        assertEquals("Forgot password failed: the account does not exist.", ShadowToast.getTextOfLatestToast().toString());
        player.find("confirm_account_btn");

        register("alice@example.com", "secret1");
        player.run("type username alice@example.com");
        player.run("tap confirm_account_btn");
        assertEquals("alice@example.com", requests("/login/sendFindPwdEmail.do").get(1).params.get("username"));
        assertEquals(View.VISIBLE, player.find("success_page").getVisibility());
        player.find("A password reset email has been sent. Please check your inbox.");
        player.find("resend_text");

        player.run("back");
        assertTrue(page.isFinishing());
        player.find("login_submit_text"); // the login page under it
    }
}
