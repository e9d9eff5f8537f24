/*
 * Text view that counts down once per second from a given number and, at zero, turns gray, shows a
 * timeout message and runs a callback. A java.util.Timer drives the ticks on its own thread, and
 * each text change is posted to the UI thread through the activity.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.ResUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * @description: 倒计时
 *
 */
public class CountdownWidget extends TextView {
    private long mCount;
    private Timer mTimer;
    private String mText;//倒计时文字描述
    /**
     * Posted by setText(Activity, String), so the latest mText is applied on the UI thread; if two
     * posts run late, both show the newest value.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mText != null) {
                setText(mText);
            }
        }
    };

    public CountdownWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setText(Activity activity, String text) {
        this.mText = text;
        activity.runOnUiThread(mRunnable);
    }

    /**
     * Cancels and clears the timer; once mTimer is null, a second call does nothing.
     */
    public void destroyTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * 开始倒计时
     * @param activity 使用本组件的activity
     * @param count 倒计时间
     * @param callback 倒计时完成后回调。不需要回调时可以为null
     */
    public void startCountdown(final Activity activity, long count, final Callable callback) {
        // Example: count 3 shows 3, then 2 at once because the first tick runs with no delay, 1
        // after one second, and the timeout text after two. Only the callback branch sets the gray
        // timeout text, so with a null callback the last number stays.
        this.mCount = count;
        setTextColor(Color.parseColor("#478ce0"));
        setText(activity, String.valueOf(mCount));
        // The task stops its own timer, so only the UI thread reads and writes mTimer.
        final Timer timer = new Timer();
        mTimer = timer;
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                --mCount;
                if (mCount > 0) {
                    setText(activity, String.valueOf(mCount));
                } else {
                    timer.cancel();
                    if (callback != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setTextColor(Color.GRAY);
                                setText(activity,ResUtil.getString(activity,"lt_timeout_text"));
                                callback.call(null);
                            }
                        });
                    }
                }
            }
        }, 0, 1000);
    }
}
