/*
 * Hosts an SDK layout in a frameless DialogFragment whose window size is worked out from screen
 * ratios. Callers configure it through the setters or newInstance, then call show(Activity).
 * onCreateView picks portrait or landscape by comparing display width and height, turns the
 * matching ratios into mWidth and mHeight, inflates the named layout and hands it to
 * IOnCreateViewListener. onResume then applies those sizes to the window, so the sizing fields
 * must be set before the view is created. Back key, cancel, dismiss and resume/pause events are
 * forwarded to the optional listener interfaces.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.ResUtil;

/**
 * 自定义大小缩放对话框加载views类
 *
 */
public class CustomScaleDialog extends DialogFragment {

	/**
	 * Chooses the landscape width ratio in newInstance: 0.8 of the screen width for this type, 0.5
	 * for any other value.
	 */
	public static final int DIALOG_TYPE_WITH_LOGO = 0;
	public static final int DIALOG_TYPE_NORMAL = 1;
	
	//屏幕方向：0横屏，1竖屏
	public int mScreenOrientation;
	
	/**
	 * Fractions of the display width or height used in onCreateView. Zero or below gives
	 * WRAP_CONTENT, a width above 1 or a height of 1 or more gives MATCH_PARENT, and anything else
	 * is multiplied by the display size in pixels.
	 */
	private float mPortraitWidthRatio = 0.9f;
	private float mPortraitHeightRatio = 0f;
	private float mLandscapeWidthRatio = 0.7f;
	private float mLandscapeHeightRatio = 0.7f;
	/**
	 * Width-to-height ratio. When above zero it derives whichever side was left as WRAP_CONTENT
	 * from the other, sized side; zero turns this off.
	 */
	private float mRatio = 0f;
	// 自动适配横竖布局，只加载一份布局
	private boolean isAutoAdaptLayout = false;

	/**
	 * Set in onCreateView and applied to the window in onResume; each holds either pixels or a
	 * negative LayoutParams constant.
	 */
	private int mWidth;
	private int mHeight;

	/**
	 * Whether the back key goes to mKeyListener; see the key handling set up in onCreateView.
	 */
	private boolean mHandleBackKey;
	
	private KeyListener mKeyListener;
	private LifeCycleListener mLifeCycleListener;
	private CancelDismissListener mCancelDismissListener;
	/**
	 * Layout resource name; unless isAutoAdaptLayout is set, a "_portrait" or "_landscape" suffix
	 * is added before lookup.
	 */
	private String mContentViewName;

	// 对话框名称
	protected String mDialogName = "";
	
	private IOnCreateViewListener mOnCreateViewListener;
	
	/**
	 * 构造
	 */
	public CustomScaleDialog() {
		super();
		// Theme 0 here; newInstance replaces it with the SDK dialog style.
		setStyle(STYLE_NO_FRAME, 0);
	}
	
	/**
	 * Hides the soft keyboard bound to the given view's window; any failure is printed and
	 * ignored.
	 */
	public static void hideKeyboard(View v) {
        try {
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}catch (Exception e){
        	e.printStackTrace();
		}
	}
	
	/**
	 * 构造
	 */
	public static CustomScaleDialog newInstance(Context context, int dialogType) {
		CustomScaleDialog dialog =  new CustomScaleDialog();
		//样式
		dialog.setStyle(STYLE_NO_FRAME, ResUtil.getResId(context, "style", ResId.id.lt_common_dialog_style));//设置样式
		//布局比例
		float landscapeWidthRatio;
		if (dialogType == DIALOG_TYPE_WITH_LOGO) {
			landscapeWidthRatio = 0.8f;
		}else {
			landscapeWidthRatio = 0.5f;
		}
		// Heights of -1 give WRAP_CONTENT in both orientations, and mRatio stays 0, so height
		// follows the content. Example: a 1920x1080 landscape screen with DIALOG_TYPE_WITH_LOGO
		// gives a width of 1920 x 0.8 = 1536 px.
		dialog.setLayoutRatio(0.85f, -1, landscapeWidthRatio, -1);
		return dialog;
	}
	
	/**
	 * 克隆对话框参数
	 * @param dialog
	 */
	public void cloneDialog(CustomScaleDialog dialog) {
		// Copies only the five size values into the other dialog; content name, listeners and
		// dialog name stay as they are.
		if (dialog != null) {
			dialog.setLayoutRatio(mPortraitWidthRatio, mPortraitHeightRatio, mLandscapeWidthRatio, mLandscapeHeightRatio, mRatio);
		}
	}
	
