package com.pritatix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritatix.sdk.channel.googleplay.GoogleplaySdkUser;
import com.pritatix.standin.LocalSdkServer;
import com.pritatix.start.ScriptPlayer;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 18: a channel's own sign-in that the server answers with a real-name demand opens
 * RealNameAuthorityDialog; the bound ID card reaches bind_idcard and the login is run again.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameBindTest {

    @Test
    public void channelLoginAsksForTheIdCardFirst() throws Exception {
        System.setProperty("pritatix.server.guideRealName", "2");
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("set channelType=310002");
        player.run("set channels=googleplay");
        player.run("launch");
        GoogleplaySdkUser.setLoginType(false);

        // a forced demand: the dialog checks its fields; cancelled, the login fails
        player.run("call pritatix_login");
        player.run("result ok id=g1 name=Ann");
        player.run("tap real_name_authority_submit_button");
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        player.run("tap real_name_authority_cancel_button");
        assertTrue(lastScriptCall().startsWith("sdk.onLoginCallback({\"status\":\"2\""));

        // answered: the ID card is bound at the server and the sign-in runs again, now without the demand
        Thread.sleep(1000);
        player.run("call pritatix_login");
        player.run("result ok id=g1 name=Ann");
        player.run("type real_name_input_view Li Lei");
        player.run("type id_card_number_input_view 11010519491231002X");
        player.run("tap real_name_authority_submit_button");
        LocalSdkServer.Request bind = LocalSdkServer.requests().get(LocalSdkServer.requests().size() - 1);
        assertEquals("/sdk/channel/bind_idcard", bind.path);
        assertEquals("11010519491231002X", bind.params.get("idCard"));
        player.run("result ok id=g1 name=Ann");
        assertTrue(lastScriptCall().startsWith("sdk.onLoginCallback({\"status\":\"1\""));

        // a guided demand may be skipped: the login goes on
        System.setProperty("pritatix.server.guideRealName", "1");
        Thread.sleep(1000);
        player.run("call pritatix_login");
        player.run("result ok id=g2 name=Bob");
        player.run("tap real_name_authority_cancel_button");
        assertTrue(lastScriptCall().startsWith("sdk.onLoginCallback({\"status\":\"1\""));
        assertTrue(lastScriptCall().contains("\"userId\":\"10000002\""));
        System.clearProperty("pritatix.server.guideRealName");
    }

    private static String lastScriptCall() {
        return AppActivity.scriptCalls.get(AppActivity.scriptCalls.size() - 1);
    }
}
