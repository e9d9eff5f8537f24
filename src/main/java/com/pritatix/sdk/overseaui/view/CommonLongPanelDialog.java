package com.pritatix.sdk.overseaui.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.dialog.IDialog;
import com.pritatix.sdk.util.ResUtil;

/**
 * Panel dialog kept on DialogStack: a frame ("lt_long_panel") with a back and a close button
 * around a sub layout named by the subclass. The sub view is filled by the
 * IOnCreateSubViewListener when the dialog is first shown, i.e. when it is pushed.
 */
public class CommonLongPanelDialog extends Dialog implements IDialog {
    private Activity mActivity;
    private String mContentViewName;
    // true: one layout for both orientations; false: <name>_portrait / <name>_landscape
    private boolean isAutoAdaptLayout;
    private int mBackVisible = View.GONE;
    private int mCloseVisible = View.GONE;
    private IOnCreateSubViewListener mOnCreateSubViewListener;

    public CommonLongPanelDialog(Activity activity) {
        super(activity, ResUtil.getResId(activity, "style", "PritatixCustomDialog"));
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // 0 landscape, 1 portrait, as in CustomScaleDialog
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int orientation = dm.widthPixels > dm.heightPixels ? 0 : 1;

        setContentView(ResUtil.getLayoutId(mActivity, "lt_long_panel"));
        View back = findViewById(ResUtil.getId(mActivity, "lt_panel_back"));
        back.setVisibility(mBackVisible);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        View close = findViewById(ResUtil.getId(mActivity, "lt_panel_close"));
        close.setVisibility(mCloseVisible);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanAll();
            }
        });
        FrameLayout content = findViewById(ResUtil.getId(mActivity, "lt_panel_content"));
        int subLayout = ResUtil.getLayoutId(mActivity, isAutoAdaptLayout ? mContentViewName
                : mContentViewName + (orientation == 1 ? "_portrait" : "_landscape"));
        View subView = getLayoutInflater().inflate(subLayout, content, false);
        content.addView(subView);
        if (mOnCreateSubViewListener != null) {
            mOnCreateSubViewListener.setSubViewAction(subView, orientation);
        }
        int width = (int) (dm.widthPixels * (orientation == 1 ? 0.9f : 0.6f));
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * @param contentViewName   name of the sub layout
     * @param isAutoAdaptLayout true: the same layout in both orientations
     */
    public void setContentView(String contentViewName, boolean isAutoAdaptLayout) {
        this.mContentViewName = contentViewName;
        this.isAutoAdaptLayout = isAutoAdaptLayout;
    }

    public void setBackVisible(int visibility) {
        mBackVisible = visibility;
    }

    public void setCloseVisible(int visibility) {
        mCloseVisible = visibility;
    }

    public void setOnCreateSubViewListener(IOnCreateSubViewListener listener) {
        mOnCreateSubViewListener = listener;
    }

    /**
     * Closes this panel and brings back the one under it.
     */
    public void back() {
        DialogStack.getInstance().pop(mActivity);
    }

    /**
     * Closes every panel on the stack.
     */
    public void cleanAll() {
        DialogStack.getInstance().clear();
    }

    @Override
    public void display() {
        show();
    }

    /**
     * While this panel is the top of the stack it is popped (the stack then dismisses it and
     * shows the one below), so a panel closed directly or by the back key leaves no stale entry.
     */
    @Override
    public void dismiss() {
        if (DialogStack.getInstance().isShow(this, mActivity)) {
            DialogStack.getInstance().pop(mActivity);
        } else {
            super.dismiss();
        }
    }

    public interface IOnCreateSubViewListener {
        /**
         * Runs once the sub layout is inflated.
         * @param subView     the inflated sub layout
         * @param orientation 0 landscape, 1 portrait
         */
        void setSubViewAction(View subView, int orientation);
    }
}
