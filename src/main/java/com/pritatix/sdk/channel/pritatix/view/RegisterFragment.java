/*
 * Runs the email-register page and its confirm page inside one inflated layout, switching between
 * them by visibility. A click checks the fields, builds a UserBean with the encrypted password,
 * shows a wait tip and sends the request. The reply is handled back on the UI thread: success
 * opens the confirm page, and anything else shows a toast. The confirm page runs a countdown whose
 * callback re-enables the resend link, and the first start and every resend share that callback.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixSdkUserLite;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Account register page: an email account, a password and its repeat, sent to the email
 * register interface. After a successful register (or when opened with page "ConfirmRegister"
 * and a username) it shows the confirm page, where the activation mail can be sent again and
 * the login button goes back to the login dialog.
 */
public class RegisterFragment extends Fragment {
	final String EMAIL_EXP = "^(\\w-*\\.*)+@(\\w-?)+(\\.\\w{2,})+$";
	/**
	 * Guards the resend link. setOnClickListener makes the text clickable at once, so this flag,
	 * set only by the countdown callback, keeps early taps from sending mail.
	 */
	private boolean canResend = false;

	private void initRegisterPage(final View view) {
		getActivity().setTitle(ResUtil.getString(getActivity(), "lt_register_text"));
		final EditText usernameEdit = view.findViewById(ResUtil.getResId(getActivity(), "id", "username"));
		final EditText passwordEdit = view.findViewById(ResUtil.getResId(getActivity(), "id", "password"));
		final EditText confirmEdit = view.findViewById(ResUtil.getResId(getActivity(), "id", "password_confirm"));
		Button registerBtn = view.findViewById(ResUtil.getResId(getActivity(), "id", "register_btn"));
		registerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Activity activity = getActivity();
				// Only the username is trimmed. Spaces in the password count toward its length and
				// must be repeated in the confirm field.
				final String username = usernameEdit.getText().toString().trim();
				String password = passwordEdit.getText().toString();
				// Checks run in order and stop at the first failure, so each click shows at most
				// one toast.
				if (TextUtils.isEmpty(username)) {
					showToast(activity, ResUtil.getString(activity, "lt_null_username_msg"));
					return;
				} else if (!Pattern.compile(EMAIL_EXP).matcher(username).matches()) {
					showToast(activity, ResUtil.getString(activity, "lt_username_no_email_msg"));
					return;
				} else if (TextUtils.isEmpty(password)) {
					showToast(activity, ResUtil.getString(activity, "lt_input_password_msg"));
					return;
				} else if (password.length() < 6 || password.length() > 20) {
					showToast(activity, ResUtil.getString(activity, "lt_password_length_msg"));
					return;
				} else if (!password.equals(confirmEdit.getText().toString())) {
					showToast(activity, ResUtil.getString(activity, "lt_password_not_same_msg"));
					return;
				}
				UserBean userBean = new UserBean();
				userBean.setUsername(username);
				// encrypted as the login dialog sends it, so the same password logs in
				userBean.setUserpwd(DesUtil.encrypt(password, BaseConstantUtil.G_1));
				userBean.setGame(PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME));
				userBean.setChannelNo(PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE));
				userBean.setLang(PhoneUtil.getLanguage(activity));
				ProgressUtil.showTip(activity, ResUtil.getString(activity, "lt_wait_register_msg"));
				PritatixSdkUserLite.emailRegister(userBean, new Callable<Map>() {

					@Override
					public void call(final Map map) {
						// The reply may arrive on another thread, so views and toasts are touched
						// only inside runOnUiThread. The activity captured at click time is used
						// throughout.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ProgressUtil.dismiss();
								// A null map means no usable reply and is shown as the network
								// message.
								if (map == null) {
									showToast(activity, ResUtil.getString(activity, "lt_network_abnormal_msg"));
									return;
								}
								// String.valueOf turns a missing status into "null", which falls
								// to the error branch.
								String status = String.valueOf(map.get("status"));
								if ("success".equals(status) || "1".equals(status)) {
									initConfirmPage(view, username);
								} else {
									// Example: a code whose text contains XXX is shown with the
									// register title in place of XXX. A code with no text shows
									// the network message instead.
									String errorStr = ResUtil.getErrorcodeString(activity, status);
									if (TextUtils.isEmpty(errorStr)) {
										errorStr = ResUtil.getString(activity, "lt_network_abnormal_msg");
									} else {
										errorStr = errorStr.replace("XXX", ResUtil.getString(activity, "lt_register_text"));
									}
									showToast(activity, errorStr);
								}
							}
						});
					}
				});
			}
		});
	}

	private void initConfirmPage(View view, final String username) {
		getActivity().setTitle(ResUtil.getString(getActivity(), "lt_register_text"));
		LinearLayout registerLayout = view.findViewById(ResUtil.getResId(getActivity(), "id", "register_page"));
		registerLayout.setVisibility(View.GONE);
		LinearLayout confirmLayout = view.findViewById(ResUtil.getResId(getActivity(), "id", "confirm_page"));
		confirmLayout.setVisibility(View.VISIBLE);
		TextView confirmText = confirmLayout.findViewById(ResUtil.getResId(getActivity(), "id", "confirm_text"));
		confirmText.setText(String.format(ResUtil.getString(getActivity(), "lt_register_confirm_msg"), username));
		// countDown and resendText are final because both the shared callback and the click
		// listener below use them.
		final CountdownWidget countDown = confirmLayout.findViewById(ResUtil.getResId(getActivity(), "id", "countdown_widget"));
		final TextView resendText = confirmLayout.findViewById(ResUtil.getResId(getActivity(), "id", "resend_text"));
		resendText.setText(ResUtil.getString(getActivity(), "lt_resend_text1"));
		final Callable callback = new Callable() {

			@Override
			public void call(Object result) {
				canResend = true;
				resendText.setTextColor(Color.parseColor("#478ce0"));
				resendText.setText(ResUtil.getString(getActivity(), "lt_resend_text"));
				resendText.setClickable(true);
			}
		};
		resendText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// canResend is cleared at once, so a second tap before the new countdown ends
				// sends nothing.
				if (canResend) {
					// The send result is not observed; the link is disabled whatever happens.
					PritatixSdkUserLite.sendEmail(getActivity(), username, PritatixSdkUserLite.EMAIL_ACTIVATE, null);
					canResend = false;
					resendText.setTextColor(Color.GRAY);
					resendText.setText(ResUtil.getString(getActivity(), "lt_resend_text1"));
					resendText.setClickable(false);
					// Restarts the same countdown with the same callback, so the link comes back
					// after each wait.
					countDown.startCountdown(getActivity(), 60, callback);
				}
			}
		});
		Button loginBtn = confirmLayout.findViewById(ResUtil.getResId(getActivity(), "id", "login_btn"));
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// back to the login dialog under this activity
				getActivity().finish();
			}
		});
		// The countdown starts as soon as the page shows, so the first resend is possible only
		// after it finishes.
		countDown.startCountdown(getActivity(), 60, callback);
	}

	private void showToast(Context activity, CharSequence msg) {
		Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResUtil.getResId(getActivity(), "layout", "fragment_register"), container, false);
		Bundle bundle = this.getArguments();
		// Without arguments, or with any other page value, the register form is shown.
		if (bundle != null && "ConfirmRegister".equals(bundle.getString("page"))) {
			this.initConfirmPage(view, bundle.getString("username"));
		} else {
			this.initRegisterPage(view);
		}
		return view;
	}
}
