/* Stand-in for Google Play Games' LeaderboardsClient (com.google.android.gms.games): submitted scores are kept
   in this process (SCORES: "<account id>/<leaderboard id>" -> best score). getAllLeaderboardsIntent gives an
   Intent with action "com.pritatix.stub.GAMES.LEADERBOARDS" and String extra "account"; its result means nothing. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    public static final Map<String, Long> SCORES = new HashMap<>();

    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.pritatix.stub.GAMES.LEADERBOARDS").putExtra("account", account.getId()));
    }

    public void submitScore(String leaderboardId, long score) {
        String key = account.getId() + "/" + leaderboardId;
        Long best = SCORES.get(key);
        if (best == null || score > best) SCORES.put(key, score);
    }
}
