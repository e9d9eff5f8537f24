/* Stand-in for the notch library's NotchScreenManager (com.pritatix.notchlib): lets a window draw into the
   cutout (short edges) and reads the window's real display cutout (WindowInsets.getDisplayCutout, else the
   cutout of the window's display) once its view is laid out. Before API 28 there is no cutout API: no notch. */
package com.pritatix.notchlib;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

public class NotchScreenManager {
    private static final NotchScreenManager INSTANCE = new NotchScreenManager();

    public static NotchScreenManager getInstance() {
        return INSTANCE;
    }

    public void setDisplayInNotch(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    public void getNotchInfo(Activity activity, final Window window, final INotchScreen.NotchScreenCallback callback) {
        final View decor = window.getDecorView();
        decor.post(new Runnable() {
            @Override
            public void run() {
                INotchScreen.NotchScreenInfo info = new INotchScreen.NotchScreenInfo();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowInsets insets = decor.getRootWindowInsets();
                    DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                    if (cutout == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && decor.getDisplay() != null) {
                        // no cutout inset given to the window: the display's own cutout
                        cutout = decor.getDisplay().getCutout();
                    }
                    if (cutout != null) {
                        info.notchRects.addAll(cutout.getBoundingRects());
                        info.hasNotch = !info.notchRects.isEmpty();
                    }
                }
                callback.onResult(info);
            }
        });
    }

    /** The activity's own window. */
    public void getNotchInfo(Activity activity, INotchScreen.NotchScreenCallback callback) {
        getNotchInfo(activity, activity.getWindow(), callback);
    }
}
