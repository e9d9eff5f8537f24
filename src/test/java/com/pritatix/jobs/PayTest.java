package com.pritatix.jobs;

import static com.pritatix.jobs.LoginGoogleTest.calls;
import static com.pritatix.jobs.LoginGoogleTest.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kochava.base.Tracker;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.channel.ChannelService;
import com.pritatix.standin.LocalSdkServer;
import com.pritatix.start.ScriptPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Job 10: after the Google login, pritatix_pay orders at the server and buys through billing.
 * A pay JSON without its productId fails before any order; unpaid billing ends in the failure JSON;
 * paid billing is notified to the server with the order's pritatixNo, ends in the success JSON and
 * reaches the monitor plugs (Firebase, Kochava).
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Test
    public void missingFieldsUnpaidAndPaid() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("call pritatix_login");
        player.run("result ok id=g100 name=Alice");
        player.run("tap Agree");
        String userId = calls("sdk.onLoginCallback").get(0).getString("userId");

        player.run("call pritatix_pay {\"money\":\"600\",\"orderId\":\"G-0\",\"userId\":\"" + userId + "\"}");
        JSONObject missing = calls("sdk.onPayCallback").get(0);
        assertEquals("2", missing.getString("status"));
        assertEquals("Payment failed.", missing.getString("resultMsg"));
        assertEquals(0, requests("/terrace/notify_back!payRecord.action").size());

        player.run("call pritatix_pay " + order("G-1", userId));
        LocalSdkServer.Request order = requests("/terrace/notify_back!payRecord.action").get(0);
        assertEquals(userId, order.params.get("sid"));
        assertEquals("gem60", order.params.get("productId"));
        assertEquals("G-1", order.params.get("gameOrderNo"));
        JSONObject unpaid = calls("sdk.onPayCallback").get(1);
        assertEquals("2", unpaid.getString("status"));
        assertEquals("Payment failed.:" + BillingClient.BillingResponseCode.USER_CANCELED, unpaid.getString("resultMsg"));
        assertEquals(0, requests("/pay/googleplayNotifyBack.do").size());

        BillingClient.testPaid = true;
        player.run("call pritatix_pay " + order("G-2", userId));
        List<LocalSdkServer.Request> notify = requests("/pay/googleplayNotifyBack.do");
        assertEquals(1, notify.size());
        String pritatixNo = notify.get(0).params.get("developerPayload");
        assertTrue(pritatixNo.startsWith("PX")); // the number the server gave the order
        JSONObject paid = calls("sdk.onPayCallback").get(2);
        assertEquals("1", paid.getString("status"));
        assertEquals(pritatixNo, paid.getString("pritatixNo"));
        assertEquals("600", paid.getString("money"));
        assertEquals("HKD", paid.getString("currency"));
        assertEquals("G-2", paid.getString("gameOrder"));
        assertEquals("gem60", paid.getString("productId"));
        // the monitor plugs got the purchase
        assertEquals("ecommerce_purchase {currency=HKD, pritatixNo=" + pritatixNo + ", value=600.0}",
                FirebaseAnalytics.recorded.get(FirebaseAnalytics.recorded.size() - 1));
        String purchase = Tracker.recorded.get(Tracker.recorded.size() - 1);
        assertTrue(purchase, purchase.startsWith("sendEvent type=6 name=purchase {currency=HKD, date="));
        assertTrue(purchase, purchase.endsWith("order_id=" + pritatixNo + ", quantity=1.0, price=6.0}"));
    }

    /** Billing that cannot connect fails each pay with its code, and the next pay is not held as pending. */
    @Test
    public void billingUnavailable() throws Exception {
        BillingClient.testSetupCode = BillingClient.BillingResponseCode.BILLING_UNAVAILABLE;
        try {
            ScriptPlayer player = new ScriptPlayer(null);
            player.run("launch");
            // billing set up afresh (as for a new activity), in case an earlier case left it connected
            ChannelService service = (ChannelService) PritatixSDK.getInstance("channel");
            service.resetChannelContext(service.getChannel("Googleplay"));
            int before = calls("sdk.onPayCallback").size();
            player.run("call pritatix_pay " + order("G-3", "10000001"));
            player.run("call pritatix_pay " + order("G-4", "10000001"));
            List<JSONObject> pays = calls("sdk.onPayCallback");
            assertEquals(before + 2, pays.size());
            assertEquals("Payment failed.:3", pays.get(before + 1).getString("resultMsg"));
        } finally {
            BillingClient.testSetupCode = BillingClient.BillingResponseCode.OK;
        }
    }

    private static String order(String orderId, String userId) {
        return "{\"money\":\"600\",\"orderId\":\"" + orderId + "\",\"productId\":\"gem60\",\"userId\":\"" + userId
                + "\",\"roleId\":\"r1\",\"zoneId\":\"1\"}";
    }
}
