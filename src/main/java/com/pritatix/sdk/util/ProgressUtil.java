/*
 * Keeps up to four static dialog slots (ppd, pd, pd_payTip, pd_wechatPay) and shows or hides
 * progress dialogs for an activity. Each show method first rejects a null, finishing or destroyed
 * activity and records the activity in one shared weak reference. It builds a new dialog only when
 * its slot holds none that is showing, so a repeat call while one is visible changes nothing and
 * drops the new message. The matching dismiss method closes the dialog only while its owner
 * activity is alive, clears the slot, and then asks PhoneUtil to restore full screen on the last
 * activity recorded by any show call.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;

import com.pritatix.sdk.view.CustomProgressDialog;

import java.lang.ref.WeakReference;

public class ProgressUtil {
	public static int TOP = Gravity.TOP;
	public static int BOTTOM = Gravity.BOTTOM;
	/**
	 * Last activity passed to any show method, held weakly so this static field does not keep it
	 * alive; every dismiss method reads it to restore full screen.
	 */
	private static WeakReference<Activity> reference;
	/**
	 * Filled only by the gravity and title overloads of show, and cleared by dismiss.
	 */
	private static ProgressDialog ppd;
	/**
	 * Shared by show(activity, msg, listener), showTip and showTipSupportCancelable, so while any
	 * of them has a dialog showing, the others do nothing until dismiss clears it.
	 */
	private static CustomProgressDialog pd;
	/**
	 * Non-cancelable pay tip, cleared only by dismissPayTip.
	 */
	private static CustomProgressDialog pd_payTip;

	/**
	 * Cleared only by dismissWechatPayTip.
	 */
	private static CustomProgressDialog pd_wechatPay;// 微信支付


	/**
	 * Closes both the ppd and pd slots. The dismiss call is skipped when the owner activity is
	 * null, finishing or destroyed, but the slot is still nulled so the next show builds a fresh
	 * dialog.
	 */
	public static void dismiss() {
		if (ppd != null) {
			if (ppd.isShowing() && !isDestroyed(ppd.getOwnerActivity())) {
				ppd.dismiss();
			}
			ppd = null;
		}
		if (pd != null) {
			if (pd.isShowing() && !isDestroyed(pd.getOwnerActivity())) {
				pd.dismiss();
			}
			pd = null;
		}

		// 恢复全屏
		try {
			// Any exception while restoring full screen is printed and swallowed, so dismiss never
			// throws from this step.
			if (reference != null) {
				PhoneUtil.setFullScreen(reference.get());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void dismissPayTip() {
		if (pd_payTip != null) {
			if (pd_payTip.isShowing() && !isDestroyed(pd_payTip.getOwnerActivity())) {
				pd_payTip.dismiss();
			}
			pd_payTip = null;
		}

		// 恢复全屏
		try {
			if (reference != null) {
				PhoneUtil.setFullScreen(reference.get());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void dismissWechatPayTip() {
		if (pd_wechatPay != null) {
			if (pd_wechatPay.isShowing() && !isDestroyed(pd_wechatPay.getOwnerActivity())) {
				pd_wechatPay.dismiss();
			}
			pd_wechatPay = null;
		}

		// 恢复全屏
		try {
			if (reference != null) {
				PhoneUtil.setFullScreen(reference.get());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null or finishing activity counts as destroyed. Activity.isDestroyed() exists only from
	 * API 17, so on older devices a non-finishing activity always reports false.
	 */
	public static boolean isDestroyed(Activity activity) {

		if (activity == null || activity.isFinishing()) {
			return true;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return activity.isDestroyed();
		}
		return false;
	}

	/**
	 * The gravity places the dialog window, for example TOP pins it to the top of the screen. The
	 * dialog theme is looked up by name as a style resource.
	 */
	public static void show(Activity activity, int gravity, String msg, DialogInterface.OnCancelListener listener) {
		if (isDestroyed(activity)) {
			return;
		}
		reference = new WeakReference<Activity>(activity);
		Activity mActivity = reference.get();
		if (mActivity == null) {
			return;
		}
		// Empty branch: a dialog that is already showing keeps its old message and listener, and
		// the new ones are ignored.
		if (ppd != null && ppd.isShowing()) {
		} else {
			int style = ResUtil.getResId(mActivity, "style", "CustomDialog");
			ppd = new ProgressDialog(mActivity, style);
			ppd.setOwnerActivity(mActivity);
			ppd.setMessage(msg);
			ppd.setCancelable(true);
			ppd.getWindow().setGravity(gravity);
			ppd.setOnCancelListener(listener);
			ppd.show();
		}
	}

	/**
	 * Same flow as the gravity overload, but with a title and the default theme, and it writes to
	 * the same ppd slot.
	 */
	public static void show(Activity activity, String title, String msg, DialogInterface.OnCancelListener listener) {
		if (isDestroyed(activity)) {
			return;
		}
		reference = new WeakReference<Activity>(activity);
		Activity mActivity = reference.get();
		if (mActivity == null) {
			return;
		}
		if (ppd != null && ppd.isShowing()) {
		} else {
			ppd = new ProgressDialog(mActivity);
			ppd.setOwnerActivity(mActivity);
			ppd.setTitle(title);
			ppd.setMessage(msg);
			ppd.setCancelable(true);
			ppd.setOnCancelListener(listener);
			ppd.show();
		}
	}

	/**
	 * Builds a cancelable custom dialog in the shared pd slot; the back key cancels it and calls
	 * the listener.
	 */
	public static void show(Activity activity, String msg, DialogInterface.OnCancelListener listener) {
		if (isDestroyed(activity)) {
			return;
		}
		reference = new WeakReference<Activity>(activity);
		Activity mActivity = reference.get();
		if (mActivity == null) {
			return;
		}
		if (pd != null && pd.isShowing()) {
		} else {
			pd = new CustomProgressDialog(mActivity);
			pd.setOwnerActivity(mActivity);
			pd.setMessage(msg);
			pd.setCancelable(true);
			pd.setOnCancelListener(listener);
			pd.show();
		}
	}

	/**
	 * Blocks both the back key and outside taps, so only dismissPayTip can close this dialog.
	 */
	public static void showPayTip(Activity activity, String msg) {
		if (isDestroyed(activity)) {
			return;
		}
		reference = new WeakReference<Activity>(activity);
		Activity mActivity = reference.get();
		if (mActivity == null) {
			return;
		}
		if (pd_payTip != null && pd_payTip.isShowing()) {
		} else {
			pd_payTip = new CustomProgressDialog(mActivity);
			pd_payTip.setOwnerActivity(mActivity);
			pd_payTip.setMessage(msg);
			pd_payTip.setCancelable(false);
			pd_payTip.setCanceledOnTouchOutside(false);
			pd_payTip.show();
		}
	}

	/**
	 * Non-cancelable tip in the pd slot; only dismiss closes it.
	 */
	public static void showTip(Activity activity, String msg) {
		if (isDestroyed(activity)) {
			return;
		}
		reference = new WeakReference<Activity>(activity);
		Activity mActivity = reference.get();
		if (mActivity == null) {
			return;
		}
		if (pd != null && pd.isShowing()) {
		} else {
			pd = new CustomProgressDialog(mActivity);
			pd.setOwnerActivity(mActivity);
			pd.setMessage(msg);
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}
	}

	/**
	 * One flag drives both back-key cancel and outside-tap cancel. For example, cancelable=false
	 * locks the dialog until dismiss runs.
	 */
	public static void showTipSupportCancelable(Activity activity, String msg, boolean cancelable) {
		if (isDestroyed(activity)) {
			return;
		}
		reference = new WeakReference<Activity>(activity);
		Activity mActivity = reference.get();
		if (mActivity == null) {
			return;
		}
		if (pd != null && pd.isShowing()) {
		} else {
			pd = new CustomProgressDialog(mActivity);
			pd.setOwnerActivity(mActivity);
			pd.setMessage(msg);
			pd.setCancelable(cancelable);
			pd.setCanceledOnTouchOutside(cancelable);
			pd.show();
		}
	}

	//微信支付
	public static void showWechatPayTip(Activity activity, String msg, DialogInterface.OnCancelListener listener){
		// The back key cancels this dialog but outside taps do not; cancelling reports to the
		// listener that is attached after show().
		if (isDestroyed(activity)) {
			return;
		}
		reference = new WeakReference<Activity>(activity);
		Activity mActivity = reference.get();
		if (mActivity == null) {
			return;
		}
		if (pd_wechatPay != null && pd_wechatPay.isShowing()) {
		} else {
			pd_wechatPay = new CustomProgressDialog(mActivity);
			pd_wechatPay.setOwnerActivity(mActivity);
			pd_wechatPay.setMessage(msg);
			pd_wechatPay.setCancelable(true);
			pd_wechatPay.setCanceledOnTouchOutside(false);
			pd_wechatPay.show();
			pd_wechatPay.setOnCancelListener(listener);
		}
	}

}