	/**
	 * 重写父类隐藏方法（隐藏后恢复全屏）
	 */
	@Override
	public void dismiss() {
		try{
			// Full screen is restored on the host activity before removal; a failure there does
			// not stop the dismissal.
			PhoneUtil.setFullScreen(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Does nothing unless the fragment is attached. On Android N and later the remove runs at
		// once with commitNowAllowingStateLoss; older versions use dismissAllowingStateLoss. Both
		// skip the saved-state check.
		if (isAdded()) {
		    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.remove(CustomScaleDialog.this);
				ft.commitNowAllowingStateLoss();
			} else {
				dismissAllowingStateLoss();
			}
		}
	}

	/**
	 * 重新显示
	 */
	public void display() {
		// Shows the existing dialog again after hide(); does nothing before the dialog exists.
		Dialog dialog = getDialog();
		if (dialog != null) {
			dialog.show();
		}
	}
	

	/**
	 * 隐藏对话框
	 */
	public void hide() {
		// Keeps the fragment attached and only hides the window, closing the soft keyboard first
		// through the decor view's window token.
		Dialog dialog = this.getDialog();
		if (dialog == null) return;
		if (dialog.getWindow() != null) {
			View view = dialog.getWindow().getDecorView();
			CustomScaleDialog.hideKeyboard(view);
		}
		dialog.hide();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (mCancelDismissListener != null) {
			mCancelDismissListener.onCancel();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Back is consumed only when mHandleBackKey is true and a KeyListener is set.
		// Otherwise returning false lets the dialog handle it as usual.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && mHandleBackKey) {
					if (mKeyListener != null) {
						mKeyListener.pressBackKey();
						return true;
					}
				}
				return false;
			}
		});

		// Display metrics from the activity decide orientation: width strictly greater than height
		// is landscape (0), otherwise portrait (1), so a square display counts as portrait.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		//获取宽高
		if (dm.widthPixels > dm.heightPixels) {
			mScreenOrientation = 0;
			// Width switches to MATCH_PARENT only above 1, so exactly 1 still multiplies and
			// yields the full pixel width. Height switches to MATCH_PARENT from 1 upward.
			if (mLandscapeWidthRatio <= 0) {
				mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else if (mLandscapeWidthRatio > 1) {
				mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
			} else {
				mWidth = (int) (dm.widthPixels * mLandscapeWidthRatio);
			}
			if (mLandscapeHeightRatio <= 0) {
				mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else if (mLandscapeHeightRatio >= 1) {
				mHeight = ViewGroup.LayoutParams.MATCH_PARENT;
			} else {
				mHeight = (int) (dm.heightPixels * mLandscapeHeightRatio);
			}
		}else {
			mScreenOrientation = 1;
			if (mPortraitWidthRatio <= 0) {
				mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else if (mPortraitWidthRatio > 1) {
				mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
			} else {
				mWidth = (int) (dm.widthPixels * mPortraitWidthRatio);
			}
			if (mPortraitHeightRatio <= 0) {
				mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else if (mPortraitHeightRatio >= 1) {
				mHeight = ViewGroup.LayoutParams.MATCH_PARENT;
			} else {
				mHeight = (int) (dm.heightPixels * mPortraitHeightRatio);
			}
		}
		//是否按纵横比
		if (mRatio > 0) {
			if (mWidth > 0 && mHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
				mHeight = (int) (mWidth/mRatio);
			} else if (mHeight > 0 && mWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
				mWidth = (int) (mHeight*mRatio);
			}
		}
		
		Activity activity = getActivity();
		
		// Example: content name lt_foo on a portrait screen looks up layout lt_foo_portrait; with
		// isAutoAdaptLayout it looks up lt_foo.
		int layoutId = ResUtil.getResId(activity, "layout", 
				isAutoAdaptLayout ? mContentViewName : mContentViewName + 
				(mScreenOrientation == 1 ? "_portrait" : "_landscape"));
		
		//整布局
		SupportGrayFrameLayout dialogLayout = new SupportGrayFrameLayout(activity);
		// The wrapper fills the width and wraps its height; the window size set in onResume bounds
		// it.
		dialogLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		// If inflation or the listener throws, the error is printed and the wrapper is still
		// returned, possibly empty.
		try {
			View view = View.inflate(activity, layoutId, null);
			if (view != null) {
				dialogLayout.addView(view);
			}
			if (mOnCreateViewListener != null) {
				// The listener receives the inflated view and the orientation code (0 landscape, 1
				// portrait) so it can bind controls.
				mOnCreateViewListener.setViewAction(view, mScreenOrientation);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dialogLayout;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (mCancelDismissListener != null) {
			mCancelDismissListener.onDismiss();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (mLifeCycleListener != null) {
			mLifeCycleListener.onPause();
		}
	}
	
	@Override
	public void onResume() {
		super.onStart();
		super.onResume();
		// Applies the size computed in onCreateView to the dialog window, then passes the activity
		// to DialogStack before notifying the lifecycle listener.
		Dialog dialog = this.getDialog();
		if (dialog != null) {
			Window window = dialog.getWindow();
			window.setLayout(mWidth, mHeight);
		}
		DialogStack.getInstance().onStart(getActivity());

		if (mLifeCycleListener != null) {
			mLifeCycleListener.onResume();
		}
	}

	/**
	 * 设置对话框消失或取消监听器
     *
	 * @param cancelDismissListener
	 */
	public void setCancelDismissListener(CancelDismissListener cancelDismissListener) {
		this.mCancelDismissListener = cancelDismissListener;
	}

	/**
	 * 设置是否可以按返回键取消
     *
	 * @param handleBackKey
	 */
	public void setHandleBackKey(boolean handleBackKey) {
		// Only takes effect together with setKeyListener; see the key handler in onCreateView.
		this.mHandleBackKey = handleBackKey;
	}

	/**
	 *
	 * 设置内容view
	 * @param contentViewName
	 * @param isAutoAdaptLayout true自适应横竖布局
	 */
	public void setContentView(String contentViewName, boolean isAutoAdaptLayout) {
		this.isAutoAdaptLayout = isAutoAdaptLayout;
		this.mContentViewName = contentViewName;
	}

	/**
	 * 设置名称
     *
	 * @param dialogName
	 */
	public void setDialogName(String dialogName) {
		this.mDialogName = dialogName;
	}
	
	/**
	 * 设置按键监听，设置了可以被取消时按返回键触发回调
     *
	 * @param keyListener
	 */
	public void setKeyListener(KeyListener keyListener) {
		this.mKeyListener = keyListener;
	}
	
	/**
	 * 设置不同布局显示的比例，占设备宽高的比例数值
     *
	 * @param portraitWidthRatio
	 * @param portraitHeightRatio
	 * @param landscapeWidthRatio
	 * @param landscapeHeightRatio
	 */
	public void setLayoutRatio(float portraitWidthRatio, float portraitHeightRatio,
			                   float landscapeWidthRatio, float landscapeHeightRatio) {
		// Leaves mRatio untouched, so an aspect ratio set earlier stays in force.
		this.mPortraitWidthRatio = portraitWidthRatio;
		this.mPortraitHeightRatio = portraitHeightRatio;
		this.mLandscapeWidthRatio = landscapeWidthRatio;
		this.mLandscapeHeightRatio = landscapeHeightRatio;
	}

	/**
	 * 设置不同布局显示的比例，占设备宽高的比例数值
     *
	 * @param portraitWidthRatio
	 * @param portraitHeightRatio
	 * @param landscapeWidthRatio
	 * @param landscapeHeightRatio
	 * @param ratio 纵横比例，大于零有效
	 */
	public void setLayoutRatio(float portraitWidthRatio, float portraitHeightRatio,
			                   float landscapeWidthRatio, float landscapeHeightRatio, float ratio) {
		this.mPortraitWidthRatio = portraitWidthRatio;
		this.mPortraitHeightRatio = portraitHeightRatio;
		this.mLandscapeWidthRatio = landscapeWidthRatio;
		this.mLandscapeHeightRatio = landscapeHeightRatio;
		this.mRatio = ratio;
	}
	
	/**
	 * 设置声明周期监听器，在Dialog的onResume和onPause生命周期才会触发
     *
	 * @param lifeCycleListener
	 */
	public void setLifeCycleListener(LifeCycleListener lifeCycleListener) {
		this.mLifeCycleListener = lifeCycleListener;
	}

	/**
	 * 设置对话框布局加载监听器
	 * 
	 * @param onCreateViewListener
	 */
	public void setOnCreateViewListener(
			IOnCreateViewListener onCreateViewListener) {
		this.mOnCreateViewListener = onCreateViewListener;
	}

	/**
	 * 显示对话框
	 * 
	 * @param activity
	 *            Activity
	 */
	public void show(Activity activity) {
		try {
			FragmentManager fragmentManager = activity.getFragmentManager();
			// An attached dialog is just shown again. Otherwise the fragment is removed in one
			// transaction and then added under mDialogName as its tag in another. Every commit
			// allows state loss, and exceptions are printed rather than thrown.
			if (isAdded()) {
				fragmentManager.beginTransaction().show(CustomScaleDialog.this)
						.commitAllowingStateLoss();
			} else {
				fragmentManager.beginTransaction()
						.remove(CustomScaleDialog.this).commitAllowingStateLoss();
				fragmentManager.beginTransaction()
						.add(CustomScaleDialog.this, mDialogName)
						.commitAllowingStateLoss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 对话框取消和消失监听器
	 * 
	 */
	public interface CancelDismissListener{
		/**
		 * 取消事件
		 */
		void onCancel();
		
		/**
		 * 消失事件
		 */
		void onDismiss();
	}

	/**
	 * 键盘监听器
	 *
	 */
	public interface KeyListener{
		/**
		 * 按返回键处理事件
		 */
		void pressBackKey();
	}

	/**
	 * 声明周期监听器
	 *
	 */
	public interface LifeCycleListener{
		/**
		 * 对应Dialog的onResume
		 */
		void onResume();
		
		/**
		 * 对应Dialog的onPause
		 */
		void onPause();
	}
	
	/**
	 * 事件接口
	 */
	public interface IOnCreateViewListener{
		/**
		 * 布局加载后执行
		 * @param view
		 * @param screenOrientation
		 */
		void setViewAction(View view, int screenOrientation);
	}
}
