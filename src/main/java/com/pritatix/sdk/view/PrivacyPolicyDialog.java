/*
 * Builds a full-screen system dialog that loads a policy page as HTML on a worker thread and shows
 * it in a link-aware text view. The constructor picks the layout prefix from the configured game
 * value and builds the dialog. initViewAction runs from the builder's view callback, wires the
 * buttons and starts the load. show stores the type and callback before showing, and shows a wait
 * tip until the first load finishes. The callback gets "positive" on accept and "cancel" only
 * after the user confirms a refusal in a second alert.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.TextViewShowHtmlUtil;
import com.pritatix.sdk.util.UrlChangeHtmlContentUtil;

public class PrivacyPolicyDialog {
    // <editor-fold desc='PrivacyPolicyDialog Private Variable'>
    private Activity mActivity;
    /**
     * True shows the accept and refuse buttons and hides the back image; false does the reverse
     * and also makes the dialog cancelable.
     */
    private boolean mShowBtn;
    private SystemBaseDialog.Builder mBuilder;
    private SystemBaseDialog mDialog;
    private Callable mCallback;
    private TextView mTvHtmlView;
    /**
     * Set once the first load finishes, whether it succeeded or not, so later show calls skip the
     * wait tip.
     */
    private boolean mIsShowing;
    private String game;
    private String channelNo;
    /**
     * Selects the page to load and, when 3, the refusal message; show overwrites it before
     * showing.
     */
    private int mType = 1;
    private ImageView mBackBtn;
    private LinearLayout mButtonPanel;
    // </editor-fold>

    // <editor-fold desc='PrivacyPolicyDialog Private Method'>
    private void initViewAction(final View view, int screenOrientation) {
        final Activity activity = mActivity;
        int backBtnId = ResUtil.getResId(activity, "id", "back_image");
        int buttonPanelId = ResUtil.getResId(activity, "id", "button_panel");
        mBackBtn = view.findViewById(backBtnId);
        mButtonPanel = view.findViewById(buttonPanelId);
        Button btn = view.findViewById(ResUtil.getResId(activity, "id", "btn_negative"));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = ResUtil.getString(activity, "lt_remind_text");
                String msg = ResUtil.getString(activity, "lt_cancel_privacy_policy_msg");
                String negativeButton = ResUtil.getString(activity, "lt_privacy_policy_negative");
                String positiveButton = ResUtil.getString(activity, "lt_privacy_policy_positive");

                // Only the message differs for type 3; every other type keeps the privacy-policy
                // text.
                if (mType == 3) {
                    title = ResUtil.getString(activity, "lt_remind_text");
                    msg = ResUtil.getString(activity, "lt_cancel_user_license_msg");
                    negativeButton = ResUtil.getString(activity, "lt_privacy_policy_negative");
                    positiveButton = ResUtil.getString(activity, "lt_privacy_policy_positive");
                }
                final CustomAlertDialog dialog = new CustomAlertDialog(activity);
                dialog.setTitle(title);
                dialog.setCancelable(false);
                dialog.setMessage(msg);
                dialog.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                        if (mCallback != null) {
                            mCallback.call("cancel");
                        }
                    }
                });
                dialog.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.create().show();
            }
        });

        btn = view.findViewById(ResUtil.getResId(activity, "id", "btn_positive"));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first, then reports "positive"; the back image instead closes with no
                // callback at all.
                dismiss();
                if (null != mCallback) {
                    mCallback.call("positive");
                }
            }
        });

        if (mShowBtn) {
            mBackBtn.setVisibility(View.GONE);
            mButtonPanel.setVisibility(View.VISIBLE);
        } else {
            mBackBtn.setVisibility(View.VISIBLE);
            mButtonPanel.setVisibility(View.GONE);
        }

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mTvHtmlView = view.findViewById(ResUtil.getResId(activity, "id", "tv_html"));
        // 滚动
        mTvHtmlView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // LinkMovementMethod extends ScrollingMovementMethod, so this final setting keeps
        // scrolling and adds clickable links.
        mTvHtmlView.setMovementMethod(LinkMovementMethod.getInstance());

        // The page is fetched off the UI thread; the text and the wait tip are updated through
        // runOnUiThread, since views may only be touched on that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    UrlChangeHtmlContentUtil htmlContentUtil = new UrlChangeHtmlContentUtil(mActivity, game, channelNo, mType);
                    final String html = htmlContentUtil.getHtml();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextViewShowHtmlUtil showHtmlUtil = new TextViewShowHtmlUtil(mActivity, mTvHtmlView);
                            showHtmlUtil.showProtocolTip(html);
                        }
                    });
                } catch (Exception e) {
                    // A failed load is only logged; the finally block still closes the wait tip
                    // and marks the page as loaded.
                    e.printStackTrace();
                } finally {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressUtil.dismiss();
                        }
                    });
                    mIsShowing = true;
                }
            }
        }).start();
    }

    // </editor-fold>

    public PrivacyPolicyDialog(Activity activity, boolean showBtn) {

        mActivity = activity;
        mShowBtn = showBtn;

        channelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);

        String resHead;
        // Values that PreCheck.isNum rejects, and those starting with 2, use the lt layout: "2001"
        // gives lt_privacy_policy, while "1001" gives jys_privacy_policy.
        if (!PreCheck.isNum(game) || game.startsWith("2")) {
            resHead = "lt";
        } else {
            resHead = "jys";
        }

        mBuilder = new SystemBaseDialog.Builder(activity).setContentView(resHead + "_privacy_policy", false).setNeedPaddingTop(true).setOnCreateViewListener(new SystemBaseDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View view, int screenOrientation) {
                initViewAction(view, screenOrientation);
            }
        });

        mBuilder.setCanceled(!showBtn);
        mDialog = mBuilder.build();
    }

    public void dismiss() {
        if (null != mDialog) {
            mDialog.dismiss();
        }
    }

    public void show(int type, final Callable callable) {
        mCallback = callable;
        mType = type;
        mDialog.show();
        // Applied after show so the full-screen size overrides the window's default dialog size.
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The wait tip appears only until the first load completes, and the loader thread
        // dismisses it.
        if (!mIsShowing) {
            ProgressUtil.showTipSupportCancelable(mActivity, ResUtil.getString(mActivity, "lt_wait_page_load_msg"), true);
        }
    }

}
