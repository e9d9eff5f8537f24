/*
 * A Dialog that can only be built through its Builder, which copies the cancel behaviour, the
 * layout name and a view callback into the dialog. Screen orientation comes from a properties
 * value at construction. onCreate resolves the layout by name and wraps it in a
 * SupportGrayFrameLayout. It pads the content away from a display notch, reusing a size cached in
 * SharedPreferences or asking NotchScreenManager once, then hands the view to the callback and
 * installs the wrapper as content. dismiss puts the owning Activity back into full screen.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.pritatix.notchlib.INotchScreen;
import com.pritatix.notchlib.NotchScreenManager;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

/**
 * Every constructor is private, so instances come only from Builder.build, which also sets the
 * fields onCreate reads.
 */
public class SystemBaseDialog extends Dialog {

    private Context mCtx;
    private String mContentViewName;
    /**
     * 0 means landscape (property blank or "0") and 1 means portrait. It picks the layout suffix
     * and the padded side, and it is passed on to the view listener.
     */
    private int mScreenOrientation;
    private IOnCreateViewListener mOnCreateViewListener;
    /**
     * When true, the layout name is used unchanged; otherwise an orientation suffix is appended in
     * onCreate.
     */
    private boolean isAutoAdaptLayout = false;

    private SystemBaseDialog(Context context) {
        super(context, ResUtil.getResId(
                context, "style", ResId.id.lt_common_dialog_style));
        init(context);
    }

