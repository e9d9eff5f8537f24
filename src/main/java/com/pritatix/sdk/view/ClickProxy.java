package com.pritatix.sdk.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Wraps a click listener and drops a click that comes within INTERVAL ms of the last one it
 * passed on, so a double tap submits only once.
 */
public class ClickProxy implements View.OnClickListener {
    private static final long INTERVAL = 1000;
    private final View.OnClickListener mOrigin;
    private long mLastClick = 0;

    public ClickProxy(View.OnClickListener origin) {
        this.mOrigin = origin;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (mLastClick != 0 && now - mLastClick < INTERVAL) {
            return;
        }
        mLastClick = now;
        mOrigin.onClick(v);
    }
}
