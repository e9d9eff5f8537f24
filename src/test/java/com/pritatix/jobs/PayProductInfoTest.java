/*
 * Asks pritatix_getChannelExtInfo for two product ids and reads the first sdk.onGetChannelExtInfo
 * script call, expecting both products back in the order asked.
 */
package com.pritatix.jobs;

import static com.pritatix.jobs.LoginGoogleTest.calls;
import static org.junit.Assert.assertEquals;

import com.pritatix.start.ScriptPlayer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 11: pritatix_getChannelExtInfo with two product ids gets both products' billing details. */
@RunWith(RobolectricTestRunner.class)
public class PayProductInfoTest {

    @Test
    public void twoProductsDetails() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("call pritatix_getChannelExtInfo {\"productInfo\":[\"gem60\",\"gold_120\"]}");

        // calls gives each script call to the named function as parsed JSON, and the first one
        // holds the answer.
        JSONArray products = calls("sdk.onGetChannelExtInfo").get(0).getJSONArray("productInfo");
        assertEquals(2, products.length());
        assertEquals("gem60", products.getJSONObject(0).getString("productId"));
        assertEquals("gold_120", products.getJSONObject(1).getString("productId"));
    }
}
