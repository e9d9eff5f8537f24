/*
 * Builds a non-cancelable permission prompt on top of CustomScaleDialog and reports which button
 * was pressed. The icon, title and message are kept in fields and only read when the dialog's view
 * is created, so the setters have to be called before show(). Each setter swaps a blank value for
 * a fixed default. Both buttons dismiss the dialog before calling PermissionTipListener.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

/**
 * 权限确认对话框
 *
 */
public class PermissionConfirmDialog {
	
	private Context mContext;
	private CustomScaleDialog mDialog;
	private String mIcon;
	private String mTitle;
	private String mMsg;
	private PermissionTipListener mListener;
	
	//控件
	private ImageView iv_icon;
	private TextView alertdialog_title_text;
	private TextView tv_content;
	private Button btn_positive;
	private TextView btn_cancle;
	
	/**
	 * 构造
	 * @param context
	 */
	public PermissionConfirmDialog(Context context) {
		this.mContext = context;
		setContentView();
	}

	private void setContentView() {
		mDialog = CustomScaleDialog.newInstance(mContext, CustomScaleDialog.DIALOG_TYPE_NORMAL);
		// The true flag loads this one layout name for both orientations, without a suffix.
		mDialog.setContentView("lt_permission_confirm_dialog", true);
		mDialog.setCancelable(false);
		mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
			@Override
			public void setViewAction(View view, int screenOrientation) {
				// Controls are found by resource name in the inflated layout, then filled from the
				// stored icon name, title and message.
				iv_icon = view.findViewById(ResUtil.getResId(mContext, "id", "iv_icon"));
				alertdialog_title_text = view.findViewById(ResUtil.getResId(mContext, "id", "alertdialog_title_text"));
				tv_content = view.findViewById(ResUtil.getResId(mContext, "id", "tv_content"));
				
				btn_positive = view.findViewById(ResUtil.getResId(mContext, "id", "btn_positive"));
				btn_cancle = view.findViewById(ResUtil.getResId(mContext, "id", "btn_cancle"));
				
				iv_icon.setImageResource(ResUtil.getResId(mContext, "drawable", mIcon));
				alertdialog_title_text.setText(mTitle);
				tv_content.setText(mMsg);
				
				btn_positive.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Dismissing first means the dialog is gone before confirm() or cancel()
						// runs.
						dismiss();
						if (mListener != null) {
							mListener.confirm();
						}
					}
				});
				
				btn_cancle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dismiss();
						if (mListener != null) {
							mListener.cancel();
						}
					}
				});
				
			}
		});
	}
	
	/**
	 * 关闭对话框
	 */
	public void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
	
	/**
	 * 设置图标
	 * @param icon
	 */
	public void setIcon(String icon) {
		// A blank value falls back to the default drawable name given here.
		this.mIcon = PreCheck.isAnyBlank(icon)?"lt_ic_permission_phone":icon;
	}
	
	/**
	 * 设置监听
	 * @param listener
	 */
	public void setListener(PermissionTipListener listener) {
		this.mListener = listener;
	}

	/**
	 * 设置描述
	 * @param msg
	 */
	public void setMsg(String msg) {
		// Blank message and title likewise get fixed default text.
		this.mMsg = PreCheck.isAnyBlank(msg)?"无内容":msg;
	}
	
	/**
	 * 设置标题
	 * @param title
	 */
	public void setTitle(String title) {
		this.mTitle = PreCheck.isAnyBlank(title)?"提示":title;
	}
	
	/**
	 * 显示
	 */
	public void show() {
		if (mDialog != null) {
			// mContext must be an Activity, as it is cast before showing.
			mDialog.show((Activity) mContext);
		}
	}
	
	
	/**
	 * 权限提示监听器
	 * 
	 */
	public interface PermissionTipListener{
		
		/**
		 * 确定
		 */
		void confirm();
		
		/**
		 * 取消
		 */
		void cancel();
	}
}
