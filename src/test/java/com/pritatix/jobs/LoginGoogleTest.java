package com.pritatix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kochava.base.Tracker;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.channel.ChannelService;
import com.pritatix.sdk.channel.googleplay.GoogleplaySdkUser;
import com.pritatix.start.ScriptPlayer;
import com.pritatix.standin.ChannelToken;
import com.pritatix.standin.LocalSdkServer;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.TimeZone;

/**
 * Job 4: on a first run of an official 31 channel, pritatix_login goes through the lite module:
 * the area probe (at the local server) and, with no saved user, the Google sign-in; the account
 * it answers is verified at the server and, after the privacy consent, sdk.onLoginCallback gets
 * the login JSON, the welcome bar greets the Google name and the monitor plugs (Firebase, Kochava)
 * get the login.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginGoogleTest {

    @Test
    public void firstRunSignsInWithGoogle() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")); // area undecided: probed
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("launch");
        player.run("call pritatix_login");
        assertEquals(1, requests("/").size());
        assertEquals(GoogleSignInAccount.ACTION_SIGN_IN,
                shadowOf(player.activity()).peekNextStartedActivityForResult().intent.getAction());

        player.run("result ok id=g100 name=Alice");
        LocalSdkServer.Request verify = requests("/login/phoneLoginVerify/googleplayVerifySession.do").get(0);
        assertEquals("g100", ChannelToken.userId(verify.params.get("token")));
        assertEquals("1", verify.params.get("area"));
        assertTrue(calls("sdk.onLoginCallback").isEmpty()); // waits for the consent

        player.run("tap Agree");
        JSONObject login = calls("sdk.onLoginCallback").get(0);
        assertEquals("1", login.getString("status"));
        assertEquals("10000001", login.getString("userId"));
        assertEquals("1", login.getString("bind"));
        assertEquals("2001", login.getString("game"));
        player.find("Welcome, Alice");
        // the monitor plugs got the login
        assertTrue(FirebaseAnalytics.recorded.contains("login {userId=10000001}"));
        assertTrue(Tracker.recorded.contains("sendEvent type=0 name=Login {Login=userId:10000001}"));
    }

    /** A login the game asks for before the channels are set up runs once they are, however soon after. */
    @Test
    public void loginBeforeInitRunsAfterIt() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("launch");
        GoogleplaySdkUser.setLoginType(false); // the channel's own sign-in
        try {
            ChannelService service = new ChannelService(new String[]{"googleplay"}, new Observable(), null);
            service.initSDK(player.activity(), null, null);
            service.login(null);
            service.update(null, null); // the config arrives at once
            assertEquals(GoogleSignInAccount.ACTION_SIGN_IN,
                    shadowOf(player.activity()).peekNextStartedActivityForResult().intent.getAction());
        } finally {
            GoogleplaySdkUser.setLoginType(true);
        }
    }

    static List<LocalSdkServer.Request> requests(String path) {
        List<LocalSdkServer.Request> found = new ArrayList<>();
        synchronized (LocalSdkServer.requests()) {
            for (LocalSdkServer.Request r : LocalSdkServer.requests()) {
                if (r.path.equals(path)) found.add(r);
            }
        }
        return found;
    }

    /** The JSON arguments the game script received through fn, oldest first. */
    static List<JSONObject> calls(String fn) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        synchronized (AppActivity.scriptCalls) {
            for (String c : AppActivity.scriptCalls) {
                if (c.startsWith(fn + "(")) found.add(new JSONObject(c.substring(fn.length() + 1, c.length() - 1)));
            }
        }
        return found;
    }

    /** An email account made at the server as the register page makes it. */
    static void register(String username, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SdkConfigManager.getInstanse().getLoginUrl()
                + "/login/emailRegister.do").openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(("username=" + username + "&userpwd=" + password).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }
}
