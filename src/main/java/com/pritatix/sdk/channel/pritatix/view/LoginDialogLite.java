/*
 * Shows the SDK's home and login dialogs over a host activity and wires their buttons. Each show
 * method dismisses the current dialog if isVisible is set, builds a new CustomScaleDialog for a
 * named layout, and adds it with a state-loss-tolerant commit. CustomScaleDialog calls back
 * through setViewAction with an orientation, which decides whether the close views exist. A login
 * submit is validated, waits for a permission grant, then passes a UserBean with the encrypted
 * password and mHandler to PritatixSdkUserLite.doSdkLogin. isVisible becomes true on each show and
 * false only in dismiss(), so closing from a dialog button leaves it true.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.PritatixSdkUserLite;
import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.StringUtil;
import com.pritatix.sdk.view.CustomScaleDialog;
import com.pritatix.sdk.view.DeleteableListAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialogLite {
	
	private Activity mActivity;
	private Handler mHandler;
	private CustomScaleDialog mDialog;
	/**
	 * Set together with mDialog, so whenever it is true mDialog is non-null and safe to dismiss.
	 */
	private boolean isVisible = false;
	private PopupWindow mPopupWindow;
	
	// 显示登录界面
	public void showLoginPage() {
		// Only one dialog is meant to be up at a time: the current one is dismissed before mDialog
		// is replaced.
		if (isVisible)
			mDialog.dismissAllowingStateLoss();
		
		mDialog = new CustomScaleDialog();
		mDialog.setContentView("login", false);
		mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {

			@Override
			public void setViewAction(View view, int orientation) {
				initLoginPageViewAction(view, orientation);
			}
		});
		
		FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
		ft.add(mDialog, "loginDialog");
		// A commit that allows state loss still succeeds if the activity has already saved its
		// state.
		ft.commitAllowingStateLoss();

		isVisible = true;
	}

	// 显示首页界面
	public void showHomePage() {
		if (isVisible)
			mDialog.dismissAllowingStateLoss();
		
		mDialog = new CustomScaleDialog();
		mDialog.setContentView("home", false);
		mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {

			@Override
			public void setViewAction(View view, int orientation) {
				initHomePageViewAction(view, orientation);
			}
		});
		FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
		ft.add(mDialog, "homeDialog");
		ft.commitAllowingStateLoss();

		isVisible = true;
	}

	// 初始化首页界面视图和事件
	private void initHomePageViewAction(View view, int orientation) {
		int registerId = ResUtil.getResId(mActivity, "id", "register");
		int loginId = ResUtil.getResId(mActivity, "id", "login");
		int leftId = ResUtil.getResId(mActivity, "id", "left");
		int ltcloseId = ResUtil.getResId(mActivity, "id", "ltclose");
		
		RelativeLayout register = view.findViewById(registerId);
		RelativeLayout login = view.findViewById(loginId);
		ImageView close = view.findViewById(leftId);
		
		// The "ltclose" view is bound to confirm, and its handler behaves exactly like close's.
		ImageView confirm = view.findViewById(ltcloseId);
		
		register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PritatixSDK.getInstance().register(null);
			}
		});
		login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showLoginPage();
			}
		});
		RelativeLayout guest = view.findViewById(ResUtil.getResId(mActivity, "id", "guest_login"));
		guest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
               PritatixSDK.getInstance().fastRegister(null);
               
    			// Guest login closes the dialog right after starting fastRegister. Register only
    			// starts its flow and leaves this dialog open.
    			if (mDialog != null)
    				mDialog.dismissAllowingStateLoss();
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// getIntent returns the activity's own Intent object, so the extras added here are
				// part of the intent later passed to setResult.
				Intent intent = mActivity.getIntent();
				Bundle bundle = new Bundle();
				JSONObject object = new JSONObject();
				try {
					object.put("message", "cancel");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The result holds the JSON text {"message":"cancel"} under
				// BaseConstantUtil.RESULT.
				bundle.putString(BaseConstantUtil.RESULT, object.toString());
				intent.putExtras(bundle);
				mActivity.setResult(BaseConstantUtil.REQUEST_CODE_NO_BACK, mActivity.getIntent());
				if (mDialog != null)
					mDialog.dismissAllowingStateLoss();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = mActivity.getIntent();
				Bundle bundle = new Bundle();
				JSONObject object = new JSONObject();
				try {
					object.put("message", "cancel");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				bundle.putString(BaseConstantUtil.RESULT, object.toString());
				intent.putExtras(bundle);
				mActivity.setResult(BaseConstantUtil.REQUEST_CODE_NO_BACK, mActivity.getIntent());
				if (mDialog != null)
					mDialog.dismissAllowingStateLoss();
			}
		});
	}

	// 初始化登录界面视图和事件
	private void initLoginPageViewAction(View view, int orientation) {
		int usernameId = ResUtil.getResId(mActivity, "id", "username");
		int passwordId = ResUtil.getResId(mActivity, "id", "password");
		int loginSubmitId = ResUtil.getResId(mActivity, "id", "login_submit_text");
		int findPwdId = ResUtil.getResId(mActivity, "id", "find_pwd");
		int registerId = ResUtil.getResId(mActivity, "id", "registers");
		int pushId = ResUtil.getResId(mActivity, "id", "push");
		// The close views exist only in orientation 1. Otherwise the ids stay 0 and the views
		// null, and the same check guards their listeners below.
		int leftId = 0, ltcloseId = 0;
		if (orientation == 1) {
			leftId = ResUtil.getResId(mActivity, "id", "left");
			ltcloseId = ResUtil.getResId(mActivity, "id", "ltclose");
		}
		
		final EditText usernameEdit = view.findViewById(usernameId);
		final EditText passwordEdit = view.findViewById(passwordId);
		// The default typeface is set and characters are masked through the transformation method.
		passwordEdit.setTypeface(Typeface.DEFAULT);
		passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
		TextView loginView = view.findViewById(loginSubmitId);
		TextView findPwdView = view.findViewById(findPwdId);
		TextView registerView = view.findViewById(registerId);
		ImageView pushView = view.findViewById(pushId);
		ImageView closeView = null, confirmView = null;
		if (orientation == 1) {
			closeView = view.findViewById(leftId);
			confirmView = view.findViewById(ltcloseId);
		}
		
		loginView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String username = usernameEdit.getText().toString();
				final String password = passwordEdit.getText().toString();
				// A non-null value is the message for the first missing field, and it stops the
				// submit.
				String errorMsg = checkLoginInfo(username, password);
				if (errorMsg != null) {
					showLoginTip(errorMsg);
					return;
				}
				
				// The login request is built only inside onPermissionGranted. If the permission is
				// not granted, this code sends nothing.
				PermissionUtil.requestPermission(mActivity, PermissionUtil.CODE_READ_PHONE_STATE, ResUtil.getString(mActivity, "lt_request_permission_msg"), new PermissionUtil.PermissionGrant() {
					
					@Override
					public void onPermissionGranted(int requestCode) {
						UserBean userBean = new UserBean();
						userBean.setGame(PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME));
			               userBean.setChannelNo(PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE));
				         userBean.setUsername(username);
				         // The typed password goes into the bean only after DesUtil encryption
				         // with BaseConstantUtil.G_1.
				         userBean.setUserpwd(DesUtil.encrypt(password, BaseConstantUtil.G_1));
					           
					           
					     // The dialog is not dismissed here. It stays up while doSdkLogin runs
					     // with the handler given to the constructor.
					     PritatixSdkUserLite.doSdkLogin(mActivity, userBean, mHandler, false);
						
					}
				}, 2);
			}
		});
		findPwdView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PritatixSDK.getInstance().findPwd(null);
			}
		});
		registerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PritatixSDK.getInstance().register(null);
			}
			
		});
		
		if (orientation == 1) {
			closeView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mDialog != null)
						mDialog.dismissAllowingStateLoss();
				}
			});
			confirmView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mDialog != null)
						mDialog.dismissAllowingStateLoss();
				}
			});
		}
		
		// Cleared each time a login page is wired, so the next dropdown is built against this
		// page's fields.
		mPopupWindow = null ;
		pushView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once built, the popup is toggled: the first click creates it and later clicks
				// show or hide it.
				if (mPopupWindow != null) {
					if (LoginDialogLite.this.mPopupWindow.isShowing()) {
						LoginDialogLite.this.mPopupWindow.dismiss();
						mPopupWindow.setFocusable(false);
					} else {
						mPopupWindow.showAsDropDown(usernameEdit, 10, 0);
					}
				} else {
					popupWindow(usernameEdit, passwordEdit);
				}
				
			}
		});
	}
	
	/**
	 * Builds the saved-account dropdown from PritatixUserManagerLite's history. Layout and view
	 * ids are resolved by name through getIdentifier. Rows can be deleted after confirmation, and
	 * picking a row fills both fields and closes the popup.
	 */
	public void popupWindow(final EditText usernameEdit, final EditText passwordEdit) {
		final List<String> userList = PritatixUserManagerLite.getInstance().getUserHistoryList(mActivity);
		
		Resources res = mActivity.getResources();
		int popupLayoutId = res.getIdentifier("popupwindow", "layout", mActivity.getPackageName());
		int userLayoutId = res.getIdentifier("user_list", "layout", mActivity.getPackageName());
		int userNameId = res.getIdentifier("user_name", "id", mActivity.getPackageName());
		int listViewId = res.getIdentifier("listView1", "id", mActivity.getPackageName());
		
		View view = LayoutInflater.from(mActivity).inflate(popupLayoutId, null);
		ListView listView = view.findViewById(listViewId);
		DeleteableListAdapter adapter  = new DeleteableListAdapter(mActivity, userLayoutId, userNameId, userList);
		adapter.setDeleteListener(new DeleteableListAdapter.OnDeleteListener() {

			@Override
			public void delete(String item) {
				PritatixUserManagerLite.getInstance().deleteByUsername(mActivity, item);
			}
		});
		adapter.setNeedConfirm(true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position indexes the same userList that was handed to the adapter.
				String usernameStr = userList.get(position);
				// The stored password for that name goes straight into the password field, so the
				// user can log in without typing it.
				String password = PritatixUserManagerLite.getInstance().getPassword(mActivity, usernameStr);
				passwordEdit.setText(password);
				usernameEdit.setText(usernameStr); 
				mPopupWindow.dismiss();
			}
		});

		// The width is taken from the username field when the popup is first built. The height is
		// a fixed 300 pixels.
		mPopupWindow = new PopupWindow(view, usernameEdit.getWidth(), 300);
		mPopupWindow.setFocusable(true);
		// A background drawable lets this focusable popup be closed by touches outside it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		mPopupWindow.showAsDropDown(usernameEdit, 10, 0);
		
	}

	public void showLoginTip(String tip) {
		Toast toast = Toast.makeText(mActivity, tip, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Username is checked before password. The result is null only when both are non-empty.
	 */
	private String checkLoginInfo(String username, String password) {
		String errorMsg = null;
		if (StringUtil.isEmpty(username)) {
			errorMsg = ResUtil.getString(mActivity, "lt_input_username_msg");
		} else if (StringUtil.isEmpty(password)) {
			errorMsg = ResUtil.getString(mActivity, "lt_input_password_msg");
		}
		return errorMsg;

	}

	/**
	 * Only stores the activity and handler. Nothing appears until a show method is called.
	 */
	public LoginDialogLite(Activity activity, Handler handler) {
		this.mActivity = activity;
		this.mHandler = handler;
	}

	/**
	 * Clears isVisible even when no dialog exists, and dismisses only the latest mDialog.
	 */
	public void dismiss() {
		isVisible = false;
		if (mDialog != null)
			mDialog.dismissAllowingStateLoss();
	}

	/**
	 * This reports the flag, not the dialog's actual state. After a dismissal from a dialog button
	 * it still returns true.
	 */
	public boolean isVisible() {
		return isVisible;
	}

}
