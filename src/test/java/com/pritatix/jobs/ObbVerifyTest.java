/*
 * Builds real zip files in the obb directory and checks that the Googleplaydownloader start
 * verifies their CRCs, reports progress, then reports completion with both file names. writeObb's
 * return value becomes the size the script sets, and awaitCallbacks waits for verification to post
 * its callbacks; both are shared with the other expansion tests. A second start checks that the
 * saved obbStatus skips straight to completion.
 */
package com.pritatix.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.start.ScriptPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Job 20: valid expansion files in place -> start("Googleplaydownloader") verifies their CRCs -> status 7. */
@RunWith(RobolectricTestRunner.class)
public class ObbVerifyTest {
    /**
     * Prefix ScriptPlayer puts on each start callback; package-visible so the other expansion
     * tests build their expected lists from it.
     */
    static final String START = "[callback] start: ";

    @Test
    public void validFilesAreVerifiedOnceThenReportedComplete() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("set obbFirstSize=" + writeObb("main.1", false, "a.bin", "b.bin"));
        player.run("set obbSecondVer=2");
        player.run("set obbSecondSize=" + writeObb("patch.2", false, "c.bin"));
        player.run("sdk start Googleplaydownloader");
        awaitCallbacks(player, 5);
        String done = START + "{\"status\":\"7\",\"obbName\":[\"main.1.com.pritatix.demo.obb\",\"patch.2.com.pritatix.demo.obb\"]}";
        // Progress follows the entries: main.1 has two entries, so it reports 50 then 100, and
        // patch.2 has one and reports 100.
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

    /**
     * Polls at most 100 times with 50 ms idles; on timeout it returns quietly and the caller's
     * next assertion fails instead.
     */
    static void awaitCallbacks(ScriptPlayer player, int n) throws Exception {
        for (int i = 0; i < 100 && player.callbacks.size() < n; i++) player.idle(50);
    }

    /**
     * Writes <prefix>.<package>.obb into the obb directory: a zip of 1000-byte stored entries; damaged
     * changes a data byte of the first entry. Returns the file's size.
     */
    static long writeObb(String prefix, boolean damaged, String... entries) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName());
        File f = new File(dir, prefix + "." + app.getPackageName() + ".obb");
        dir.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
            for (String name : entries) {
                byte[] data = new byte[1000];
                // Each entry is 1000 copies of its name's first letter, so a.bin gives 1000 'a'
                // bytes.
                Arrays.fill(data, (byte) name.charAt(0));
                CRC32 crc = new CRC32();
                crc.update(data);
                ZipEntry e = new ZipEntry(name);
                // A STORED entry needs its size and CRC before putNextEntry, and its bytes stay
                // raw in the file, which lets the damaged branch find them.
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
            // ISO-8859-1 maps each byte to one char, so the string index equals the byte offset;
            // ten repeated letters match the entry data rather than its one-letter name, and +500
            // lands mid-data, leaving the stored CRC wrong.
            b[new String(b, StandardCharsets.ISO_8859_1).indexOf(entries[0].substring(0, 1).repeat(10)) + 500] = 'x';
            Files.write(f.toPath(), b);
        }
        return f.length();
    }
}
