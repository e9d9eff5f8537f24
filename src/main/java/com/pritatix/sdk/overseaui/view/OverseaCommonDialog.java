/*
 * Builds a prompt panel with a title, a message and one or two buttons on top of
 * CommonLongPanelDialog. Callers fill in text and click listeners through chained setters. The
 * constructor picks the layout and registers a sub-view callback. When the parent runs that
 * callback, initView copies the stored values into the views and wires each button. Every press,
 * swipe-release, long press or click plays a horizontal squeeze animation on the button. A click
 * reaches the caller's listener only when that animation ends, so setters must be called before
 * the sub-view callback runs.
 */
package com.pritatix.sdk.overseaui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pritatix.sdk.util.ResUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OverseaCommonDialog extends CommonLongPanelDialog {
    /**
     * Kept as an Activity because ResUtil.getResId needs it to resolve view ids; initView does
     * nothing when it is null.
     */
    private Activity mContext;

    /**
     * These text fields are only read inside initView, so values set after the sub-view is built
     * do not reach the views.
     */
    private String title;

    private String msg;

    private String leftButton;

    private String rightButton;

    /**
     * Called from onAnimationEnd with no null check, so setLeftButton must have supplied a
     * listener before the left button can be clicked.
     */
    private View.OnClickListener leftListener;

    private View.OnClickListener rightListener;

    public OverseaCommonDialog(Activity context, boolean isSingleButton) {
        super(context);
        mContext = context;
        // The boolean only picks which layout resource name to inflate; both layouts are then
        // searched for btn_left and btn_right by the same code.
        setContentView(isSingleButton ? "oversea_common_noright_dialog" : "oversea_common_dialog", true);
        // The orientation argument is ignored, so each time the parent invokes this callback the
        // views are rebound the same way.
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {

            @Override
            public void setSubViewAction(View subView, int orientation) {
                initView(subView);
            }

        });
    }

    private void initView(View subView) {
        if (mContext == null) {
            return;
        }
        final TextView titleTv = subView.findViewById(ResUtil.getResId(mContext, "id", "title_text"));
        final TextView msgTv = subView.findViewById(ResUtil.getResId(mContext, "id", "info_text"));
        final Button btnLeft = subView.findViewById(ResUtil.getResId(mContext, "id", "btn_left"));
        final Button btnRight = subView.findViewById(ResUtil.getResId(mContext, "id", "btn_right"));
        // The title was already newline-stripped by setTitle, while the message is shown exactly
        // as given.
        titleTv.setText(title);
        msgTv.setText(msg);

        btnLeft.setText(leftButton);
        btnRight.setText(rightButton);
        // Records the press point on DOWN and on UP compares movement along the dominant axis. For
        // example, a press at (10,10) released at (20,12) gives deltaX 10 against deltaY 2; since
        // 10 exceeds 5 the squeeze plays.
        btnLeft.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;
            private float deltaX;
            private float deltaY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        deltaX = event.getX() - downX;
                        deltaY = event.getY() - downY;
                        // Both branches start the same scaleX animation; only the axis used for
                        // the more-than-5-pixel threshold differs.
                        if (Math.abs(deltaX) > Math.abs(deltaY)) {
                            if (deltaX < -5.0f || deltaX > 5.0f) {
                                ObjectAnimator.ofFloat(btnLeft, "scaleX", 1.0f, 0.6f, 1.0f).start();
                            }
                        } else {
                            if (deltaY < -5.0f || deltaY > 5.0f) {
                                ObjectAnimator.ofFloat(btnLeft, "scaleX", 1.0f, 0.6f, 1.0f).start();
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the View's own long-click and
                // click handling still run after this listener.
                return false;
            }
        });
        btnLeft.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(btnLeft, "scaleX", 1.0f, 0.6f, 1.0f);
                animator.start();
                // Returning false marks the long press as unhandled, so releasing the finger still
                // delivers onClick, which plays the animation a second time.
                return false;
            }
        });
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The 1.0 to 0.6 to 1.0 scaleX keyframes shrink the button and restore it before
                // the listener fires.
                ObjectAnimator animator = ObjectAnimator.ofFloat(btnLeft, "scaleX", 1.0f, 0.6f, 1.0f);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Android also calls onAnimationEnd after a cancel, so the listener still
                        // runs if the animation is cut short.
                        leftListener.onClick(v);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animator.start();
            }
        });
        // Mirrors the left button's three handlers exactly, with btnRight as the animated view and
        // rightListener as the target.
        btnRight.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;
            private float deltaX;
            private float deltaY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        deltaX = event.getX() - downX;
                        deltaY = event.getY() - downY;
                        if (Math.abs(deltaX) > Math.abs(deltaY)) {
                            if (deltaX < -5.0f || deltaX > 5.0f) {
                                ObjectAnimator.ofFloat(btnRight, "scaleX", 1.0f, 0.6f, 1.0f).start();
                            }
                        } else {
                            if (deltaY < -5.0f || deltaY > 5.0f) {
                                ObjectAnimator.ofFloat(btnRight, "scaleX", 1.0f, 0.6f, 1.0f).start();
                            }
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        btnRight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(btnRight, "scaleX", 1.0f, 0.6f, 1.0f);
                animator.start();
                return false;
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(btnRight, "scaleX", 1.0f, 0.6f, 1.0f);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        rightListener.onClick(v);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animator.start();
            }
        });
    }

    /**
     * Replaces only newline characters with a single space each, so "a\nb" becomes "a b". Other
     * whitespace is left untouched. A null input returns an empty string rather than null.
     */
    public static String replaceAllBlank(String str)  {
        String repl = "";
        if (str != null) {
            Pattern p = Pattern.compile("\n");
            Matcher m = p.matcher(str);
            repl = m.replaceAll(" ");
        }
        return repl;
    }

    /**
     * Passes the title through replaceAllBlank, so a null title is stored as an empty string and
     * line breaks become spaces.
     */
    public OverseaCommonDialog setTitle(String title) {
        this.title = replaceAllBlank(title);
        return this;
    }

    public OverseaCommonDialog setMessage(String msg) {
        this.msg = msg;
        return this;
    }

    /**
     * Stores the label and listener together and returns this so calls can be chained.
     */
    public OverseaCommonDialog setLeftButton(String btnLeft, View.OnClickListener listener) {
        this.leftButton = btnLeft;
        leftListener = listener;
        return this;
    }

    public OverseaCommonDialog setRightButton(String btnRight, View.OnClickListener listener) {
        this.rightButton = btnRight;
        rightListener = listener;
        return this;
    }
}
