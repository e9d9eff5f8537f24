/*
 * Shows a short greeting in a dialog pinned to the top centre of the activity, then closes it
 * after SHOW_TIME (3000 ms). show(name) builds the view from resources looked up by name through
 * ResUtil and puts the name into the message format. The window lets focus and touches pass
 * through, so the game keeps getting input. The dismiss is posted on the text view and first
 * checks that the dialog and activity are still alive.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pritatix.sdk.util.ResUtil;

/**
 * Bar at the top of the screen greeting the user after a login. It does not take focus or
 * touches, and closes itself after SHOW_TIME ms.
 */
public class WelcomeBar extends Dialog {
    private static final long SHOW_TIME = 3000;
    private Activity mActivity;

    public WelcomeBar(Activity activity, int themeResId) {
        super(activity, themeResId);
        mActivity = activity;
    }

    public void show(String name) {
        // A finishing activity can no longer host a new window, so nothing is built or shown for
        // it.
        if (mActivity.isFinishing()) {
            return;
        }
        // This must come before setContentView, because the window feature cannot be requested
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtil.getLayoutId(mActivity, "lt_welcome_bar"));
        TextView text = findViewById(ResUtil.getId(mActivity, "lt_welcome_text"));
        text.setText(String.format(ResUtil.getString(mActivity, "lt_welcome_msg"), name));
        Window window = getWindow();
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Without FLAG_DIM_BEHIND cleared the dialog theme could darken the game behind the bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        show();
        text.postDelayed(new Runnable() {
            @Override
            public void run() {
                // By the time the delay ends the bar may already be closed or the activity
                // finishing, and then dismiss is skipped.
                if (isShowing() && !mActivity.isFinishing()) {
                    dismiss();
                }
            }
        }, SHOW_TIME);
    }
}
