/*
 * Plays share, invite and request calls through PritatixAppActivity's static bridge methods,
 * answers each with a scripted activity result, and checks the status JSON each flow logs under
 * the PritatixAppActivity tag. The first five logged results come from the first two plugs. The
 * lineins part runs once with the target app missing, then installs a package of that name in the
 * shadow package manager and checks the started intents and the last four logged results. results
 * reads the log and sent takes the next intent from the application's started-activity queue.
 */
package com.pritatix.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.pritatix.start.ScriptPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Job 16: pritatix_share / pritatix_invite / pritatix_request through the social plugs the manner
 * names (facebook, googleplay, lineins), each ending in its result JSON; an unknown share type gets
 * the code's message.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialShareTest {

    @Test
    public void shareInviteRequestEndInResults() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("launch");

        player.run("call pritatix_share facebook | {\"type\":\"link\",\"linkUrl\":\"https://example.com/x\"}");
        // result ok answers the activity result the share started, which logs status 1; result
        // cancel logs status 2 with a message.
        player.run("result ok");
        player.run("call pritatix_share facebook | {\"type\":\"photo\",\"photoUri\":\"https://example.com/a.png\"}");
        player.run("result cancel");
        // An unsupported type only shows a toast and logs no result, so the six calls in this part
        // log five results.
        player.run("call pritatix_share facebook | {\"type\":\"story\"}");
        assertEquals("Facebook does not support this way of sharing.", ShadowToast.getTextOfLatestToast());
        player.run("call pritatix_share googleplay | {\"description\":\"hello\",\"linkUrl\":\"https://example.com/x\"}");
        player.run("result ok");
        player.run("call pritatix_invite facebook | {\"appLinkUrl\":\"https://example.com/app\"}");
        player.run("result ok");
        player.run("call pritatix_request facebook | come play");
        player.run("result cancel");
        assertEquals(List.of("call: {\"status\":\"1\"}", "call: {\"status\":\"2\",\"message\":\"Cancel Share\"}",
                "call: {\"status\":\"1\"}", "invite: {\"status\":\"1\"}",
                "request: {\"status\":\"2\",\"message\":\"Cancel Request\"}"), results());

        // LINE: not installed -> 2; installed: text and link start the send, a photo goes as a content uri
        player.run("call pritatix_share lineins | {\"type\":\"text\",\"description\":\"hi\"}");
        // The Next tap and the grant answer what the app shows and asks after this first share,
        // which logs status 2 as the first of the last four results.
        player.run("tap Next");
        player.run("permission grant");
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        // With a package of this name installed, the following shares find the app and start an
        // intent instead of failing.
        shadowOf(player.activity().getPackageManager()).installPackage(line);
        player.run("call pritatix_share lineins | {\"type\":\"link\",\"linkUrl\":\"https://example.com/x\"}");
        // sent takes the next started intent, so each check reads the intent the share just before
        // it started.
        assertEquals("https://example.com/x", sent().getStringExtra(Intent.EXTRA_TEXT));
        File photo = new File(player.activity().getFilesDir(), "shot.png");
        // An empty file is enough for the photo share; its content URI is the provider authority,
        // then root, then the file's absolute path.
        new FileOutputStream(photo).close();
        player.run("call pritatix_share lineins | {\"type\":\"photo\",\"photoUri\":\"" + photo.getPath() + "\"}");
        assertEquals("content://com.pritatix.demo.lineins.fileprovider/root" + photo.getPath(),
                ((Uri) sent().getParcelableExtra(Intent.EXTRA_STREAM)).toString());
        // A path with no file behind it ends in status 5.
        player.run("call pritatix_share lineins | {\"type\":\"photo\",\"photoUri\":\"/none.png\"}");
        List<String> r = results();
        // subList(5, size) skips the five results already checked above.
        assertEquals(List.of("call: {\"message\":\"未安装Line或者ins\",\"status\":\"2\"}",
                "call: {\"message\":\"分享成功\",\"status\":\"1\"}", "call: {\"message\":\"分享成功\",\"status\":\"1\"}",
                "call: {\"message\":\"图片解析失败\",\"status\":\"5\"}"), r.subList(5, r.size()));
    }

    /**
     * The messages logged under the PritatixAppActivity tag, in the order they were logged.
     */
    private static List<String> results() {
        return ShadowLog.getLogsForTag("PritatixAppActivity").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so two calls never see the same
     * intent.
     */
    private static Intent sent() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
