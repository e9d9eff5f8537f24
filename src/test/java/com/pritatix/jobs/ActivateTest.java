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
import org.robolectric.shadows.ShadowToast;

/**
 * Job 9: pritatix_activate shows the activation code dialog; an empty code gets its prompt and
 * sends nothing; a code goes to the server's activate path: one the server did not issue is refused
 * on screen, an issued one is accepted and the SDK logs in again -> sdk.onLoginCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivateTest {

    @Test
    public void codeActivatesAndLogsIn() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("launch");
        player.run("call pritatix_login");
        player.run("result ok id=g100 name=Alice");
        player.run("tap Agree");
        assertEquals(1, calls("sdk.onLoginCallback").size());

        player.run("call pritatix_activate");
        player.run("tap lt_common_submit");
        assertEquals("Please enter the activation code.", ShadowToast.getTextOfLatestToast().toString());
        assertTrue(requests("/terrace/game_service/activateGame.do").isEmpty());

        player.run("idle 1500"); // the submit button drops a second tap within a second
        player.run("type lt_activate_edit NOT-ISSUED");
        player.run("tap lt_common_submit");
        assertEquals("activation code invalid", ShadowToast.getTextOfLatestToast().toString());
        assertEquals(1, calls("sdk.onLoginCallback").size());

        player.run("idle 1500");
        player.run("type lt_activate_edit ACT-77");
        player.run("tap lt_common_submit");
        assertEquals("ACT-77", requests("/terrace/game_service/activateGame.do").get(1).params.get("key"));
        JSONObject login = calls("sdk.onLoginCallback").get(1);
        assertEquals("1", login.getString("status"));
        assertEquals("10000001", login.getString("userId"));
    }
}
