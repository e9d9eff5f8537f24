package com.pritatix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.messaging.FirebaseMessaging;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.start.ScriptPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 19: a listener set with PritatixSDK.setGlobalNotificationListener while the start waits for
 * the consent receives the Firebase token notice once the plugs start.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {

    @Test
    public void listenerReceivesFirebaseToken() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("set channelType=120001");
        player.run("launch");
        final List<Object> notices = new ArrayList<>();
        PritatixSDK.setGlobalNotificationListener(new Callable<Object>() {
            @Override
            public void call(Object data) {
                notices.add(data);
            }
        });
        // Nothing is delivered before the consent, even though the listener is already set.
        assertTrue(notices.isEmpty());
        player.run("tap Agree");
        player.run("permission grant");
        // Idling lets work posted by the start run before the notices are counted.
        player.run("idle");

        assertEquals(1, notices.size());
        // The notice arrives as a String of JSON, so a notice of any other type would fail at this
        // cast.
        JSONObject notice = new JSONObject((String) notices.get(0));
        assertEquals("OverseasFirebaseTokenCallback", notice.getString("cType"));
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), notice.getString("firebaseToken"));
    }
}
