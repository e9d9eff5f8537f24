/* Stand-in for the notch library's INotchScreen (com.pritatix.notchlib): the notch result and its callback. */
package com.pritatix.notchlib;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public interface INotchScreen {

    class NotchScreenInfo {
        public boolean hasNotch;
        /** The cutout areas in window pixels; empty without a notch. */
        public List<Rect> notchRects = new ArrayList<>();
    }

    interface NotchScreenCallback {
        void onResult(NotchScreenInfo notchScreenInfo);
    }
}
