/*
 * Opens realNameAuth on channel 310002 and fills the ID dialog through ScriptPlayer's tap and type
 * commands, reading each rejection from the latest toast. A valid form ends in one callback with
 * status 0, and closing a reopened dialog gives the cancel callback.
 */
package com.pritatix.jobs;

import static org.junit.Assert.assertEquals;

import com.pritatix.start.ScriptPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 18: realNameAuth -> QueryIdCardDialog checks the fields; its hidden address gives the failure answer. */
@RunWith(RobolectricTestRunner.class)
public class RealNameAuthTest {

    @Test
    public void checksFieldsThenAnswersTheQueryFailure() throws Exception {
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("set channelType=310002");
        player.run("sdk realNameAuth");
        player.run("tap btn_submit");
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        player.run("type real_name_content Li Lei");
        // Differs from the accepted number only in its last character; the dialog refuses this one
        // and accepts the X form.
        player.run("type id_card_content 110105194912310021");
        player.run("tap btn_submit");
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        player.run("type id_card_content 11010519491231002X");
        player.run("tap btn_submit");
        player.run("idle");
        assertEquals(1, player.callbacks.size());
        // Strips the callback prefix so the JSON answer can be parsed.
        assertEquals("0", new org.json.JSONObject(player.callbacks.get(0).replace("[callback] realNameAuth: ", ""))
                .getString("status"));

        // reopened and closed: a cancel
        player.run("sdk realNameAuth");
        player.run("tap lt_iv_dialog_close");
        assertEquals("[callback] realNameAuth: {\"message\":\"取消操作\",\"status\":\"0\"}", player.callbacks.get(1));
    }
}
