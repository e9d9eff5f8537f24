package com.pritatix.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.pritatix.sdk.util.ResUtil;

/**
 * Progress dialog built from the "lt_progress_dialog" layout: a spinner and a message line.
 * The "CustomDialog" style is used when present, else the context's dialog theme.
 */
public class CustomProgressDialog extends Dialog {
    private CharSequence mMessage;
    private TextView mMessageView;

    public CustomProgressDialog(Context context) {
        super(context, ResUtil.getResId(context, "style", "CustomDialog"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtil.getLayoutId(getContext(), "lt_progress_dialog"));
        mMessageView = findViewById(ResUtil.getId(getContext(), "lt_progress_msg"));
        setMessage(mMessage);
    }

    /**
     * May be called before or after show; the text is kept until the view exists.
     */
    public void setMessage(CharSequence message) {
        mMessage = message;
        if (mMessageView != null) {
            mMessageView.setText(message);
        }
    }
}
