/*
 * Launches channel 310002 with the config entry for 2001 replaced by text that cannot be
 * decrypted, and with the config URL pointing at a loopback port where no config server answers.
 * It then checks the blocking dialog's title, message, single OK button and non-cancelable state.
 * Finally, it checks that the init flag stays false and that the channel service holds none of the
 * three named channels.
 */
package com.pritatix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.channel.ChannelService;
import com.pritatix.start.ScriptPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 1 (c): the shipped config does not decrypt and the config server is down: onConfigSDK(2)
 * shows the "package abnormal" dialog and no channel is built.
 */
@RunWith(RobolectricTestRunner.class)
public class NoConfigTest {

    @Test
    public void noUsableConfigShowsPackageAbnormal() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("set channelType=310002");
        player.run("set 2001=garbage");
        player.run("set sdkConfigUrl=http://127.0.0.1:1/config");
        player.run("launch");

        // The dialog shown during launch is the latest one, and its shadow exposes the title and
        // message set on it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shown = org.robolectric.Shadows.shadowOf(dialog);
        assertEquals("Package error", shown.getTitle().toString());
        assertEquals("The game could not load its configuration. Please reinstall the game from the official store.",
                shown.getMessage().toString());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertTrue(dialog.isShowing());
        // Not cancelable, so neither the back key nor an outside tap dismisses it.
        assertFalse(shown.isCancelable());
        assertFalse(PritatixSDK.getInitFlag());
        // The channel service object exists even though init failed, but getChannel returns null
        // for each name. Each name is passed as the assertion message, so a failure reports which
        // channel was built.
        ChannelService service = (ChannelService) PritatixSDK.getInstance("channel");
        for (String channel : new String[]{"Googleplay", "Facebook", "Twitter"}) {
            assertNull(channel, service.getChannel(channel));
        }
    }
}
