package com.pritatix.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Insets;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;

import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.start.ScriptPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

/** Job 21: a SystemBaseDialog pads its content clear of the display's cutout and keeps the size for later dialogs. */
@RunWith(RobolectricTestRunner.class)
public class NotchTest {

    @Test
    public void dialogContentClearsTheCutout() throws Exception {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setDisplayCutout(
                new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(100, 0, 220, 80), null, null));
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("set channelType=310002");
        player.run("sdk start Privacy");
        assertEquals(90, dialogContent(player).getPaddingTop());
        assertEquals(80, SharedPreferencesUtil.get(player.activity(), "notch_screen_rect", 0));
        player.run("back");

        // the next dialog takes the kept size without asking again
        player.run("sdk start License");
        assertEquals(90, dialogContent(player).getPaddingTop());
    }

    /** The dialog's inflated layout, inside its SupportGrayFrameLayout. */
    private static View dialogContent(ScriptPlayer player) {
        ViewGroup content = player.topDialog().findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }
}
