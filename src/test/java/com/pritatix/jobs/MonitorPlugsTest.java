package com.pritatix.jobs;

import static com.pritatix.jobs.LoginGoogleTest.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kochava.base.Tracker;
import com.pritatix.start.ScriptPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 14: a login and a paid order reach the monitor plugs (Firebase, Kochava). */
@RunWith(RobolectricTestRunner.class)
public class MonitorPlugsTest {

    @Test
    public void loginAndPayReachMonitorPlugs() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("launch");
        player.run("call pritatix_login");
        player.run("result ok id=g100 name=Alice token=gtok1");
        player.run("tap Agree");
        String userId = calls("sdk.onLoginCallback").get(0).getString("userId");
        assertTrue(FirebaseAnalytics.recorded.contains("login {userId=" + userId + "}"));
        assertTrue(Tracker.recorded.contains("sendEvent type=0 name=Login {Login=userId:" + userId + "}"));

        BillingClient.testPaid = true;
        player.run("call pritatix_pay {\"money\":\"600\",\"orderId\":\"G-1\",\"productId\":\"gem60\",\"roleId\":\"r1\",\"zoneId\":\"1\"}");
        String no = calls("sdk.onPayCallback").get(0).getString("pritatixNo");
        assertEquals("ecommerce_purchase {currency=RMB, pritatixNo=" + no + ", value=600}",
                FirebaseAnalytics.recorded.get(FirebaseAnalytics.recorded.size() - 1));
        String purchase = Tracker.recorded.get(Tracker.recorded.size() - 1);
        assertTrue(purchase, purchase.startsWith("sendEvent type=6 name=purchase {currency=HKD, date="));
        assertTrue(purchase, purchase.endsWith("order_id=" + no + ", quantity=1.0, price=6.0}"));
    }
}
