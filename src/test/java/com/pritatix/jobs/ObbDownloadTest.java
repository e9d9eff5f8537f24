/*
 * Drives the Googleplaydownloader start through ScriptPlayer with no expansion files on disk and
 * checks the callbacks, dialogs and started services that Robolectric records. One case sets
 * mobile data as the active network, so a confirm dialog holds every callback back until Cancel,
 * then switches to Wi-Fi, where the start goes straight to the download service. The other sends
 * the alarm broadcast and checks that the receiver starts the downloader service with the same
 * notification intent.
 */
package com.pritatix.jobs;

import static com.pritatix.jobs.ObbVerifyTest.START;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pritatix.start.ScriptPlayer;

import org.cocos2dx.javascript.ObbAlarmReceiver;
import org.cocos2dx.javascript.ObbDownloaderService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

/** Job 20: missing expansion files -> the download service -> licence refused; the alarm restarts the service. */
@RunWith(RobolectricTestRunner.class)
public class ObbDownloadTest {
    /**
     * JUnit makes a new instance for each test method, so each case starts with its own
     * ScriptPlayer and an empty callback list.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ScriptPlayer player = new ScriptPlayer(null);

    @Test
    public void missingFilesAskOnMobileDataAndGetRefusedByTheLicenceCheck() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        player.run("set obbFirstSize=1024");
        player.run("sdk start Googleplaydownloader");
        assertTrue(player.out.toString().contains("You are on mobile data."));
        // Nothing is reported while the mobile-data dialog waits for an answer.
        assertTrue(player.callbacks.isEmpty());
        player.run("tap Cancel");
        assertEquals(Arrays.asList(START + "{\"status\":\"8\"}"), player.callbacks);
        assertNull(shadowOf(app).getNextStartedService());

        network(ConnectivityManager.TYPE_WIFI);
        // Cleared so the next assertion sees only the Wi-Fi run's callbacks.
        player.callbacks.clear();
        player.run("sdk start Googleplaydownloader");
        assertNull(player.topDialog());
        assertEquals(Arrays.asList(START + "{\"status\":\"1\"}", START + "{\"status\":\"3\"}"), player.callbacks);
        assertEquals("com.pritatix.sdk.plug.googleplaydownloader.GoogleplayDownloaderService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void alarmRestartsTheDownloadService() throws Exception {
        player.run("launch");
        PendingIntent notification = PendingIntent.getActivity(app, 0, new Intent(app, player.activity().getClass()), 0);
        // The receiver is expected to pass the EPI extra on to the service it starts; the
        // assertion below compares it with this same PendingIntent.
        app.sendBroadcast(new Intent(app, ObbAlarmReceiver.class).putExtra("EPI", notification));
        player.run("idle");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ObbDownloaderService.class.getName(), started.getComponent().getClassName());
        assertEquals(notification, started.getParcelableExtra("EPI"));
    }

    /**
     * Makes a connected network of the given ConnectivityManager type the active one, so the code
     * under test sees mobile data or Wi-Fi.
     */
    private void network(int type) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
