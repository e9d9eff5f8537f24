/*
 * Builds and shows an alert with a title, a message and one or two buttons, collecting the texts,
 * click listeners and cancel flag through chained setters. create() tries three forms in turn: a
 * scalable dialog on the custom_scale_dialog layout, a scalable dialog on an lt_ or jys_ alert
 * layout, and a platform AlertDialog when neither layout resolves. The scalable forms fill their
 * views in initDialogContent when the view is created. show() and dismiss() act on whichever
 * dialog create() made, and do nothing before create().
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

public class CustomAlertDialog {
	private CustomScaleDialog mDialog;
	private AlertDialog mAlertDialog;
	private Activity mActivity;
	private String mTitle;
	private String mMessage;
	private String mPositiveBtnName;
	private String mNegativeBtnName;
	private DialogInterface.OnClickListener mPositiveBtnListener;
	private DialogInterface.OnClickListener mNegativeBtnListener;
	private boolean isCancelable = true;
	/**
	 * Read once when the object is built; create() uses it to choose between the lt and jys
	 * layouts.
	 */
	private String mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
	
	public CustomAlertDialog(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Text sizes come from the laid-out view heights, so this runs in a pre-draw callback where
	 * the heights are known. It removes itself first so it runs only once. The title gets 0.75 of
	 * its height. The message height is integer-divided by 5 before scaling, so a 203px message
	 * gives 40 * 0.8 = 32px text.
	 */
	private void adjustTextSize(final Activity activity, final View rootView) {
		rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				rootView.getViewTreeObserver().removeOnPreDrawListener(this);
				final TextView titleText = rootView.findViewById(ResUtil.getResId(activity, "id", ResId.id.alertdialog_title_text));
				titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleText.getHeight() * 0.75f);
				final TextView message = rootView.findViewById(ResUtil.getResId(activity, "id", ResId.id.alertdialog_message));
				message.setTextSize(TypedValue.COMPLEX_UNIT_PX, message.getHeight() / 5 * 0.8f);
				Button button = rootView.findViewById(ResUtil.getResId(activity, "id", ResId.id.btn_negative));
				// If the negative button is shown (its row too), both buttons are shown and each gets
				// half its height times 0.8. A 50px button gives 20px text. Otherwise only the single
				// button is sized.
				if (button.isShown()) {
					final Button positive = rootView.findViewById(ResUtil.getResId(activity, "id", ResId.id.btn_positive));
					positive.setTextSize(TypedValue.COMPLEX_UNIT_PX, positive.getHeight() / 2 * 0.8f);
				} else {
					button = rootView.findViewById(ResUtil.getResId(activity, "id", ResId.id.btn_single));
				}
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX, button.getHeight() / 2 * 0.8f);
				// Returning true lets this frame draw with the new sizes.
				return true;
			}
		});
	}
	/**
	 * Builds the custom_scale_dialog form. When that layout is missing, mDialog stays unset so
	 * create() falls back to the other forms.
	 */
	private void createDialog() {
	    if (ResUtil.getResId(mActivity, "layout", ResId.layout.custom_scale_dialog) <= 0) {
	        return;
        }
        mDialog = new CustomScaleDialog();
        mDialog.setContentView("custom_scale_dialog", true);
        mDialog.setDialogName("alertDialog");
        mDialog.setCancelable(isCancelable);
        final FragmentManager fragmentManager = mActivity.getFragmentManager();
        // The fragment whose id equals the back stack count is checked for being a visible
        // CustomScaleDialog. If it is, its cloneDialog receives the new dialog in place of the
        // fixed ratios below.
        Fragment fragment = fragmentManager.findFragmentById(fragmentManager.getBackStackEntryCount());
        if (fragment instanceof CustomScaleDialog && fragment.isVisible()) {
            ((CustomScaleDialog)fragment).cloneDialog(mDialog);
        } else {
            mDialog.setLayoutRatio(0.96f, -1f, 0.75f, -1f, 1.78f);
        }
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View view, int screenOrientation) {
                // Only this form gets text sizing; the lt and jys dialogs built in create() run
                // initDialogContent alone.
                initDialogContent(mDialog.getDialog(), view);
                adjustTextSize(mActivity, view);
            }
        });
        mDialog.setHandleBackKey(true);

        mDialog.setKeyListener(new CustomScaleDialog.KeyListener() {
            @Override
            public void pressBackKey() {
                if (mNegativeBtnListener != null) {
                    mNegativeBtnListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
    }

	/**
	 * Fills the view from the stored fields each time a view is created. Two buttons are used only
	 * when both names are set. Otherwise the single button shows the positive name, else the
	 * negative name, else the lt_confirm_text string.
	 */
	private void initDialogContent(final Dialog dialog, View view) {
		setTitle(view, mTitle);
		setMessage(view, mMessage);
		dialog.setCancelable(isCancelable);
		if (mPositiveBtnName != null && mNegativeBtnName != null) {
			Button positiveButton = view.findViewById(ResUtil.getResId(mActivity, "id", ResId.id.btn_positive));
			positiveButton.setText(mPositiveBtnName);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPositiveBtnListener != null) {
						// Every button passes null as the DialogInterface and dismisses the dialog
						// itself after the listener returns.
						mPositiveBtnListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
					}
					dialog.dismiss();
				}
			});
			Button negativeButton = view.findViewById(ResUtil.getResId(mActivity, "id", ResId.id.btn_negative));
			negativeButton.setText(mNegativeBtnName);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mNegativeBtnListener != null) {
						mNegativeBtnListener.onClick(null, Dialog.BUTTON_NEGATIVE);
					}
					dialog.dismiss();
				}
			});
		} else {
			Button button = view.findViewById(ResUtil.getResId(mActivity, "id", ResId.id.btn_single));
			String buttonName = mPositiveBtnName !=null ? mPositiveBtnName: mNegativeBtnName;
			button.setText(buttonName !=null ? buttonName : ResUtil.getString(mActivity, ResId.string.lt_confirm_text));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The single button stands for whichever button was set, so it fires the
					// positive listener and then the negative one, each only if present.
					if (mPositiveBtnListener != null) {
						mPositiveBtnListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
					}
					if (mNegativeBtnListener != null) {
						mNegativeBtnListener.onClick(null, Dialog.BUTTON_NEGATIVE);
					}
					dialog.dismiss();
				}
			});
			button.setVisibility(View.VISIBLE);
			// When the layout has btn_two, that whole row is hidden. Layouts without it get the
			// positive and negative buttons hidden one by one, which also sends adjustTextSize
			// down its single-button branch.
			final int resId = ResUtil.getResId(mActivity, "id", ResId.id.btn_two);
			ViewGroup buttonRow = null;
			if (resId > 0) {
				buttonRow = view.findViewById(resId);
			}
			if (buttonRow != null) {
				buttonRow.setVisibility(View.GONE);
			} else {
				Button hiddenButton = view.findViewById(ResUtil.getResId(mActivity, "id", ResId.id.btn_positive));
				hiddenButton.setVisibility(View.GONE);
				hiddenButton = view.findViewById(ResUtil.getResId(mActivity, "id", ResId.id.btn_negative));
				hiddenButton.setVisibility(View.GONE);
			}
		}
	}

	private void setMessage(View view, String message) {
		TextView messageView = view.findViewById(ResUtil.getResId(mActivity, "id", ResId.id.alertdialog_message));
		messageView.setText(message);
		String language = PhoneUtil.getLanguage(mActivity);
		// Only English, as the bare code or an en- tag, switches to left alignment; other
		// languages keep the layout's gravity.
		if (language.equals("en") || language.startsWith("en-")) {
			messageView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
	}

	private void setTitle(View view,String title) {
		TextView titleText = view.findViewById(ResUtil.getResId(mActivity, "id", ResId.id.alertdialog_title_text));
		int visible;
		// A null or empty title hides the title view with GONE, so it takes no space.
		if (!TextUtils.isEmpty(title)) {
			visible = View.VISIBLE;
			titleText.setText(title);
		} else {
			visible = View.GONE;
		}
		titleText.setVisibility(visible);
	}

	/**
	 * Call the setters first, because the AlertDialog fallback copies the title, message, buttons
	 * and cancel flag at this point.
	 */
	public CustomAlertDialog create() {
		createDialog();
		if (mDialog != null) {
			return this;
		}
		String layoutPrefix = "lt";
		boolean isJys = false;
		// A numeric game value not starting with 2 selects the jys layout. So 1001 gives
		// jys_custom_alert_dialog, while 2001 or a non-numeric value gives lt_custom_alert_dialog.
		if (PreCheck.isNum(mGame) && !mGame.startsWith("2")) {
			isJys = true;
			layoutPrefix = "jys";
		}
		int layoutId = ResUtil.getResId(mActivity, "layout", layoutPrefix + "_custom_alert_dialog");
		// Whether this layout inflates decides between the scalable form and the platform
		// AlertDialog.
		View textEntryView = layoutId > 0? View.inflate(mActivity, layoutId, null) : null;
		if (textEntryView != null) {
			mDialog = CustomScaleDialog.newInstance(mActivity, CustomScaleDialog.DIALOG_TYPE_NORMAL);
			mDialog.setContentView(layoutPrefix + "_custom_alert_dialog", isJys);
			if (!isJys) {
				mDialog.setLayoutRatio(-1f, -1f, -1f, -1f);
			}
			mDialog.setDialogName("ltAlertDialog");
			mDialog.setCancelable(isCancelable);
			mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
				@Override
				public void setViewAction(View view, int screenOrientation) {
					initDialogContent(mDialog.getDialog(), view);
				}
			});
		} else {
			// Platform fallback: title, message, names and listeners are copied now, so later
			// setters do not change this dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle(mTitle);
			builder.setMessage(mMessage);
			builder.setCancelable(isCancelable);
			builder.setNegativeButton(mNegativeBtnName, mNegativeBtnListener);
			builder.setPositiveButton(mPositiveBtnName, mPositiveBtnListener);
			mAlertDialog = builder.create();
		}
		return this;
	}

	/**
	 * Acts on the custom dialog if create() made one, otherwise on the AlertDialog. Before
	 * create() neither exists and the call does nothing.
	 */
	public void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
		} else if (mAlertDialog != null) {
			mAlertDialog.dismiss();
		}
	}

	public CustomAlertDialog setCancelable(boolean cancel) {
		isCancelable = cancel;
		return this;
	}

	public CustomAlertDialog setMessage(CharSequence sequence) {
		mMessage = sequence.toString();
		return this;
	}

	/**
	 * name must be non-null because toString is called on it. A negative name together with a
	 * positive name selects the two-button layout.
	 */
	public CustomAlertDialog setNegativeButton(CharSequence name, DialogInterface.OnClickListener listener) {
		mNegativeBtnName = name.toString();
		mNegativeBtnListener = listener;
		return this;
	}

	public CustomAlertDialog setPositiveButton(CharSequence name, DialogInterface.OnClickListener listener) {
		mPositiveBtnName = name.toString();
		this.mPositiveBtnListener = listener;
		return this;
	}

	public CustomAlertDialog setTitle(CharSequence title) {
		mTitle = title.toString();
		return this;
	}

	public void show() {
		if (mDialog != null) {
	    	mDialog.show(mActivity);
		} else if (mAlertDialog != null) {
	    	mAlertDialog.show();
		}
	}
}
