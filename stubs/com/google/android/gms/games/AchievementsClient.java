/* Stand-in for Google Play Games' AchievementsClient (com.google.android.gms.games): unlock / increment are
   kept in this process, keyed "<account id>/<achievement id>" (STEPS: key -> steps reached; UNLOCKED: keys
   unlocked). getAchievementsIntent gives an Intent with action
   "com.pritatix.stub.GAMES.ACHIEVEMENTS" and String extra "account" (the account id); its result means nothing. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AchievementsClient {
    public static final Map<String, Integer> STEPS = new HashMap<>();
    public static final Set<String> UNLOCKED = new HashSet<>();

    private final GoogleSignInAccount account;

    AchievementsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.pritatix.stub.GAMES.ACHIEVEMENTS").putExtra("account", account.getId()));
    }

    public void increment(String id, int numSteps) {
        String key = account.getId() + "/" + id;
        Integer steps = STEPS.get(key);
        STEPS.put(key, (steps == null ? 0 : steps) + numSteps);
    }

    public void unlock(String id) {
        UNLOCKED.add(account.getId() + "/" + id);
    }
}
