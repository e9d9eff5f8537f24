package com.pritatix.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Insets;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.pritatix.start.ScriptPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class ScratchI8Test {
    @Test
    public void cutout() throws Exception {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setDisplayCutout(
                new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(100, 0, 220, 80), null, null));
        ScriptPlayer player = new ScriptPlayer(null);
        player.run("set channelType=310002");
        player.run("set sdkConfigUrl=http://127.0.0.1:18808/config");
        player.run("launch");
        WindowInsets wi = player.activity().getWindow().getDecorView().getRootWindowInsets();
        System.out.println("CUTOUT " + wi + " / " + (wi == null ? null : wi.getDisplayCutout()));
        System.out.println("DISPLAY " + player.activity().getDisplay().getCutout());
    }
}
