/*
 * Covers the decline path of the consent dialog on channel 120001. The first Disagree opens a
 * confirmation that Read again closes; the second leads to Decline, which must end in
 * System.exit(0).
 */
package com.pritatix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pritatix.start.ScriptPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 1: Disagree asks for confirmation; "Read again" returns to the consent, "Decline" finishes
 * the activity and exits the process. No config is fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentDeclineTest {

    @Test
    public void declineConfirmsThenExits() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("set channelType=120001");
        player.run("launch");
        player.run("tap Disagree");
        player.find("If you do not accept the Privacy Policy, you cannot play the game. Do you really want to decline?");
        player.run("tap Read again");
        player.find("Agree");

        player.run("tap Disagree");
        // Kept so the finally block restores it; otherwise later tests in the same JVM would keep
        // the exit-blocking manager.
        SecurityManager before = System.getSecurityManager();
        // checkExit turns System.exit into a SecurityException carrying the status, so the test
        // keeps running and can read the exit code.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // Left empty so that only exit is blocked and every other permission check passes.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            player.run("tap Decline");
            // Reached only if tapping Decline returned without trying to exit.
            fail("the process should exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(player.activity().isFinishing());
        // Zero config fetches means the decline came before init began.
        assertEquals(0, InitTest.configRequests("/config/2001/1"));
    }
}
