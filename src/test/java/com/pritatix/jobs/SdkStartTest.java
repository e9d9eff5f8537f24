package com.pritatix.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.widget.TextView;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.MyURLSpan;
import com.pritatix.standin.LocalSdkServer;
import com.pritatix.start.ScriptPlayer;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Job 17: PritatixSDK.start(name, ...) on a third-party channel opens what each name names. */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    @Test
    public void namesOpenTheirScreens() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("set channelType=120001");
        player.run("tap Agree");
        player.run("permission grant");

        // Tips: the game's title and text, two buttons; cancel answers 0
        player.run("sdk start Tips | {\"title\":\"Maintenance\",\"tips\":\"Restart at 04:00\",\"btnCount\":\"2\"}");
        player.find("Maintenance");
        player.find("Restart at 04:00");
        player.run("tap Cancel");
        assertEquals("[callback] start: 0", player.callbacks.get(player.callbacks.size() - 1));

        // Privacy: the shipped channel text; its License link opens the License
        player.run("sdk start Privacy");
        TextView html = (TextView) player.find("tv_html");
        assertTrue(html.getText().toString().startsWith("Privacy Policy"));
        MyURLSpan[] links = ((Spanned) html.getText()).getSpans(0, html.length(), MyURLSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(html);
        player.idle(3000);
        assertTrue(((TextView) player.find("tv_html")).getText().toString().startsWith("License"));
        player.run("back");
        player.run("back");
        player.run("sdk start Protocol");
        assertTrue(((TextView) player.find("tv_html")).getText().toString().startsWith("License"));
        player.run("back");

        // CancelAccount on a third-party channel: the tip dialog
        player.run("sdk start CancelAccount");
        player.find(ResUtil.getString(player.activity(), "lt_channel_cancel_account_tip"));
        player.run("tap OK");

        // ShowPermissionTip: the tip for each permission, the answers go back by name
        final Object[] answer = new Object[1];
        PritatixSDK.getInstance().start("ShowPermissionTip", new Callable<Object>() {
            @Override
            public void call(Object o) {
                answer[0] = o;
            }
        }, "android.permission.CAMERA");
        player.idle(1500);
        player.run("tap Allow");
        assertArrayEquals(new String[]{"android.permission.CAMERA"}, (Object[]) ((Map) answer[0]).get("AGREE"));

        // an unknown name answers "10"
        player.run("sdk start Nope | x");
        assertEquals("[callback] start: 10", player.callbacks.get(player.callbacks.size() - 1));

        // ReportAdEventLog: a non-empty JSON reaches the log server, an empty one does not
        player.run("sdk start ReportAdEventLog | {}");
        player.run("sdk start ReportAdEventLog | {\"adId\":\"banner1\"}");
        int reports = 0;
        for (LocalSdkServer.Request r : LocalSdkServer.requests()) {
            if (r.path.equals("/api/log_report!adEventLog.action")) {
                reports++;
                assertEquals("banner1", r.params.get("adId"));
                assertEquals("120001", r.params.get("channel"));
            }
        }
        assertEquals(1, reports);

        // MicroCommunity: the config's bbs address in the SDK web page, with the game's info
        player.run("sdk start MicroCommunity | {\"roleId\":\"r1\"}");
        SdkActivity page = (SdkActivity) player.currentActivity();
        WebView web = (WebView) page.findViewById(ResUtil.getId(page, "lt_webview"));
        assertEquals(LocalSdkServer.start(0).baseUrl() + "/bbs", shadowOf(web).getLastLoadedUrl());
        Object js = shadowOf(web).getJavascriptInterface(SdkActivity.JS_NAME);
        assertEquals("{\"roleId\":\"r1\"}", js.getClass().getMethod("getUserInfo").invoke(js));
    }
}
