package com.pritatix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.start.ScriptPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 14: pritatix_eventReport("<adjustToken>,<gaName>", json) goes to LtAdjust (Adjust) and
 * GoogleAnalytics (Firebase) with the parameters the plugs build; a key without a comma is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class EventReportTest {

    @Test
    public void afKeyReachesAdjustAndFirebase() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("launch");
        String androidId = PhoneUtil.getAndroidId(player.activity());
        int adjust = Adjust.recorded.size();
        int ga = FirebaseAnalytics.recorded.size();

        // a purchase: price in cents becomes revenue / value, every key is also a string parameter
        player.run("call pritatix_eventReport buy_tok,buy_ga | {\"type\":\"5\",\"price\":\"600\",\"currency\":\"USD\",\"item\":\"gem\"}");
        assertEquals("trackEvent buy_tok {gameCode=2001, chennal=310002, Androidid=" + androidId
                + ", type=5, price=600, currency=USD, item=gem} revenue=6.0 USD", Adjust.recorded.get(adjust));
        assertEquals("buy_ga {chennal=310002, currency=USD, gameCode=2001, item=gem, price=600, type=5, value=6.0}",
                FirebaseAnalytics.recorded.get(ga));

        // a value that is not JSON is attached whole under the event name
        player.run("call pritatix_eventReport lvl_tok,lvl_ga | level 5");
        assertEquals("trackEvent lvl_tok {gameCode=2001, chennal=310002, Androidid=" + androidId
                + ", lvl_tok=level 5}", Adjust.recorded.get(adjust + 1));
        assertEquals("lvl_ga {chennal=310002, gameCode=2001, lvl_ga=level 5}", FirebaseAnalytics.recorded.get(ga + 1));

        // a key without a comma reaches neither
        player.run("call pritatix_eventReport buy_tok | {\"type\":\"1\"}");
        assertEquals(adjust + 2, Adjust.recorded.size());
        assertEquals(ga + 2, FirebaseAnalytics.recorded.size());

        // nothing after the comma: the first half still goes out, for AF and for FF alike
        player.run("call pritatix_eventReport end_tok, | {\"type\":\"1\"}");
        assertTrue(Adjust.recorded.get(adjust + 2).startsWith("trackEvent end_tok "));
        player.run("sdk eventReport FF | ff_tok, | {\"type\":\"1\"}");
    }
}
