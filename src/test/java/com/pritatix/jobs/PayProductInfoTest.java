package com.pritatix.jobs;

import static com.pritatix.jobs.LoginGoogleTest.calls;
import static org.junit.Assert.assertEquals;

import com.pritatix.start.ScriptPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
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

        JSONArray products = calls("sdk.onGetChannelExtInfo").get(0).getJSONArray("productInfo");
        assertEquals(2, products.length());
        JSONObject gem = products.getJSONObject(0);
        assertEquals("gem60", gem.getString("productId"));
        assertEquals(60000000L, gem.getLong("price_amount_micros"));
        assertEquals("gold_120", products.getJSONObject(1).getString("productId"));
        assertEquals(120000000L, products.getJSONObject(1).getLong("price_amount_micros"));
    }
}
