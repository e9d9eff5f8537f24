/*
 * Shows a non-cancelable alert with a title, a message and one or two buttons, configured from a
 * JSON string, and reports the pressed button to a callback. The constructor lays the parsed
 * config over built-in defaults, and showTips builds and shows the dialog from those fields.
 */
package com.pritatix.sdk.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomAlertDialog;

import java.util.Map;

public class ShowTipsDialog {
    private Activity mActivity;
    private Callable mCallable;
    private String mTitle = "温馨提示";

    private String mTips = "系统检测到非法模块，请卸载相关应用后再重启游戏，提醒您严格遵守游戏用户协议并检查系统环境，系统将进一步确认是否追加封停处罚。";

    private String mBtnCount = "1";

    public ShowTipsDialog(Activity context, String configStr, Callable callback) {
        this.mActivity = context;
        this.mCallable = callback;
        try {
            // Each of title, tips and btnCount replaces its default only when present and
            // non-blank. If parsing or a cast throws, fields set before the failure keep their new
            // values and the rest stay at their defaults.
            Map result = JsonUtil.getInstance().fromJson(configStr, Map.class);
            if (!PreCheck.isAnyBlankOrNull((String) result.get("title"))) {
                this.mTitle = (String) result.get("title");
            }
            if (!PreCheck.isAnyBlankOrNull((String) result.get("tips"))) {
                this.mTips = (String) result.get("tips");
            }
            if (!PreCheck.isAnyBlankOrNull((String) result.get("btnCount"))) {
                this.mBtnCount = (String) result.get("btnCount");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showTips() {
        CustomAlertDialog builder = new CustomAlertDialog(mActivity)
                .setTitle(mTitle)
                .setMessage(mTips)
                .setPositiveButton(ResUtil.getString(mActivity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (mCallable != null) {
                            // Confirm reports 1 and cancel reports 0, each only when a callback
                            // was given.
                            mCallable.call(1);
                        }
                    }
                })
                .setCancelable(false);
        // Only the exact string "2" adds a cancel button; any other value, such as "3", leaves
        // just the confirm button.
        if ("2".equals(this.mBtnCount)) {
            builder.setNegativeButton(ResUtil.getString(mActivity, "lt_cancel_text"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (mCallable != null) {
                        mCallable.call(0);
                    }
                }
            });
        }
        builder.create().show();
    }
}
