/*
 * Builds the account center panel for the logged-in user: a header with a channel icon, display
 * name and ID, and a row of action items below it. The constructor registers a sub-view callback
 * that fills the header in initView, which then builds the items in initItem. Each item runs its
 * action only after a squeeze animation on that row ends. Actions that open another panel push it
 * onto DialogStack with this activity. The user ID read for the header is kept in a field so the
 * privacy item can pass it on later.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.overseaui.view.CommonLongPanelDialog;
import com.pritatix.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

public class AccountCenterDialog extends CommonLongPanelDialog {
    /**
     * Activity used for resource lookups and passed to every panel opened from here; set once in
     * the constructor.
     */
    private Activity mContext;
    /**
     * Session ID of the logged-in user, filled by initView and handed to the privacy management
     * page; stays null if no user was logged in when the view was built.
     */
    private String mUserId;

    public AccountCenterDialog(Activity context) {
        super(context);
        mContext = context;
        setContentView("user_center", true);
        setCloseVisible(View.VISIBLE);
        // All view setup runs in this callback, which hands over the inflated root view; the id
        // argument is ignored.
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View v, int id) {
                initView(v);
            }
        });
    }

    private void initView(View rootView) {
        // With no logged-in user the whole method is skipped, leaving the header empty and the
        // item row unbuilt.
        final UserBean user = PritatixUserManagerLite.getInstance().getLoginUser();
        if (mContext != null && user != null) {
            int channelType = user.getChannelType();
            boolean isGuest = false;
            ImageView channelIcon = rootView.findViewById(ResUtil.getResId(mContext, "id", "channel_icon"));
            // Channel codes 1, 2 and 4 each pick a fixed icon; the guest check runs only for other
            // codes, so a user with one of those codes is never shown as a guest here even if
            // isFast is "1".
            if (channelType == 1) {
                channelIcon.setImageResource(ResUtil.getResId(mContext, "drawable","user_android_square"));
            } else if(channelType == 2) {
                channelIcon.setImageResource(ResUtil.getResId(mContext, "drawable","facebook_icon"));
            } else if(channelType == 4) {
                channelIcon.setImageResource(ResUtil.getResId(mContext, "drawable","twitter_icon_square"));
            } else if("1".equals(user.getIsFast())) {
                channelIcon.setImageResource(ResUtil.getResId(mContext, "drawable","guest"));
                isGuest = true;
            } else {
               // Neither a known channel nor a guest: the nickname on the shared user bean is
               // overwritten with the username, so the name shown below is the username.
               user.setNickName(user.getUsername());
            }

            TextView tvUserName = rootView.findViewById(ResUtil.getResId(mContext, "id", "username_text"));
            // Guests get the localized guest label instead of a name; everyone else sees
            // getNickName, which for the known channel codes is whatever the bean already held.
            tvUserName.setText(isGuest ? ResUtil.getString(mContext,"lt_guest_text") : user.getNickName());

            TextView tvUserId = rootView.findViewById(ResUtil.getResId(mContext, "id", "userid_text"));
            mUserId = user.getSid();
            // Example: a sid of 10025 is shown as "ID: 10025".
            tvUserId.setText("ID: " + mUserId);

            initItem(mContext, rootView, isGuest);
        }
    }

    private void initItem(final Activity context, View rootView, boolean isGuest) {
        String plugs = PropertiesUtil.getPropertiesValue("plugs");
        boolean isOpenKefu = false;
        if (!TextUtils.isEmpty(plugs)) {
            if (plugs.contains("Aihelp")) {
                isOpenKefu = true;
            }
        }
        // Example: plugs "Aihelp" gives 4 items (switch, bind, help, privacy); empty or missing
        // plugs give 3 (switch, bind, privacy), so privacy moves from slot 3 to slot 2.
        final int itemLength = isOpenKefu ? 4 : 3;
        LinearLayout itemPanel = rootView.findViewById(ResUtil.getResId(context, "id", "item_panel"));
        int itemLyResId = ResUtil.getResId(context, "layout", "adapt_image_text");
        String[] itemText = new String[itemLength];
        int[] itemIconId = new int[itemLength];

        final String createText = ResUtil.getString(context, "lt_create_account_text");
        final String switchText = ResUtil.getString(context, "lt_switch_account_text");
        itemText[0] = switchText;
        itemIconId[0] = ResUtil.getResId(context, "drawable", "switch_account_round");
        final String bindText = ResUtil.getString(context, "lt_bind_account_text");
        itemText[1] = bindText;
        itemIconId[1] = ResUtil.getResId(context, "drawable", "banding_round");
        final String helpText = ResUtil.getString(context, "lt_login_help_text");
        final String privacyText = ResUtil.getString(context, "lt_privacy_protocol_text");
        if (isOpenKefu) {
            itemText[2] = helpText;
            itemIconId[2] = ResUtil.getResId(context, "drawable", "kefu_round");
            itemText[3] = privacyText;
            itemIconId[3] = ResUtil.getResId(context, "drawable", "xieyi_round");
        } else {
            itemText[2] = privacyText;
            itemIconId[2] = ResUtil.getResId(context, "drawable", "xieyi_round");
        }

        // Labels and icons are paired by index, so both arrays are sized itemLength and filled in
        // the same order.
        final PresentListAdapter adapter = new PresentListAdapter(context, itemLyResId, itemText, itemIconId);
        // Shared dispatcher for every item: it reads the row's label from the ViewHolder tag and
        // compares it with the localized strings, so it works by text, not by position; if two
        // labels were localized to the same text, the first matching branch wins.
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String txt = ((PresentListAdapter.ViewHolder)v.getTag()).textView.getText().toString();
                CommonLongPanelDialog dialog = null;
                // Bind and switch both open AccountConnectDialog; setShowBind puts it in bind mode
                // before it is pushed.
                if (txt.equals(bindText)) {
                    AccountConnectDialog bindDialog = new AccountConnectDialog(context);
                    bindDialog.setShowBind();
                    dialog = bindDialog;
                } else if (txt.equals(switchText)) {
                    dialog = new AccountConnectDialog(context);
                } else if (txt.equals(helpText)) {
                    // Login help calls the helper directly instead of opening a panel, so dialog
                    // stays null and nothing is pushed.
                    PritatixSDK.getInstance().helper("1","","", null);
                } else if (txt.equals(privacyText)) {
                    PrivacyProtocolDialog privacy = new PrivacyProtocolDialog(context);
                    // Uses mUserId from initView to open the privacy page on its management view.
                    privacy.showManagePage(mUserId);
                    dialog = privacy;
                } else if(txt.equals(createText)){
                    OverseaShowTipDialogManager.getInstanse().showGuestCreate(context, new OverseaShowTipDialogManager.DClickListener(){
                        @Override
                        public boolean left() {
                            PritatixUserManagerLite.getInstance().deleteGuestUser();
                            PritatixSDK.getInstance().fastRegister(null);
                            return false;
                        }

                        @Override
                        public boolean right() {
                            return false;
                        }
                    });
                }

                // Only panels created above are stacked.
                if (dialog != null) {
                    DialogStack.getInstance().push(dialog, context);
                }
            }
        };
        // Each row is created by the adapter with no recycled view, given its own animator and
        // listeners, and added to the panel directly.
        for (int i=0; i<itemLength; ++i) {
            final View view = adapter.getView(i, null, itemPanel);
            // Squeezes the row horizontally to 60% and back over the animator's default duration;
            // one animator per row, shared by the three listeners below.
            final ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1f,0.6f, 1f);

            // The touch listener only adds feedback; returning false leaves the event to the click
            // and long-click listeners.
            view.setOnTouchListener(new View.OnTouchListener() {
                private float dx;
                private float dy;
                private float downX;
                private float downY;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            downX = event.getX();
                            downY = event.getY();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            dx = event.getX() - downX;
                            dy = event.getY() - downY;
                            // Counts as a drag when the larger offset exceeds 5 pixels: dx 8, dy 3
                            // takes the horizontal test and passes; dx 2, dy 4 takes the vertical
                            // test and fails, so a still tap plays no extra squeeze here.
                            boolean ischange = (Math.abs(dx) > Math.abs(dy) ? dx < -5 || dx > 5 : dy < -5 || dy > 5);
                            if (ischange) {
                                scaleAnimator.start();
                            }
                            break;
                        }
                    }
                    return false;
                }
            });
            // A long press plays the squeeze without attaching an action; returning false leaves
            // the press unconsumed so a click can still fire on release.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    scaleAnimator.start();
                    return false;
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action runs when the squeeze animation ends, not at the moment of the
                    // tap. A tap during the squeeze replaces the pending action, so it runs once.
                    scaleAnimator.removeAllListeners();
                    // Only onAnimationEnd runs the action; a cancelled animation runs nothing.
                    scaleAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // one-shot: run the click action only for this click's animation
                            scaleAnimator.removeListener(this);
                            // The row view captured from the loop is passed, so the dispatcher
                            // reads this row's tag.
                            listener.onClick(view);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    scaleAnimator.start();
                }
            });
            itemPanel.addView(view);
        }
    }
}
