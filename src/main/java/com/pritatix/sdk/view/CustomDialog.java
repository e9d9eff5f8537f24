/*
 * A frameless DialogFragment that shows a content view set beforehand and sizes its window from
 * the screen and a dialog type. The factories store the type in the arguments, and onCreate reads
 * it back. onCreateView turns the type and the screen orientation into a width and height, then
 * onStart applies that size to the window. Subclasses can change the size by overriding
 * adjustWindowWidth and adjustWindowHeight, which run after the defaults are computed.
 */
package com.pritatix.sdk.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CustomDialog extends DialogFragment {
	private static final String ARG_DIALOG_TYPE = "param1";
	private int mType = DIALOG_TYPE_NORMAL;
	public static final int DIALOG_TYPE_NORMAL = 0;
	public static final int DIALOG_TYPE_TEL = 1;
	private View mContentView;
	private int mWidth;
	private int mHeight;

	/**
	 * Creates the subclass by reflection, so dialogClass needs an accessible no-argument
	 * constructor. A null class or a failed instantiation prints the stack trace and returns null.
	 */
	public static <T extends CustomDialog> T newInstance(int dialogType, Class<T> dialogClass) {
		if (dialogClass == null) {
			return null;
		}
		try {
			T fragment = dialogClass.newInstance();
			Bundle args = new Bundle();
			args.putInt(ARG_DIALOG_TYPE, dialogType);
			fragment.setArguments(args);
			fragment.setStyle(STYLE_NO_FRAME, 0);
			return fragment;
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static CustomDialog newInstance(int dialogType) {
		CustomDialog fragment = new CustomDialog();
		Bundle args = new Bundle();
		args.putInt(ARG_DIALOG_TYPE, dialogType);
		fragment.setArguments(args);
		fragment.setStyle(STYLE_NO_FRAME, 0);
		return fragment;
	}

	/**
	 * Hook called at the end of onCreateView; by default it returns the computed value unchanged.
	 */
	protected int adjustWindowHeight() {
		return mHeight;
	}

	protected int adjustWindowWidth() {
		return mWidth;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments, or no stored type, mType ends as DIALOG_TYPE_NORMAL, since getInt
		// defaults to 0.
		if (getArguments() != null) {
			final Bundle arguments = getArguments();
			mType = arguments.getInt(ARG_DIALOG_TYPE);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		switch (mType) {
			case DIALOG_TYPE_NORMAL:
				// Wider than tall counts as landscape: a 1920x1080 screen gives a 1344x756 normal
				// window. A 1080-wide portrait screen gives 972px width with wrap-content height.
				if (metrics.widthPixels > metrics.heightPixels) {
					mWidth = (int) (metrics.widthPixels * 0.7);
					mHeight = (int) (metrics.heightPixels * 0.7);
				} else {
					mWidth = (int) (metrics.widthPixels * 0.9);
					mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
				break;
			// A 1080x1920 portrait screen gives an 864x576 window for this type.
			case DIALOG_TYPE_TEL:
				if (metrics.widthPixels > metrics.heightPixels) {
					mWidth = (int) (metrics.widthPixels * 0.5);
					mHeight = (int) (metrics.heightPixels * 0.5);
				} else {
					mWidth = (int) (metrics.widthPixels * 0.8);
					mHeight = (int) (metrics.heightPixels * 0.3);
				}
				break;
			default:
				mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
				mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
				break;
		}
		mWidth = adjustWindowWidth();
		mHeight = adjustWindowHeight();
		// Returns the view given to setContentView, so that must be called before the fragment
		// creates its view.
		return mContentView;
	}

	@Override
	public void onStart() {
		super.onStart();
		final Dialog dialog = getDialog();
		if (dialog != null) {
			// The size is applied here, once the dialog window exists, using the values computed
			// in onCreateView.
			dialog.getWindow().setLayout(mWidth, mHeight);
		}
	}

	public void setContentView(View view) {
		mContentView = view;
	}
}
