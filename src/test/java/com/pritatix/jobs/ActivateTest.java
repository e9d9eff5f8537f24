package com.pritatix.jobs;

import static com.pritatix.jobs.LoginGoogleTest.calls;
import static com.pritatix.jobs.LoginGoogleTest.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritatix.start.ScriptPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Job 9: pritatix_activate shows the activation code dialog; an empty code gets its prompt and
 * sends nothing; a code goes to the server's activate path and, once accepted, the SDK logs in
 * again -> sdk.onLoginCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivateTest {

    @Test
    public void codeActivatesAndLogsIn() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("launch");
        player.run("call pritatix_login");
        player.run("result ok id=g100 name=Alice token=gtok1");
        player.run("tap Agree");
        assertEquals(1, calls("sdk.onLoginCallback").size());

        player.run("call pritatix_activate");
        player.run("tap lt_common_submit");
        assertEquals("Please enter the activation code.", ShadowToast.getTextOfLatestToast().toString());
        assertTrue(requests("/terrace/game_service/activateGame.do").isEmpty());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); // the submit button drops a second tap within a second
        player.run("type lt_activate_edit CODE-123");
        player.run("tap lt_common_submit");
        assertEquals("CODE-123", requests("/terrace/game_service/activateGame.do").get(0).params.get("key"));
        JSONObject login = calls("sdk.onLoginCallback").get(1);
        assertEquals("1", login.getString("status"));
        assertEquals("10000001", login.getString("userId"));
    }
}
