/*
 * Keeps one process-wide stack of dialogs so that only the top one is visible: push hides the
 * current top before showing the new one, and pop dismisses the top and redisplays the one
 * beneath. Every method synchronizes on the singleton. On API 17 and later, push and onStart do
 * nothing and pop returns null once the activity is destroyed.
 */
package com.pritatix.sdk.dialog;

import android.app.Activity;
import android.os.Build;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import java.util.ArrayList;
import java.util.List;

public class DialogStack {
	/**
	 * volatile keeps the double-checked creation in getInstance from exposing a half-built
	 * instance.
	 */
	private static volatile DialogStack _instance = null;
	private List<IDialog> dialogStack = new ArrayList<>();

	private DialogStack() {

	}

	public static DialogStack getInstance() {
		if (_instance == null) {
			synchronized (DialogStack.class) {
				if (_instance == null) {
					_instance = new DialogStack();
				}
			}
		}
		return _instance;
	}

	public synchronized void clear() {
		// Dismisses from the top down, removing each entry before it is dismissed.
		while (dialogStack.size() > 0) {
			IDialog dialog = dialogStack.remove(dialogStack.size() - 1);
			dialog.dismiss();
		}
	}

	public synchronized boolean isShow(IDialog dialog, Activity activity) {
		if (dialog == null) {
			return false;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (activity.isDestroyed()) {
				return false;
			}
		}
		int dialogSize = dialogStack.size();
		if (dialogSize < 1) {
			return false;
		}
		IDialog iDialog = dialogStack.get(dialogSize - 1);
		// Identity check: true only when this exact dialog is the top entry.
		return iDialog == dialog;
	}

	public synchronized void onStart(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (activity.isDestroyed()) {
				return;
			}
		}
		int dialogSize = dialogStack.size();
		if (dialogSize > 1) {
			// Hides every dialog except the top one; with three stacked, indices 0 and 1 are
			// hidden.
			for (int i = 0; i < dialogSize - 1; i++) {
				dialogStack.get(i).hide();
			}
		}
	}

	public synchronized IDialog pop(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (activity.isDestroyed()) {
				return null;
			}
		}
		int dialogSize = dialogStack.size();
		if (dialogSize < 1) {
			return null;
		}
		IDialog iDialog = dialogStack.remove(dialogSize - 1);
		iDialog.dismiss();
		dialogSize = dialogStack.size();
		if (dialogSize > 0) {
			dialogStack.get(dialogSize - 1).display();
		}
		return iDialog;
	}

	public synchronized void push(IDialog dialog, Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (activity.isDestroyed()) {
				return;
			}
		}
		if (dialog == null) {
			return;
		}
		int dialogLength = dialogStack.size();
		if (dialogLength > 0) {
			// A dialog already anywhere in the stack is rejected with a log entry, so an instance
			// appears at most once.
			if (dialogStack.contains(dialog)) {
				BaseUtil.logErrorMsg(ConstantUtil.TAG, "弹窗栈中已有相同的弹窗，无法添加");
				return;
			}
			dialogStack.get(dialogLength - 1).hide();
		}
		dialogStack.add(dialog);
		dialog.show();
	}
}
