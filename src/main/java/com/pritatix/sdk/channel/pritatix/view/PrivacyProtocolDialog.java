/*
 * Builds a two-button consent panel on a CommonLongPanelDialog. The constructor sets the layout
 * and registers initViewAction, which the base dialog calls with the inflated content view to
 * attach every link and button handler. Link taps open a bundled HTML page in SdkActivity, chosen
 * by device language and by whether the country is cn. A button click first plays a horizontal
 * squash and runs its real action when the squash ends. In manage mode the left button starts
 * withdrawing consent and the right only goes back. Otherwise the left dismisses and calls the
 * login callback, while the right closes the app.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixServiceLite;
import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.overseaui.view.CommonLongPanelDialog;
import com.pritatix.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.ResUtil;

/**
 * Dialog with links to the user protocol and privacy policy and two buttons, in a mode chosen by
 * showNormal or showManagePage. Click handlers read the mode when clicked; the button labels read
 * it when the sub-views are set up.
 */
public class PrivacyProtocolDialog extends CommonLongPanelDialog
{
    private String mUserId;
    /**
     * Defaults to false, so a dialog that never had a show method called behaves as in normal
     * mode.
     */
    private boolean           isManage    = false;
    private boolean           isDialog    = false;
    /**
     * In normal mode this is called with null after the left button dismisses the dialog; when it
     * is null, no call is made.
     */
    private Callable          mLoginCallback;
    private Activity          mContext;

