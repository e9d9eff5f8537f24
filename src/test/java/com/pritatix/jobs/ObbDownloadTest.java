package com.pritatix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.start.ScriptPlayer;

import org.cocos2dx.javascript.ObbAlarmReceiver;
import org.cocos2dx.javascript.ObbDownloaderService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Job 20: start("Googleplaydownloader") checks, verifies or downloads the expansion files; the alarm restarts the service. */
@RunWith(RobolectricTestRunner.class)
public class ObbDownloadTest {
    private static final String START = "[callback] start: ";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ScriptPlayer player = new ScriptPlayer(null);

    @Test
    public void validFilesAreVerifiedOnceThenReportedComplete() throws Exception {
        long main = writeObb("main.1", false, "a.bin", "b.bin");
        long patch = writeObb("patch.2", false, "c.bin");
        player.run("set obbFirstSize=" + main);
        player.run("set obbSecondVer=2");
        player.run("set obbSecondSize=" + patch);
        player.run("sdk start Googleplaydownloader");
        awaitCallbacks(5);
        String done = START + "{\"status\":\"7\",\"obbName\":[\"main.1.com.pritatix.demo.obb\",\"patch.2.com.pritatix.demo.obb\"]}";
        assertEquals(Arrays.asList(START + "{\"status\":\"4\"}",
                START + "{\"status\":\"5\",\"progress\":\"50\"}",
                START + "{\"status\":\"5\",\"progress\":\"100\"}",
                START + "{\"status\":\"5\",\"progress\":\"100\"}",
                done), player.callbacks);
        assertEquals("1", PreferencesUtil.getPreferences(app, "pritatixConfig", "obbStatus"));

        // The saved pass skips verification.
        player.callbacks.clear();
        player.run("sdk start Googleplaydownloader");
        assertEquals(Arrays.asList(done), player.callbacks);
    }

    @Test
    public void damagedFileIsVerifiedAgainThenFails() throws Exception {
        player.run("set obbFirstSize=" + writeObb("main.1", true, "a.bin"));
        player.run("sdk start Googleplaydownloader");
        awaitCallbacks(5);
        List<String> once = Arrays.asList(START + "{\"status\":\"4\"}", START + "{\"status\":\"5\",\"progress\":\"100\"}");
        assertEquals(once, player.callbacks.subList(0, 2));
        assertEquals(once, player.callbacks.subList(2, 4));
        assertEquals(Arrays.asList(START + "{\"status\":\"6\"}"), player.callbacks.subList(4, player.callbacks.size()));
        assertNull(PreferencesUtil.getPreferences(app, "pritatixConfig", "obbStatus"));
    }

    @Test
    public void missingFilesStartTheDownloadServiceWhichIsRefused() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        player.run("set obbFirstSize=1024");
        player.run("sdk start Googleplaydownloader");
        assertNull(player.topDialog());
        assertEquals(Arrays.asList(START + "{\"status\":\"1\"}", START + "{\"status\":\"3\"}"), player.callbacks);
        assertEquals("com.pritatix.sdk.plug.googleplaydownloader.GoogleplayDownloaderService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void onMobileDataTheDownloadWaitsForConfirmAndCancelReports8() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        player.run("set obbFirstSize=1024");
        player.run("sdk start Googleplaydownloader");
        assertTrue(player.out.toString().contains("You are on mobile data."));
        assertTrue(player.callbacks.isEmpty());
        player.run("tap Cancel");
        assertEquals(Arrays.asList(START + "{\"status\":\"8\"}"), player.callbacks);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void alarmRestartsTheDownloadService() throws Exception {
        player.run("launch");
        PendingIntent notification = PendingIntent.getActivity(app, 0, new Intent(app, player.activity().getClass()), 0);
        app.sendBroadcast(new Intent(app, ObbAlarmReceiver.class).putExtra("EPI", notification));
        player.run("idle");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ObbDownloaderService.class.getName(), started.getComponent().getClassName());
        assertEquals(notification, started.getParcelableExtra("EPI"));
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void awaitCallbacks(int n) throws Exception {
        for (int i = 0; i < 100 && player.callbacks.size() < n; i++) player.idle(50);
    }

    /** Writes <prefix>.<package>.obb into the obb directory: a zip of 1000-byte stored entries; damaged flips a data byte. */
    private long writeObb(String prefix, boolean damaged, String... entries) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName());
        File f = new File(dir, prefix + "." + app.getPackageName() + ".obb");
        dir.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
            for (String name : entries) {
                byte[] data = new byte[1000];
                Arrays.fill(data, (byte) name.charAt(0));
                CRC32 crc = new CRC32();
                crc.update(data);
                ZipEntry e = new ZipEntry(name);
                e.setMethod(ZipEntry.STORED);
                e.setSize(data.length);
                e.setCrc(crc.getValue());
                zip.putNextEntry(e);
                zip.write(data);
                zip.closeEntry();
            }
        }
        if (damaged) {
            byte[] b = Files.readAllBytes(f.toPath());
            b[new String(b, StandardCharsets.ISO_8859_1).indexOf("aaaaaaaaaa") + 500] = 'x';
            Files.write(f.toPath(), b);
        }
        return f.length();
    }
}
