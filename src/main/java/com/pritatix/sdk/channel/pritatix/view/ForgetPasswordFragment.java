/*
 * Runs a two-step password recovery inside one fragment class: a confirm-account page that checks
 * the typed name against an email pattern and asks PritatixSdkUserLite to send a recovery mail,
 * and a success page with a countdown that gates resending. onCreateView picks the page from the
 * "page" argument. No arguments, or any other value, gives the confirm page. When the send reports
 * success, stickPage replaces the back stack with a fresh instance carrying page "SuccessRetrieve"
 * and the username, so each page is its own fragment instance sharing one layout.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixSdkUserLite;
import com.pritatix.sdk.util.ResUtil;

import java.util.Map;
import java.util.regex.Pattern;

public class ForgetPasswordFragment extends Fragment {
	final String EMAIL_EXP = "^(\\w-*\\.*)+@(\\w-?)+(\\.\\w{2,})+$";
	/**
	 * Starts false and is set only by the countdown callback, so resend clicks are ignored until a
	 * countdown has finished.
	 */
	private boolean canResend = false;

	private void initConfirmAccountPage(View view) {
		getActivity().setTitle(ResUtil.getString(getActivity(), "lt_find_pwd_text"));
		CheckBox checkbox = view.findViewById(ResUtil.getResId(getActivity(), "id", "agree_checkbox"));
		final EditText usernameEdit = view.findViewById(ResUtil.getResId(getActivity(), "id", "username"));
		Button confirmAccountBtn = view.findViewById(ResUtil.getResId(getActivity(), "id", "confirm_account_btn"));
		// sendEmail hands back a Map or null. The branches are tried in order: null, then a
		// success status ("1" or "success"), then a "result" of "0", then an error-code lookup.
		final Callable confirmAccountCallback = new Callable() {
			
			
			@Override
			public void call(final Object object) {
                Map map = (Map)object;
				confirmAccountCallback(map);
				
			}
			
			public void confirmAccountCallback(final Map map) {
				// posted to the page's view: an answer that comes after the page closed is dropped
				usernameEdit.post(new Runnable() {
					
					@Override
					public void run() {
						if (map == null) {
							showToast(getActivity(), ResUtil.getString(getActivity(), "lt_network_abnormal_msg"), Toast.LENGTH_LONG);
						} else if ("1".equals(map.get("status")) || "success".equals(map.get("status"))) {
							Bundle data = new Bundle();
							data.putString("username", usernameEdit.getText().toString());
							stickPage("SuccessRetrieve", data);
						} else if ("0".equals(map.get("result"))) {
							int contentView = ResUtil.getResId(getActivity(), "id", "fragment_placeholder");
							RegisterFragment newFragment = new RegisterFragment();
							Bundle data = new Bundle();
							data.putString("page", "ConfirmRegister");
							data.putString("username", usernameEdit.getText().toString());
							newFragment.setArguments(data);
							FragmentManager fm = ForgetPasswordFragment.this.getFragmentManager();
							FragmentTransaction ft = fm.beginTransaction();
							ft.hide(ForgetPasswordFragment.this);
							ft.add(contentView, newFragment);
							ft.addToBackStack(null);
							ft.commit();
						} else {
							// String.valueOf turns a missing status into the text "null", which is
							// then looked up like any other code.
							String status = String.valueOf(map.get("status"));
							String errorStr = ResUtil.getErrorcodeString(getActivity(), status);
							if (TextUtils.isEmpty(errorStr)) {
								errorStr = ResUtil.getString(getActivity(), "lt_network_abnormal_msg");
							} else {
								// Error texts may hold an "XXX" placeholder, filled with the
								// find-password title.
								errorStr = errorStr.replace("XXX", ResUtil.getString(getActivity(), "lt_find_pwd_text"));
							}
							showToast(getActivity(), errorStr, Toast.LENGTH_LONG);
						}
					}
				});
			
			}
		};

		confirmAccountBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String username = usernameEdit.getText().toString();
				if (TextUtils.isEmpty(username)) {
					showToast(getActivity(), ResUtil.getString(getActivity(), "lt_null_username_msg"), Toast.LENGTH_LONG);
					return;
				} else if(!Pattern.compile(EMAIL_EXP).matcher(username).matches()) {
					showToast(getActivity(), ResUtil.getString(getActivity(), "lt_username_no_email_msg"), Toast.LENGTH_LONG);
					return;
				}
				// the mail page shows once the server has sent the mail
				PritatixSdkUserLite.sendEmail(getActivity(), username, PritatixSdkUserLite.EMAIL_FINDPWD, confirmAccountCallback);
			}
		});
		
	}
	
	private void initSuccessRetrievePage(View view) {
		getActivity().setTitle(ResUtil.getString(getActivity(), "lt_find_pwd_text"));
		// Arguments are present here because onCreateView only takes this branch when the bundle
		// is non-null.
		final String username = getArguments().getString("username");
		LinearLayout confirmLayout = view.findViewById(ResUtil.getResId(getActivity(), "id", "confirm_page"));
		confirmLayout.setVisibility(View.GONE);
		LinearLayout successLayout = view.findViewById(ResUtil.getResId(getActivity(), "id", "success_page"));
		successLayout.setVisibility(View.VISIBLE);
		final CountdownWidget countDown = successLayout.findViewById(ResUtil.getResId(getActivity(), "id", "countdown_widget"));
		final TextView resendText = successLayout.findViewById(ResUtil.getResId(getActivity(), "id", "resend_text"));
		// Runs when a 60-step countdown ends and switches the resend text to its active colour and
		// wording.
		final Callable callback = new Callable() {

			@Override
			public void call(Object result) {
				canResend  = true;
				resendText.setTextColor(Color.parseColor("#478ce0"));
				resendText.setText(ResUtil.getString(getActivity(), "lt_resend_text"));
				resendText.setClickable(true);
			}
		};
		
		resendText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (canResend) {
					// Resend passes no callback, so its outcome is not shown. The link greys out
					// and a new countdown starts whatever the result.
					PritatixSdkUserLite.sendEmail(getActivity(), username, PritatixSdkUserLite.EMAIL_FINDPWD, null);
					canResend = false;
					resendText.setTextColor(Color.GRAY);
					resendText.setText(ResUtil.getString(getActivity(), "lt_resend_text1"));
					resendText.setClickable(false);
					countDown.startCountdown(getActivity(), 60, callback);
				}
			}
		});
		
		// The countdown starts as soon as the page opens, so the first resend is possible only
		// after it ends.
		countDown.startCountdown(getActivity(), 60, callback);
	}

	private void showToast(Context activity, CharSequence msg, int duration) {
		Toast toast = Toast.makeText(activity, msg, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Writes "page" into the caller's bundle. Every back-stack entry is popped first, so Back from
	 * the new page does not reach earlier stacked pages.
	 */
	private void stickPage(String page, Bundle data) {
		int contentView = ResUtil.getResId(getActivity(), "id", "fragment_placeholder");
		ForgetPasswordFragment newFragment = new ForgetPasswordFragment();
		data.putString("page", page);
		newFragment.setArguments(data);
		FragmentManager fm = getFragmentManager();
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(contentView, newFragment);
		ft.addToBackStack(null);
		ft.commit();
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View view = inflater.inflate(ResUtil.getResId(getActivity(), "layout", "fragment_findpwd"), container, false);
        
		Bundle bundle = this.getArguments();
		// Only the exact value "SuccessRetrieve" selects the success page.
		if (bundle != null && "SuccessRetrieve".equals(bundle.getString("page"))) {
			this.initSuccessRetrievePage(view);
		} else {
			this.initConfirmAccountPage(view);
		}
        return view;
    }
    
}
