/*
 * Drives the SDK through ScriptPlayer's text commands. A Games call made while signed out starts a
 * sign-in activity: a cancel leaves nothing more started, and an ok answer carries the pending
 * call on to its screen. Later calls reuse the signed-in account. Unlocks, steps and scores are
 * read back from static collections on AchievementsClient and LeaderboardsClient, keyed
 * "account/id".
 */
package com.pritatix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.pritatix.start.ScriptPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Job 18 (achievements): IChannelService's achievements and leaderboards calls reach
 * GoogleplaySocial, which signs in to Games first (a cancelled sign-in opens nothing) and then
 * opens the screen or records the unlock / score for the signed-in account.
 */
@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {

    @Test
    public void achievementsAndLeaderboardsOpenAfterSignIn() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("launch");

        player.run("sdk showAchievements googleplay");
        // Only the sign-in is started, so no achievements screen has opened yet.
        assertEquals("com.pritatix.stub.SIGN_IN.google", next(player).intent.getAction());
        player.run("result cancel");
        // After the cancel nothing is queued, so the cancelled sign-in did not go on to open the
        // achievements screen.
        assertNull(next(player));

        player.run("sdk showLeaderboards googleplay");
        // The id g1 from this answer is the account the leaderboards intent carries next.
        player.run("result ok id=g1 name=Gamer");
        // getNextStartedActivityForResult removes the intent it returns, so the next call sees
        // only later starts.
        ShadowActivity.IntentForResult board = shadowOf(player.activity()).getNextStartedActivityForResult();
        assertEquals("com.pritatix.stub.GAMES.LEADERBOARDS", board.intent.getAction());
        assertEquals("g1", board.intent.getStringExtra("account"));

        // signed in now: straight to the screen
        player.run("sdk showAchievements googleplay");
        ShadowActivity.IntentForResult ach = shadowOf(player.activity()).getNextStartedActivityForResult();
        assertEquals("com.pritatix.stub.GAMES.ACHIEVEMENTS", ach.intent.getAction());

        // A step count of 0 records a plain unlock, g1/first_win in UNLOCKED. The count 3 below is
        // stored under g1/wins_10 in STEPS.
        player.run("sdk unlockAchievement googleplay | first_win | 0");
        player.run("sdk unlockAchievement googleplay | wins_10 | 3");
        player.run("sdk submitScore googleplay | best | 42");
        // Exact set equality also shows that wins_10 did not land in UNLOCKED.
        assertEquals(java.util.Set.of("g1/first_win"), AchievementsClient.UNLOCKED);
        assertEquals(Integer.valueOf(3), AchievementsClient.STEPS.get("g1/wins_10"));
        assertEquals(Long.valueOf(42), LeaderboardsClient.SCORES.get("g1/best"));
    }

    /**
     * Peeks, so the intent stays queued, unlike the removing calls at the leaderboards and
     * achievements checks.
     */
    private static ShadowActivity.IntentForResult next(ScriptPlayer player) {
        return shadowOf(player.activity()).peekNextStartedActivityForResult();
    }
}
