package com.pritatix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.pritatix.sdk.channel.pritatix.view.AccountCenterDialog;
import com.pritatix.sdk.channel.pritatix.view.AccountConnectDialog;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.overseaui.view.CommonLongPanelDialog;
import com.pritatix.start.ScriptPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 7: pritatix_accountCenter asks for a login first; once logged in it opens the account
 * centre (name and ID of the user) on DialogStack; switch and bind each open their panel over it
 * and back brings the centre back; back on the centre closes it. The privacy panel is
 * PrivacyProtocolTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCenterTest {

    @Test
    public void centreAndItsPanels() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("launch");
        player.run("call pritatix_accountCenter");
        assertEquals("Please log in first.", ShadowToast.getTextOfLatestToast().toString());
        assertFalse(player.topDialog() instanceof CommonLongPanelDialog);

        player.run("call pritatix_login");
        player.run("result ok id=g100 name=Alice");
        player.run("tap Agree");
        player.run("call pritatix_accountCenter");
        assertTrue(player.topDialog() instanceof AccountCenterDialog);
        player.find("Alice");
        player.find("ID: 10000001");

        panel(player, "Switch account", AccountConnectDialog.class, "Choose the account you want to sign in with.");
        panel(player, "Bind Account", AccountConnectDialog.class, "Bind your game account to one of these accounts to keep your progress safe.");

        player.run("back");
        assertFalse(player.topDialog() instanceof CommonLongPanelDialog);
        assertNull(DialogStack.getInstance().pop(player.activity())); // nothing left on the stack

        // two taps before an item's squeeze ends act once: one panel, then one sign-in
        player.run("call pritatix_accountCenter");
        Dialog centre = player.topDialog();
        tapTwice(player, "Bind Account");
        player.run("back");
        assertTrue(player.topDialog() == centre);
        player.run("tap Bind Account");
        tapTwice(player, "Facebook");
        assertNotNull(shadowOf(player.activity()).getNextStartedActivityForResult());
        assertNull(shadowOf(player.activity()).getNextStartedActivityForResult());
    }

    private static void tapTwice(ScriptPlayer player, String item) throws Exception {
        View view = (View) player.find(item).getParent();
        view.performClick();
        view.performClick();
        player.idle(1500);
    }

    private static void panel(ScriptPlayer player, String item, Class<? extends Dialog> type, String text) throws Exception {
        Dialog centre = player.topDialog();
        player.run("tap " + item);
        assertTrue(type.isInstance(player.topDialog()));
        assertFalse(centre.isShowing());
        player.find(text);
        player.run("back");
        assertTrue(player.topDialog() == centre);
    }
}