    private SystemBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private SystemBaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context ctx) {
        mCtx = ctx;

        String propertiesValue = PropertiesUtil.getPropertiesValue("screenOrientation");
        if(PreCheck.isAnyBlank(propertiesValue) || propertiesValue.equalsIgnoreCase("0")) {
            mScreenOrientation = 0;
        } else {
            mScreenOrientation = 1;
        }
    }

    private void setCanceled(final boolean canceled) {
        setCanceledOnTouchOutside(canceled);
        // Returning true consumes the key. A non-cancelable dialog therefore swallows back presses
        // with repeat count 0, and a cancelable one lets the default handling close it.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0
                        && (!canceled);
            }
        });
    }

    /**
     * This overload only records the name and flag, and inflation waits for onCreate. It is
     * distinct from Dialog.setContentView(View), which onCreate calls at its end.
     */
    private void setContentView(String viewName, boolean isAutoAdaptLayout) {
        this.isAutoAdaptLayout = isAutoAdaptLayout;
        mContentViewName = viewName;
    }

    private void setOnCreateViewListener(IOnCreateViewListener listener) {
        mOnCreateViewListener = listener;
    }

    @Override
    public void dismiss(){
        super.dismiss();
        // mCtx is cast to Activity; a context of any other kind throws here, the exception is
        // printed, and the dismissal itself has already finished.
        try {
            PhoneUtil.setFullScreen((Activity) mCtx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        //允许内容显示在刘海区域
        NotchScreenManager notchScreenManager = NotchScreenManager.getInstance();
        // The window must allow drawing into the notch area before content is set, otherwise the
        // padding below would have nothing to avoid.
        notchScreenManager.setDisplayInNotch(window);

        int resId;
        // For example, the name "dlg" resolves to "dlg_landscape" when the orientation is 0 and to
        // "dlg_portrait" otherwise, unless auto-adapt is set.
        if(isAutoAdaptLayout) {
            resId = ResUtil.getResId(mCtx, "layout", mContentViewName);
        } else {
            if (mScreenOrientation == 0) {
                resId = ResUtil.getResId(mCtx, "layout", mContentViewName + "_landscape");
            } else {
                resId = ResUtil.getResId(mCtx, "layout", mContentViewName + "_portrait");
            }
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,// width
                FrameLayout.LayoutParams.WRAP_CONTENT// height
        );
        // Wrapping the content in the gray layout lets the channel config desaturate the whole
        // dialog without touching the inflated layout.
        SupportGrayFrameLayout layout = new SupportGrayFrameLayout(mCtx);
        layout.setLayoutParams(params);

        final View view = View.inflate(mCtx, resId, null);

        //根据刘海屏尺寸设置内容的padding
        boolean has_get_notch_screen_info = (boolean) SharedPreferencesUtil.get(mCtx, "has_get_notch_screen_info", false);
        //只要请求过获取刘海屏尺寸，就不再重复触发请求，直接使用保存的尺寸
        if(has_get_notch_screen_info) {
            // A stored value of 0 means no usable notch was found, so the view keeps its own
            // padding. A value of 80 in landscape gives left padding 90 and 16 on the other sides.
            int notch_screen_rect = (int) SharedPreferencesUtil.get(mCtx, "notch_screen_rect", 0);
            if(notch_screen_rect > 0) {
                if(mScreenOrientation == 0) {
                    view.setPadding(notch_screen_rect + 10, 16, 16, 16);
                } else {
                    view.setPadding(16, notch_screen_rect + 10, 16, 16);
                }
            }
        } else {
            BaseUtil.logDebugMsg("com.pritatix.sdk", "隐私协议页面获取全面屏尺寸");
            // The result arrives through a callback, and it can come after the view has already
            // been added below; the padding is then set on the live view.
            notchScreenManager.getNotchInfo((Activity) mCtx, window, new INotchScreen.NotchScreenCallback() {
                @Override
                public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "Is this screen notch? " + notchScreenInfo.hasNotch);
                    if(notchScreenInfo.hasNotch){
                        // Each qualifying rect overwrites the saved size and the padding, so the
                        // last one in the list wins. In landscape only rects whose right edge is
                        // under 200 px count as left-side notches; in portrait every rect's bottom
                        // is used.
                        for (Rect rect : notchScreenInfo.notchRects){
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "notch screen Rect =  " + rect.toShortString());
                            //获取当前横竖屏状态
                            if(mScreenOrientation == 0) {//横屏
                                //如果 right < 200 代表这是左刘海
                                if(rect.right < 200) {
                                    if(rect.right <= 0) {
                                        // A non-positive edge is replaced by 35 dp converted to
                                        // pixels, so the saved size is always positive.
                                        rect.right = ApkUtil.dp2px(mCtx, 35);
                                    }
                                    //保存刘海屏尺寸，留作后用
                                    SharedPreferencesUtil.put(mCtx, "notch_screen_rect", rect.right);
                                    view.setPadding(rect.right + 10, 16, 16, 16);
                                }
                            } else {//竖屏
                                if(rect.bottom <= 0) {
                                    rect.bottom = ApkUtil.dp2px(mCtx, 35);
                                }
                                SharedPreferencesUtil.put(mCtx, "notch_screen_rect", rect.bottom);
                                view.setPadding(16, rect.bottom + 10, 16, 16);
                            }
                        }
                    }
                }
            });
            // The flag is written as soon as the query is started, not when it answers. Later
            // dialogs read the cache and get 0, meaning no padding, if the callback stored
            // nothing.
            SharedPreferencesUtil.put(mCtx, "has_get_notch_screen_info", true);
        }

        if (view != null) {
            layout.addView(view);
        }
        if (mOnCreateViewListener != null) {
            // The listener receives the inflated view itself rather than the gray wrapper, plus
            // the orientation code, so it can find and bind widgets before the dialog shows.
            mOnCreateViewListener.setViewAction(view, mScreenOrientation);
        }
        // This installs the gray wrapper through Dialog's View overload, not the private String
        // overload above.
        setContentView(layout);
    }

    /**
     * Collects settings into a Params object; each setter returns the builder for chaining.
     */
    public static class Builder {
        private final Params params;

        /**
         * 构造函数
         *
         * @param context
         */
        public Builder(Context context) {
            params = new Params(context);
        }

        /**
         * 构建dialog
         */
        public SystemBaseDialog build() {
            // The one-argument constructor looks up the common dialog style by name through
            // ResUtil.
            SystemBaseDialog dialog = new SystemBaseDialog(params.context);
            dialog.setContentView(params.contentViewName, params.autoAdaptLayout);
            dialog.setOnCreateViewListener(params.onCreateViewListener);
            dialog.setCanceled(params.canceled);
            return dialog;
        }

        /**
         * set canceled
         *
         * @param canceled
         * @return this builder
         */
        public Builder setCanceled(boolean canceled) {
            params.canceled = canceled;
            return this;
        }

        /**
         * set content view layout name
         *
         * @return this builder
         */
        public Builder setContentView(String contentViewName, boolean isAutoAdaptLayout) {
            params.contentViewName = contentViewName;
            params.autoAdaptLayout = isAutoAdaptLayout;
            return this;
        }

        /**
         * set need padding top
         *
         * @return this builder
         */
        public Builder setNeedPaddingTop(boolean need) {
            params.needPaddingTop = need;
            return this;
        }

        /**
         * set view listener
         *
         * @return this builder
         */
        public Builder setOnCreateViewListener(IOnCreateViewListener onCreateViewListener) {
            params.onCreateViewListener = onCreateViewListener;
            return this;
        }

    }

    /**
     * Plain holder passed from the Builder to build; its fields default to false or null until a
     * setter runs.
     */
    private static class Params {
        public Context context;
        public boolean canceled;
        public String contentViewName;
        public boolean autoAdaptLayout = false;
        public boolean needPaddingTop = false;
        public IOnCreateViewListener onCreateViewListener;

        /**
         * 构造函数
         *
         * @param context
         */
        public Params(Context context) {
            this.context = context;
        }

    }

    public interface IOnCreateViewListener {
        /**
         * Called once per onCreate, after notch handling and before the content is installed.
         */
        void setViewAction(View contentView, int screenOrientation);
    }
}
