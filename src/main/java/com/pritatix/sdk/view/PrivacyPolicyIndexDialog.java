/*
 * Shows a full-screen privacy-policy dialog. Its layout is picked by channel type, the policy HTML
 * is loaded on a worker thread, and the user can tick permissions named in PermissionUtil's
 * comma-separated list that also have entries in the SDK's permission map. The builder callback
 * runs initView, which starts the HTML load and fills the permission list, and then initEvent,
 * which wires the two buttons. Agreeing saves every permission choice to shared preferences,
 * dismisses the dialog and notifies the listener. Declining asks for confirmation and on confirm
 * ends the process. show() puts up a progress tip only until the worker thread's finally block has
 * dismissed it and set mIsShowing.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.PrivacyPermissionBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.CheckAndUpdateProtocolUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.util.TextViewShowHtmlUtil;
import com.pritatix.sdk.util.UrlChangeHtmlContentUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class PrivacyPolicyIndexDialog {

    /**
     * Cast to Activity in several places, so callers must pass an Activity.
     */
    private Context mCtx;
    private SystemBaseDialog mDialog;
    private TextView mTvHtmlView;
    private Button btn_positive, btn_negative;
    private String game;
    /**
     * Written on the worker thread in its finally block and read by show() to decide whether the
     * loading tip is still needed.
     */
    private boolean mIsShowing;

    public PrivacyPolicyIndexDialog(Context context, final String channelType) {
        mCtx = context;
        game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        // The layout name is built from the argument, so channel type "abc" loads
        // "abc_privacy_policy_tip_dialog".
        mDialog = new SystemBaseDialog.Builder(context).setContentView(channelType + "_privacy_policy_tip_dialog", false).setCanceled(false).setNeedPaddingTop(true)
                .setOnCreateViewListener(new SystemBaseDialog.IOnCreateViewListener() {
                    @Override
                    public void setViewAction(View view, int screenOrientation) {
                        // initView must come first, because initEvent uses the buttons that
                        // initView looks up.
                        initView(view, screenOrientation);
                        initEvent();
                    }
                }).build();
    }

    /**
     * Only one of these two is assigned, depending on orientation. mAdapter stays null if
     * showPermission throws before creating it.
     */
    private ListView rl_per_listview;
    private GridView rl_per_gridview;
    private PrivacyPermissionAdapter mAdapter;

    private void initEvent() {
        btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choices are saved before the dialog closes and the listener runs; there are none
                // to save when showPermission failed and left mAdapter unset.
                optData();
                mDialog.dismiss();
                if (onClickBottomListener != null) {
                    onClickBottomListener.onPositiveClick();
                }
            }
        });
        // Declining does not close the dialog; it opens a confirmation dialog first.
        btn_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CustomAlertDialog dialog = new CustomAlertDialog((Activity) mCtx);
                dialog.setTitle(ResUtil.getString(mCtx, "lt_remind_text"));
                dialog.setCancelable(false);
                dialog.setMessage(ResUtil.getString(mCtx, "lt_cancel_privacy_policy_msg"));
                dialog.setNegativeButton(ResUtil.getString(mCtx, "lt_privacy_policy_negative"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Confirming the refusal dismisses both dialogs, finishes the activity and
                        // then terminates the whole process with System.exit(0).
                        mDialog.dismiss();
                        dialog.dismiss();
                        ((Activity) mCtx).finish();
                        System.exit(0);
                    }
                });
                dialog.setPositiveButton(ResUtil.getString(mCtx, "lt_privacy_policy_positive"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Going back only closes the confirmation, so the privacy dialog stays up
                        // for another choice.
                        dialog.dismiss();
                    }
                });
                dialog.create().show();
            }
        });
    }

    private void initView(View contentView, final int screenOrientation) {
        // Read from properties here, separately from the constructor's channelType argument.
        final String channelType = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        mTvHtmlView = contentView.findViewById(ResUtil.getResId(mCtx, "id", "tv_html"));
        mTvHtmlView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // This replaces the scrolling method set just above; LinkMovementMethod extends it, so the
        // text both scrolls and follows link taps.
        mTvHtmlView.setMovementMethod(LinkMovementMethod.getInstance());
        btn_positive = contentView.findViewById(ResUtil.getResId(mCtx, "id", ResId.id.lt_btn_positive));
        btn_negative = contentView.findViewById(ResUtil.getResId(mCtx, "id", ResId.id.lt_btn_negative));
        // The HTML is fetched off the UI thread. Text is applied through runOnUiThread because
        // views may only be touched on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    UrlChangeHtmlContentUtil util = new UrlChangeHtmlContentUtil(mCtx, game, channelType, 4);
                    final String html = util.getHtml();
                    ((Activity) mCtx).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new TextViewShowHtmlUtil(mCtx, mTvHtmlView).showProtocolTip(html);
                        }
                    });
                    // Channels whose number starts with "31" skip the protocol version check.
                    if (!SdkConfigManager.getInstanse().getChannelNo().startsWith("31")) {
                        CheckAndUpdateProtocolUtil.getInstance().checkVersion(mCtx);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    ((Activity) mCtx).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressUtil.dismiss();
                        }
                    });
                    mIsShowing = true;
                }
            }
        }).start();
        // Runs on the calling thread straight away, without waiting for the HTML.
        showPermission(contentView, screenOrientation);
    }

    private void optData() {
        if (mAdapter == null) return;
        List<PrivacyPermissionBean> data = mAdapter.getData();
        for (PrivacyPermissionBean bean : data) {
            // Each choice is stored under its permission name; showPermission reads it back as the
            // default the next time.
            SharedPreferencesUtil.put(mCtx, bean.getKey(), bean.isChoose());
        }
    }

    private void showPermission(View contentView, int screenOrientation) {
        try {
            // A permission is listed only if it is both in PermissionUtil's list and a key of this
            // map.
            Map<String, PrivacyPermissionBean> map = SdkConfigManager.getInstanse().getPrivacyPermissionMap(mCtx);
            String dangerousPermissions = PermissionUtil.getDangerousPermissions(mCtx);
            String[] permissions = dangerousPermissions.split(",");
            final List<PrivacyPermissionBean> data = new ArrayList<>();
            for (String permission : permissions) {
                if (map.containsKey(permission)) {
                    PrivacyPermissionBean privacyPermissionBean = map.get(permission);
                    // The key is set to the split name so that optData saves under the same name
                    // that is read back later.
                    privacyPermissionBean.setKey(permission);
                    // "PHONE" always starts ticked. Every other permission restores its saved
                    // choice, defaulting to unticked when nothing was saved.
                    boolean isChoose = true;
                    if (permission.equalsIgnoreCase("PHONE")) {
                        privacyPermissionBean.setMust(false);
                    } else {
                        privacyPermissionBean.setMust(false);
                        isChoose = (boolean) SharedPreferencesUtil.get(mCtx, privacyPermissionBean.getKey(), false);
                    }
                    privacyPermissionBean.setChoose(isChoose);
                    data.add(privacyPermissionBean);
                }
            }
            // Moves ticked permissions ahead of unticked ones.
            Collections.sort(data, new Comparator<PrivacyPermissionBean>() {
                @Override
                public int compare(PrivacyPermissionBean o1, PrivacyPermissionBean o2) {
                    if (o1.isChoose()) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            });

            // The adapter is created empty; its data is set only after the listener below is
            // attached.
            mAdapter = new PrivacyPermissionAdapter(mCtx, screenOrientation);
            // Portrait (1) uses a vertical list. Landscape uses a single-row grid with one column
            // per permission.
            if (screenOrientation == 1) {
                rl_per_listview = contentView.findViewById(ResUtil.getResId(mCtx, "id", "rl_per"));
                rl_per_listview.setAdapter(mAdapter);
            } else {
                rl_per_gridview = contentView.findViewById(ResUtil.getResId(mCtx, "id", "rl_per"));
                // The item count drives both the grid width and the number of columns, so all
                // items fit in one row.
                int size = data.size();
                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity) mCtx).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                float density = metrics.density;
                // The width is 354 dp per column: 350 dp of content plus 4 dp of room for spacing.
                // For example, 3 items at density 2 give 3*354*2 = 2124 px, with each column 700
                // px.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (size * 354 * density), LinearLayout.LayoutParams.MATCH_PARENT);
                rl_per_gridview.setLayoutParams(params);
                rl_per_gridview.setColumnWidth((int) (350 * density));
                // Spacing is given in pixels here, unlike the dp-based widths above.
                rl_per_gridview.setHorizontalSpacing(2);
                rl_per_gridview.setStretchMode(GridView.NO_STRETCH);
                rl_per_gridview.setNumColumns(size);
                rl_per_gridview.setHorizontalScrollBarEnabled(false);
                rl_per_gridview.setVerticalScrollBarEnabled(false);
                rl_per_gridview.setAdapter(mAdapter);
            }
            // The adapter calls this listener, and each call rescans every item. Any required item
            // left unticked disables the positive button and greys it; otherwise the button is
            // re-enabled with its normal background. The isEnabled checks skip background changes
            // when the state is already right.
            mAdapter.setMustPermissionNoChooseListener(new Callable() {
                @Override
                public void call(Object value) {
                    for (PrivacyPermissionBean datum : mAdapter.getData()) {
                        if (datum.isMust() && !datum.isChoose()) {
                            if (btn_positive.isEnabled()) {
                                btn_positive.setEnabled(false);
                                btn_positive.setBackgroundResource(ResUtil.getResId(mCtx, "drawable", "lt_btn_bg_gray_shape_c9c9c9"));
                            }
                            return;
                        }
                    }
                    if (!btn_positive.isEnabled()) {
                        btn_positive.setEnabled(true);
                        btn_positive.setBackgroundResource(ResUtil.getResId(mCtx, "drawable", "lt_common_diy_btn"));
                    }
                }
            });
            // Set last, so the listener is in place before the adapter holds data.
            mAdapter.setData(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public OnClickBottomListener onClickBottomListener;

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public PrivacyPolicyIndexDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    public interface OnClickBottomListener {
        void onPositiveClick();
    }

    public void show() {
        if (mDialog != null) {
            mDialog.show();
            // The window is stretched to full screen in both directions after it is shown.
            mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // If loading has already finished, no tip is shown; otherwise the worker thread's
            // finally block dismisses it.
            if (!mIsShowing) {
                ProgressUtil.showTipSupportCancelable((Activity) mCtx, ResUtil.getString(mCtx, "lt_wait_page_load_msg"), true);
            }
        }
    }
}
