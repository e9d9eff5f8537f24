/*
 * Shows a panel of third-party login channels and, on a tap, either binds the chosen channel to
 * the current account or switches to an account on it. The isBind flag fixes the mode, and
 * setShowBind must set it before the sub-view callback builds the title and items. The rows are
 * Facebook and Twitter, with Google first when the channels property lists googleplay. In bind
 * mode, rows already bound show a marked icon and refuse a second bind. Each row's action fires
 * only after its squeeze animation ends, and a bind or switch request ends with closeAll.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.sdk.overseaui.view.CommonLongPanelDialog;
import com.pritatix.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.pritatix.sdk.util.ChannelUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * @description: 切换/绑定账号
 *
 */
public class AccountConnectDialog extends CommonLongPanelDialog {
    /**
     * Activity for resources, toasts and tip dialogs; if it is null, initViewAction builds
     * nothing.
     */
    private Activity mContext;
    /**
     * false means switch mode and true means bind mode; read when the views are built and again on
     * each click.
     */
    private boolean isBind = false;

    public AccountConnectDialog(Activity context) {
        super(context);
        mContext = context;
        setContentView("account_bind_switch", true);
        setBackVisible(View.VISIBLE);
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @SuppressWarnings("ResourceType")
            @Override
            public void setSubViewAction(View v, int id) {
                // The id argument is passed along but unused by initViewAction.
                initViewAction(v, id);
            }
        });
    }

    /**
     * Called once a bind or switch call has been made; delegates to the inherited cleanAll.
     */
    private void closeAll() {
        cleanAll();
    }

    private void initViewAction(View rootView, int id) {
        if (mContext == null) {
            return;
        }
        TextView titleText = rootView.findViewById(ResUtil.getResId(mContext, "id", "title_text"));
        // The localized label may carry line breaks; replaceAllBlank flattens it to one line for
        // the title.
        titleText.setText(replaceAllBlank(ResUtil.getString(mContext,isBind ? "lt_bind_account_text" : "lt_switch_account_text")));
        TextView infoText = rootView.findViewById(ResUtil.getResId(mContext, "id", "info_text"));
        infoText.setText(ResUtil.getString(mContext,isBind ? "lt_bind_hint_text" : "lt_switch_hint_text"));
        initItem(mContext, rootView);
    }

    //去掉字符串中的换行符
    public static String replaceAllBlank(String str) {
        // Null gives an empty string rather than null. Example: "Switch\nAccount" becomes "Switch
        // Account"; only \n is replaced, so a \r before it would stay.
        String result = "";
        if (str != null) {
            Pattern p = Pattern.compile("\n");
            Matcher m = p.matcher(str);
            result = m.replaceAll(" ");
        }
        return result;
    }

    private void initItem(final Activity context, final View rootView) {
        final UserBean user = PritatixUserManagerLite.getInstance().getLoginUser();
        // No logged-in user: no items are built, and the panel shows only its title and hint.
        if (user == null) return;
        String channels = PropertiesUtil.getPropertiesValue("channels");
        boolean isGoogle = false;
        if (!TextUtils.isEmpty(channels)) {
            // Any channels value containing googleplay, such as "googleplay,facebook", adds the
            // Google row; a missing or empty value leaves it out.
            if (channels.contains("googleplay")) {
                isGoogle = true;
            }
        }

        final List<String> bindList = new ArrayList<>();
        // getBind holds channel codes separated by commas. Example: "2,4" gives [2, 4], marking
        // Facebook and Twitter as bound. Codes are compared as strings, so " 4" with a space would
        // not match.
        if (!TextUtils.isEmpty(user.getBind())) {
            String[] arr = user.getBind().split(",");
            if (arr != null) {
                for (String s : arr) {
                    bindList.add(s);
                }
            }
        }

        LinearLayout itemPanel = rootView.findViewById(ResUtil.getResId(context, "id", "item_panel"));
        int itemLyResId = ResUtil.getResId(context, "layout", "adapt_image_text");
        // index tracks the next free slot, so Facebook and Twitter land at 1 and 2 with Google, or
        // at 0 and 1 without it.
        int len = isGoogle ? 3 : 2;
        String[] itemText = new String[len];
        int[] itemIconId = new int[len];
        int index = 0;
        if (isGoogle) {
            itemText[index] = "Google";
            // Bound icons appear only in bind mode; in switch mode every row uses the plain icon
            // even if that channel is bound.
            itemIconId[index] = ResUtil.getResId(context, "drawable",isBind&&bindList.contains(String.valueOf(1)) ? "uesr_android_round_bind" : "uesr_android_round");
            index++;
        }
        itemText[index] = "Facebook";
        itemIconId[index] = ResUtil.getResId(context, "drawable",isBind&&bindList.contains(String.valueOf(2)) ? "uesr_fb_round_bind" : "uesr_fb_round");
        index++;
        itemText[index] = "Twitter";
        itemIconId[index] = ResUtil.getResId(context, "drawable",isBind&&bindList.contains(String.valueOf(4)) ? "uesr_tw_round_bind" : "uesr_tw_round");

        final PresentListAdapter adapter = new PresentListAdapter(context, itemLyResId, itemText, itemIconId);
        adapter.setIconWidth(50);
        final boolean finalIsGoogle = isGoogle;
        // Maps the tapped row's label back to a channel code (Google 1, Facebook 2, Twitter 4);
        // isAccessible is false when that code is already in bindList. Any other label returns
        // without action.
        final View.OnClickListener itemListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAccessible = true;
                String txt = ((PresentListAdapter.ViewHolder)v.getTag()).textView.getText().toString();
                // Default channel name; every matched branch below sets its own name.
                String channel = ChannelUtil.getChannelName(2);
                if (txt.equals("Google")) {
                    if (finalIsGoogle) {
                        channel = ChannelUtil.getChannelName(1);
                        isAccessible = !bindList.contains(String.valueOf(1));
                    }
                } else if (txt.equals("Facebook")) {
                    channel = ChannelUtil.getChannelName(2);
                    isAccessible = !bindList.contains(String.valueOf(2));
                } else if (txt.equals("Twitter")) {
                    channel = ChannelUtil.getChannelName(4);
                    isAccessible = !bindList.contains(String.valueOf(4));
                } else {
                    return;
                }
                // Bind mode: an unbound channel starts binding; a bound one shows a centered toast
                // with XXX in the message replaced by the channel name, then returns so the panel
                // stays open.
                if (isBind) {
                    if (isAccessible) {
                        PritatixSDK.getInstance(channel).bindAccount(null);
                    } else {
                        Toast toast= Toast.makeText(context, ResUtil.getString(context,"lt_bound_third_msg").replace("XXX", channel), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                } else {
                    // Switch mode: the switch goes straight through if the account has any binding
                    // or isFast is not "1". An unbound fast account first gets a tip dialog where
                    // only the left button switches, and the return keeps this panel open either
                    // way.
                    if (bindList.size() > 0 || !"1".equals(user.getIsFast())) {
                        PritatixSDK.getInstance(channel).switchAccount(null);
                    } else {
                        // Copied to a final local because channel is reassigned above, and the
                        // anonymous listener needs a final value.
                        final String channelName = channel;
                        OverseaShowTipDialogManager.getInstanse().showNoBindAccount(context, new OverseaShowTipDialogManager.DClickListener(){
                            @Override
                            public boolean left() {
                                PritatixSDK.getInstance(channelName).switchAccount(null);
                                return false;
                            }

                            @Override
                            public boolean right() {
                                return false;
                            }
                        });
                        return;
                    }
                }

                // Reached only after bindAccount or switchAccount was called.
                closeAll();
            }
        };
        // Row building mirrors AccountCenterDialog: each row gets its own animator, a
        // drag-feedback touch listener, a long-press squeeze and a click that defers itemListener
        // to the animation end.
        for (int i=0; i<len; ++i) {
            final View view = adapter.getView(i, null, itemPanel);
            final ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1f,0.6f, 1f);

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
                            // A release more than 5 pixels from the press along its main axis
                            // plays the squeeze; returning false keeps clicks working.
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
                    // A tap during the squeeze replaces the pending action, so it runs once.
                    scaleAnimator.removeAllListeners();
                    scaleAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // one-shot: run the click action only for this click's animation
                            scaleAnimator.removeListener(this);
                            // Passes the captured row, so itemListener reads this row's label tag.
                            itemListener.onClick(view);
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

    /**
     * Must be called before the sub-view callback runs, since the title, hint, icons and click
     * handling all read isBind; AccountCenterDialog calls it right after construction.
     */
    public void setShowBind() {
        this.isBind = true;
    }

}