    public PrivacyProtocolDialog(Activity context) {
        super(context);

        mContext = context;
        setContentView("privacy_protocol_dialog", true);
        // All view wiring waits until the base dialog passes in its content view; the orientation
        // argument is not used here.
        setOnCreateSubViewListener(new CommonLongPanelDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int orientation) {
                initViewAction(view, orientation);
            }
        });

    }

    private void initViewAction(View contentView, int orientation) {

        final Activity activity = mContext;

        // With a null activity, no link or button gets a listener or label.
        if (activity == null) {
            return;
        }

        // protocol
        TextView protocolTv = contentView.findViewById(ResUtil.getResId(activity, "id", "protocol_text"));
        // Underlines the link text; setFlags sets the paint's whole flag set to this one value.
        protocolTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        protocolTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url ;
                String country = PhoneUtil.getCountry(activity);
                if ("cn".equals(country.toLowerCase())) {
                    url = "file:///android_asset/html/" + PhoneUtil.getLanguage(activity) + "/cn/protocol.html";
                }else {
                    url = "file:///android_asset/html/" + PhoneUtil.getLanguage(activity) + "/protocol.html";
                }
                openSDKActivity(activity, url);
            }
        });

        // privacy policy
        TextView privacyPolicyTv = contentView.findViewById(ResUtil.getResId(activity, "id", "privacy_text"));
        privacyPolicyTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url;
                String country = PhoneUtil.getCountry(activity);
                if ("cn".equals(country.toLowerCase())) {
                    url = "file:///android_asset/html/" + PhoneUtil.getLanguage(activity) + "/cn/privacyPolicy.html";
                }else {
                    url = "file:///android_asset/html/" + PhoneUtil.getLanguage(activity) + "/privacyPolicy.html";
                }
                openSDKActivity(activity, url);
            }
        });

        // right button
        final Button rightBtn = contentView.findViewById(ResUtil.getResId(activity, "id", "btn_right"));
        final View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // back() comes from the base dialog and runs in both modes. Only in normal mode is
                // the activity finished and the process ended by System.exit.
                back();

                if(!isManage) {
                    activity.finish();
                    System.exit(0);
                }
            }
        };

        // Plays a squash only when a press ends more than 5 px from where it started, measured
        // along whichever axis moved more. A press from (10,10) to (30,12) gives deltaX 20 against
        // deltaY 2, so it animates. Returning false leaves click and long-click handling to run as
        // usual.
        rightBtn.setOnTouchListener(new View.OnTouchListener() {
            private float startX;
            private float startY;
            private float deltaX;
            private float deltaY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        deltaX = event.getX() - startX;
                        deltaY = event.getY() - startY;
                        if (Math.abs(deltaX) > Math.abs(deltaY)) {
                            if (deltaX < -5 || deltaX > 5) {
                                ObjectAnimator.ofFloat(rightBtn, "scaleX", 1f, 0.6f, 1f).start();
                            }
                        } else {
                            if (deltaY < -5 || deltaY > 5) {
                                ObjectAnimator.ofFloat(rightBtn, "scaleX", 1f, 0.6f, 1f).start();
                            }
                        }
                        break;
                }
                return false;
            }
        });

        rightBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so releasing the button can
                // still deliver the click.
                ObjectAnimator.ofFloat(rightBtn, "scaleX", 1f, 0.6f, 1f).start();
                return false;
            }
        });

        // The action runs from onAnimationEnd so the squash plays out before the dialog closes or
        // the process exits. Clicks share one animator: a click during the squash replaces the
        // pending action, so it runs once.
        final ObjectAnimator rightAnimator = ObjectAnimator.ofFloat(rightBtn, "scaleX", 1f, 0.6f, 1f);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                rightAnimator.removeAllListeners();
                rightAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        backListener.onClick(v);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                rightAnimator.start();
            }
        });

        // left button
        final Button leftBtn = contentView.findViewById(ResUtil.getResId(activity, "id", "btn_left"));
        final View.OnClickListener leftListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Manage mode: withdrawing consent first shows a confirmation dialog, and only its
                // left choice acts.
                if(isManage){//不同意隐私协议
                    OverseaShowTipDialogManager.getInstanse().showCancelPrivacyPolicy(activity, new OverseaShowTipDialogManager.DClickListener() {
                        @Override
                        public boolean left() {
                            //返还给sdk不同意
                            UserBean bean = PritatixUserManagerLite.getInstance().getLoginUser();
                            String sid;
                            // A logged-in user with a session id is needed to report the refusal;
                            // the assignment inside the condition keeps that id for the call.
                            // Without one, a toast is shown and the app keeps running.
                            if (bean != null && (sid = bean.getSid()) != null) {
                                // Order here is to report the refusal, log the user out, finish
                                // the activity, then end the process.
                                PritatixServiceLite.disagreePrivacyPolicy(sid,activity);
                                //退出游戏
                                PritatixUserManagerLite.getInstance().userLogout(activity);
                                activity.finish();
                                System.exit(0);
                            }else {
                                Toast.makeText(activity, ResUtil.getString(activity,"lt_data_format_msg"),Toast.LENGTH_LONG).show();
                            }
                            return false;
                        }

                        @Override
                        public boolean right() {
                            // The confirmation's right choice takes no action here.
                            return false;
                        }
                    });
                }else {
                    // Normal mode: the dialog is closed before the login callback runs.
                    dismiss();
                    if(mLoginCallback != null) {
                        mLoginCallback.call(null);
                    }
                }
            }
        };

        // Same squash-on-drag behavior as the right button, applied to the left one.
        leftBtn.setOnTouchListener(new View.OnTouchListener() {
            private float startX;
            private float startY;
            private float deltaX;
            private float deltaY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        deltaX = event.getX() - startX;
                        deltaY = event.getY() - startY;
                        if (Math.abs(deltaX) > Math.abs(deltaY)) {
                            if (deltaX < -5 || deltaX > 5) {
                                ObjectAnimator.ofFloat(leftBtn, "scaleX", 1f, 0.6f, 1f).start();
                            }
                        } else {
                            if (deltaY < -5 || deltaY > 5) {
                                ObjectAnimator.ofFloat(leftBtn, "scaleX", 1f, 0.6f, 1f).start();
                            }
                        }
                        break;
                }
                return false;
            }
        });

        leftBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ObjectAnimator.ofFloat(leftBtn, "scaleX", 1f, 0.6f, 1f).start();
                return false;
            }
        });

        // As for the right button: one animator, so a second click during the squash runs the
        // action once.
        final ObjectAnimator leftAnimator = ObjectAnimator.ofFloat(leftBtn, "scaleX", 1f, 0.6f, 1f);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                leftAnimator.removeAllListeners();
                leftAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The left action reads isManage now, so the mode at the end of the
                        // animation decides what happens.
                        leftListener.onClick(v);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                leftAnimator.start();
            }
        });

        // Labels are replaced only in manage mode; in normal mode the texts from the layout stay.
        if(isManage) {
            leftBtn.setText(ResUtil.getString(activity, "lt_cancel_privacy_policy_text"));
            rightBtn.setText(ResUtil.getString(activity, "lt_back_text"));
        }
    }


    /**
     * Passes the page url and the fully qualified name of BaseObject to SdkActivity under the keys
     * url and objectName.
     */
    private void openSDKActivity(Activity activity, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("objectName", BaseObject.class.getName());
        Intent intent = new Intent();
        intent.setClass(activity, SdkActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 展示隐私政策管理页面
     */
    public void showManagePage(String userId){
        // Sets only state, the manage flag and the user id; it does not show the dialog itself.
        isManage = true;
        mUserId = userId;
    }

    /**
     * 展示普通的隐私政策弹窗
     */
    public void showNormal(Callable callback){
        // Sets normal mode and stores the callback the left button calls. Because it clears the
        // manage flag, whichever of the two show methods ran last decides the mode.
        mLoginCallback = callback;
        isDialog = true;
        isManage = false;
    }

}
