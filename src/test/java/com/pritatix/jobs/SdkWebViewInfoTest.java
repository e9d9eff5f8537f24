/*
 * Drives PritatixSDK through a ScriptPlayer, with a LocalSdkServer on a free port, and checks
 * three features in order. showWebView opens SdkActivity on the page with a script interface that
 * returns the role fields. getDeviceInfo returns JSON whose values are plain or AES-encrypted
 * depending on its argument. eventReport is routed by plug name to the server's event log path.
 * The player's callbacks list and the server's recorded requests are what the last part reads.
 */
package com.pritatix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.webkit.WebView;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.standin.LocalSdkServer;
import com.pritatix.start.ScriptPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 18: showWebView, getDeviceInfo and eventReport by plug name. */
@RunWith(RobolectricTestRunner.class)
public class SdkWebViewInfoTest {

    @Test
    public void pageDeviceInfoAndEvents() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        // Port 0 lets the server take any free port; the base URL it returns is used both to build
        // the page URL and to check what the WebView loaded.
        String base = LocalSdkServer.start(0).baseUrl();
        // run handles set before its launch check, so this value is in PropertiesUtil before the
        // first sdk line starts the activity.
        player.run("set channelType=310002");

        // showWebView: the game's page in SdkActivity, the role info handed to the page's script object
        player.run("sdk showWebView {\"url\":\"" + base + "/event.html\",\"roleId\":\"r1\",\"roleName\":\"Hero\"}");
        // currentActivity builds the activity that showWebView started, so this cast holds only if
        // that intent named SdkActivity.
        SdkActivity page = (SdkActivity) player.currentActivity();
        WebView web = (WebView) page.findViewById(ResUtil.getId(page, "lt_webview"));
        assertEquals(base + "/event.html", shadowOf(web).getLastLoadedUrl());
        Object js = shadowOf(web).getJavascriptInterface(SdkActivity.JS_NAME);
        // The interface object's class is not visible here, so getUserInfo is called by
        // reflection; it returns a JSON string.
        JSONObject role = new JSONObject((String) js.getClass().getMethod("getUserInfo").invoke(js));
        assertEquals("r1", role.getString("roleId"));
        assertEquals("Hero", role.getString("roleName"));
        // With no dialog shown, back goes to the current activity, the page; once it finishes,
        // currentActivity falls back to the main activity.
        player.run("back");
        assertTrue(page.isFinishing());
        // An empty URL opens no page; the SDK answers with a toast whose text is the
        // lt_param_is_empty resource.
        PritatixSDK.getInstance().showWebView("");
        assertEquals(ResUtil.getString(player.activity(), "lt_param_is_empty"), ShadowToast.getTextOfLatestToast());

        // getDeviceInfo: plain, "1" encrypts every value but is_xposed, "5" only oaid and androidId
        JSONObject plain = new JSONObject(PritatixSDK.getInstance().getDeviceInfo());
        assertEquals(Build.VERSION.RELEASE, plain.getString("osVer"));
        assertEquals("0", plain.getString("is_xposed"));
        // Decrypting osVer and terminInfo must give back the plain values, while is_xposed stays
        // readable as "0".
        JSONObject coded = new JSONObject(PritatixSDK.getInstance().getDeviceInfo("1"));
        assertEquals(Build.VERSION.RELEASE, AesUtil.decrypt(coded.getString("osVer")));
        assertEquals(plain.getString("terminInfo"), AesUtil.decrypt(coded.getString("terminInfo")));
        assertEquals("0", coded.getString("is_xposed"));
        // Besides leaving osVer out, this mode sets encode to "1" in the output.
        JSONObject five = new JSONObject(PritatixSDK.getInstance().getDeviceInfo("5"));
        assertEquals("1", five.getString("encode"));
        assertFalse(five.has("osVer"));

        // eventReport by plug name: the log monitor plain and encrypted; an unknown plug answers "10"
        player.run("sdk eventReport LogMonitor | level | 5");
        player.run("sdk eventReport EncodeLogMonitor | pay | 600");
        player.run("sdk eventReport NoSuchPlug | k | v");
        // Only the last callback is checked, the one the unknown plug produced.
        assertEquals("[callback] eventReport: 10", player.callbacks.get(player.callbacks.size() - 1));
        // Both log requests use the same path and are told apart by eventKey; a later match with
        // the same key replaces an earlier one, and one not found leaves null, so the assertions
        // below throw NullPointerException.
        LocalSdkServer.Request plainLog = null, codedLog = null;
        for (LocalSdkServer.Request r : LocalSdkServer.requests()) {
            if (r.path.equals("/api/log_report!eventLog.action")) {
                if ("level".equals(r.params.get("eventKey"))) plainLog = r;
                if ("pay".equals(r.params.get("eventKey"))) codedLog = r;
            }
        }
        assertEquals("5", plainLog.params.get("eventValue"));
        assertEquals("0", plainLog.params.get("encode"));
        // The encrypted monitor sends eventValue encrypted with encode "1"; the plain one sends it
        // as is with encode "0".
        assertEquals("600", AesUtil.decrypt(codedLog.params.get("eventValue")));
        assertEquals("1", codedLog.params.get("encode"));
    }
}
