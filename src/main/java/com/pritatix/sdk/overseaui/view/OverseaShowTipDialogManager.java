/*
 * Exposes one named prompt per situation; each resolves its title, message and two button labels
 * from string resources by key. Every prompt funnels into the seven-argument showDialog, which
 * creates a fresh OverseaCommonDialog, translates its two button clicks into DClickListener.left()
 * and right(), and hands the dialog to DialogStack. If the listener returns true, the click is
 * swallowed and the dialog stays. If it returns false, or no listener was given, the left button
 * ends with dialog.cleanAll() and the right with dialog.back(). A single shared instance is
 * reached through getInstanse().
 */
package com.pritatix.sdk.overseaui.view;

import android.app.Activity;
import android.view.View;

import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.ResUtil;

public class OverseaShowTipDialogManager {
    /**
     * Holder-class idiom: the JVM's class-initialisation guarantees create the instance once and
     * safely across threads without explicit locking.
     */
    private static class InstanceHolder {
        private static final OverseaShowTipDialogManager instance = new OverseaShowTipDialogManager();
    }

    public static OverseaShowTipDialogManager getInstanse() {
        // 在内部类被加载和初始化时，才创建instance实例对象
        return InstanceHolder.instance;
    }

    /**
     * 游客升级提示
     */
    public void showGuestUpgrade(Activity context, final DClickListener listener) {
        // Uses the six-argument overload, so this prompt gets the two-button layout.
        showDialog(context,
                ResUtil.getString(context, "lt_hint_text"),
                ResUtil.getString(context, "lt_guest_upgrade_msg"),
                ResUtil.getString(context, "lt_confirm_text"),
                ResUtil.getString(context, "lt_cancel_text"),
                listener);
    }

    /**
     * 游客创建账号提示
     */
    public void showGuestCreate(Activity context, final DClickListener listener) {
        showDialog(context,
                ResUtil.getString(context, "lt_hint_text"),
                ResUtil.getString(context, "lt_guest_create_msg"),
                ResUtil.getString(context, "lt_confirm_text"),
                ResUtil.getString(context, "lt_cancel_text"),
                listener);
    }

    /**
     * 绑定账号提示
     */
    public void showGuestGotoBind(Activity context, final DClickListener listener) {
        // The resource whose key ends in _right labels the left button, which calls
        // listener.left(). The one ending in _left labels the right button, which calls
        // listener.right().
        showDialog(context,
                ResUtil.getString(context, "lt_guest_no_bind_title"),
                ResUtil.getString(context, "lt_guest_no_bind_content"),
                ResUtil.getString(context, "lt_guest_no_bind_right"),
                ResUtil.getString(context, "lt_guest_no_bind_left"),
                listener
        );
    }


    /**
     * 显示绑定帐号
     */
    public void showAccountBinded(Activity activity, final DClickListener listener) {
        // Passes true, so the single-button layout is chosen; the right-button text and its click
        // wiring are still set on the dialog.
        showDialog(activity,
                ResUtil.getString(activity, "lt_hint_text"),
                ResUtil.getString(activity, "lt_account_binded_msg"),
                ResUtil.getString(activity, "lt_confirm_text"),
                ResUtil.getString(activity, "lt_cancel_text"),
                true, listener);
    }

    /**
     * 显示绑定提示
     */
    public void showBindRemind(Activity activity, final DClickListener listener) {
        showDialog(activity,
                ResUtil.getString(activity, "lt_hint_text"),
                ResUtil.getString(activity, "lt_bind_remind_msg"),
                ResUtil.getString(activity, "lt_confirm_text"),
                ResUtil.getString(activity, "lt_cancel_text"),
                listener);
    }


    /**
     * 显示切换账号提示
     */
    public void showSwitchRemind(Activity activity, final DClickListener listener) {
        showDialog(activity,
                ResUtil.getString(activity, "lt_hint_text"),
                ResUtil.getString(activity, "lt_switch_remind_msg"),
                ResUtil.getString(activity, "lt_confirm_text"),
                ResUtil.getString(activity, "lt_cancel_text"),
                listener);
    }

    /**
     * 自动登录失败
     */
    public void showAutoLoginFail(Activity activity, final DClickListener listener) {
        showDialog(activity,
                ResUtil.getString(activity, "lt_hint_text"),
                ResUtil.getString(activity, "lt_auto_login_fail_msg"),
                ResUtil.getString(activity, "lt_confirm_text"),
                ResUtil.getString(activity, "lt_cancel_text"),
                listener
        );
    }

