/*
 * Logs in on the Googleplay channel, pays two orders, then asks getPayOrderStatus about each of
 * them and about an order never placed, comparing the last ScriptPlayer callback. The unpaid order
 * expects status 2, the paid one status 1 with an MD5 sign, and the unknown order -1.
 */
package com.pritatix.jobs;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.pritatix.sdk.channel.googleplay.GoogleplaySdkUser;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.start.ScriptPlayer;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 18: getPayOrderStatus tells an unpaid order, a paid one (with the server's sign) and an unknown one apart. */
@RunWith(RobolectricTestRunner.class)
public class PayOrderStatusTest {

    @Test
    public void unpaidPaidAndUnknownOrders() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("set channelType=310002");
        player.run("set channels=googleplay");
        player.run("launch");
        GoogleplaySdkUser.setLoginType(false);
        player.run("call pritatix_login");
        player.run("result ok id=g1 name=Ann");

        player.run("call pritatix_pay {\"money\":\"600\",\"orderId\":\"G-1\",\"productId\":\"gem60\",\"roleId\":\"r1\",\"zoneId\":\"1\"}");
        player.run("sdk getPayOrderStatus G-1");
        assertEquals("[callback] getPayOrderStatus: {\"status\":\"2\"}", lastCallback(player));

        // Static switch read by BillingClient so the next purchase is paid.
        BillingClient.testPaid = true;
        player.run("call pritatix_pay {\"money\":\"600\",\"orderId\":\"G-2\",\"productId\":\"gem60\",\"roleId\":\"r1\",\"zoneId\":\"1\"}");
        String paid = AppActivity.scriptCalls.get(AppActivity.scriptCalls.size() - 1);
        // Cuts the JSON object out of the last script call, from its first '{' to its last '}', to
        // read the number the server gave the order.
        String pritatixNo = new JSONObject(paid.substring(paid.indexOf('{'), paid.lastIndexOf('}') + 1)).getString("pritatixNo");
        player.run("sdk getPayOrderStatus G-2");
        // The sign is the MD5 of pritatixNo, the order id, the money and BaseConstantUtil.G_1
        // joined with no separators.
        assertEquals("[callback] getPayOrderStatus: {\"status\":\"1\",\"sign\":\""
                + MD5Util.getMD5(pritatixNo + "G-2" + "600" + BaseConstantUtil.G_1) + "\"}", lastCallback(player));

        // an order the server does not know
        player.run("sdk getPayOrderStatus G-404");
        assertEquals("[callback] getPayOrderStatus: {\"status\":\"-1\"}", lastCallback(player));
    }

    /**
     * Returns the last callback only; it throws IndexOutOfBoundsException if there is none.
     */
    private static String lastCallback(ScriptPlayer player) {
        return player.callbacks.get(player.callbacks.size() - 1);
    }
}