    /**
     * 取消隐私条款
     */
    public void showCancelPrivacyPolicy(Activity activity, final DClickListener listener) {
        // The right button here is labelled from lt_back_text instead of lt_cancel_text; it still
        // leads to listener.right() and then dialog.back().
        showDialog(activity,
                ResUtil.getString(activity, "lt_hint_text"),
                ResUtil.getString(activity, "lt_cancel_privacy_policy_msg"),
                ResUtil.getString(activity, "lt_confirm_text"),
                ResUtil.getString(activity, "lt_back_text"),
                listener);
    }

    /**
     * 激活游戏提示
     */
    public void showActivateGame(Activity activity, final DClickListener listener) {
        showDialog(activity,
                ResUtil.getString(activity, "lt_hint_text"),
                ResUtil.getString(activity, "lt_activate_game_msg"),
                ResUtil.getString(activity, "lt_confirm_text"),
                ResUtil.getString(activity, "lt_cancel_text"),
                listener
        );
    }

    /**
     * 切换账号，未绑定游客账号提示
     */
    public void showNoBindAccount(Activity activity, final DClickListener listener) {
        showDialog(activity,
                ResUtil.getString(activity, "lt_switch_account_text"),
                ResUtil.getString(activity, "lt_switch_without_bind_msg"),
                ResUtil.getString(activity, "lt_continue_switch_text"),
                ResUtil.getString(activity, "lt_cancel_text"),
                listener);
    }

    /**
     * 充值违规
     */
    public void showBanRecharge(Activity activity, final DClickListener listener) {
        // Here the help text is on the left and confirm on the right, the reverse of the
        // confirm/cancel order used by most other prompts.
        showDialog(activity,
                ResUtil.getString(activity, "lt_hint_text"),
                ResUtil.getString(activity, "lt_account_recharge_due"),
                ResUtil.getString(activity, "lt_login_help_text"),
                ResUtil.getString(activity, "lt_confirm_text"),
                listener);
    }

    public void showBanLoginForViolationRecharge(Activity activity, final DClickListener listener) {
        showDialog(activity,
                ResUtil.getString(activity, "lt_hint_text"),
                ResUtil.getString(activity, "lt_account_recharge_due_nologin"),
                ResUtil.getString(activity, "lt_login_help_text"),
                ResUtil.getString(activity, "lt_confirm_text"),
                listener);
    }

    /**
     * Both methods are called on the main click path of the dialog. Returning true stops the
     * default closing step, so the implementation must close the dialog itself if it should go
     * away.
     */
    public interface DClickListener {
        /**
         * @return true=拦截
         */
        boolean left();

        /**
         * @return true=拦截
         */
        boolean right();
    }


    /**
     * 非海外用户提示（单按钮）
     */
    public void showNonOverseasUsersDialog(Activity activity, final DClickListener listener) {
        // Single-button layout like showAccountBinded, with the message taken from lt_net_erro and
        // a help label on the left.
        showDialog(activity,
                ResUtil.getString(activity, "lt_hint_text"),
                ResUtil.getString(activity, "lt_net_erro"),
                ResUtil.getString(activity, "lt_login_help_text"),
                ResUtil.getString(activity, "lt_confirm_text"),
                true, listener);
    }

    /**
     * Default overload: always requests the two-button layout.
     */
    private void showDialog(Activity activity, String title, String content, String leftBtnText, String rightBtnText, final DClickListener listener) {
        showDialog(activity, title, content, leftBtnText, rightBtnText, false, listener);
    }

    /**
     * leftBtnText labels the dialog's left button, which leads to listener.left(); rightBtnText
     * labels the right button, which leads to listener.right().
     */
    private void showDialog(Activity activity, String title, String content, String leftBtnText, String rightBtnText, boolean isSingleButton, final DClickListener listener) {
        // A new dialog is built per call, so showing the same prompt twice pushes two separate
        // instances.
        final OverseaCommonDialog dialog = new OverseaCommonDialog(activity, isSingleButton);
        // All setters run before the push, so the fields are already filled when the dialog's
        // sub-view callback reads them.
        dialog.setTitle(title)
                .setMessage(content)
                .setLeftButton(leftBtnText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a null listener the check is skipped and the dialog always closes
                        // on a left click.
                        if (listener != null) {
                            if (listener.left()) {
                                return;
                            }
                        }
                        // The left path finishes with cleanAll() while the right path finishes
                        // with back(), so the two buttons close the dialog through different
                        // calls.
                        dialog.cleanAll();
                    }
                })
                .setRightButton(rightBtnText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            if (listener.right()) {
                                return;
                            }
                        }
                        dialog.back();
                    }
                });
        // The dialog is handed to DialogStack together with the activity instead of being shown
        // directly here.
        DialogStack.getInstance().push(dialog, activity);
    }
}
