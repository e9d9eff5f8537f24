/*
 * Collects a real name and an ID card number in a dialog fragment built on CustomDialog.
 * onCreateView hands the inflated layout to setContentView before calling the superclass.
 * onViewCreated then finds the inputs and buttons and makes the dialog non-cancelable. Cancel
 * dismisses the dialog and reports onCancel. Submit runs its checks in order and calls onSubmit
 * only when all of them pass, leaving the dialog open.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

public final class RealNameAuthorityDialog extends CustomDialog implements View.OnClickListener {

    private EditText realNameEditView;
    private EditText idCardNumberEditView;
    private Button cancelButton;
    private Button submitButton;

    /**
     * When null, cancel still dismisses the dialog and a valid submit does nothing.
     */
    private OnEventListener eventListener;

    @Override
    public void onClick(View view) {
        // The clicked view is matched by reference against the two stored buttons.
        if (view == cancelButton) {
            // This dismisses even after the host's state has been saved, where a plain dismiss
            // would throw.
            dismissAllowingStateLoss();
            if (eventListener != null) {
                eventListener.onCancel();
            }
        } else if (view == submitButton) {
            final String realName = realNameEditView.getText().toString();
            final String idCardNumber = idCardNumberEditView.getText().toString();
            // Checks run in order: empty name, empty ID, then the two PreCheck tests. The first
            // failure shows its own toast and the rest are skipped.
            if (TextUtils.isEmpty(realName)) {
                Toast.makeText(getActivity(), "请输入姓名", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(idCardNumber)) {
                Toast.makeText(getActivity(), "请输入身份证号", Toast.LENGTH_SHORT).show();
            } else if (PreCheck.isAnyBlankOrNull(realName)) {
                Toast.makeText(getActivity(), "请输入真实姓名", Toast.LENGTH_SHORT).show();
            } else if (!PreCheck.isIdCard(idCardNumber)) {
                Toast.makeText(getActivity(), "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
            } else if (eventListener != null) {
                eventListener.onSubmit(realName, idCardNumber);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(inflater.inflate(ResUtil.getResId(getActivity(), "layout", ResId.layout.lt_layout_real_name_authority), container, false));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int adjustWindowHeight() {
        // The window's height wraps the form's content.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        realNameEditView = view.findViewById(ResUtil.getResId(getActivity(), "id", ResId.id.real_name_input_view));
        idCardNumberEditView = view.findViewById(ResUtil.getResId(getActivity(), "id", ResId.id.id_card_number_input_view));
        cancelButton = view.findViewById(ResUtil.getResId(view.getContext(), "id", ResId.id.real_name_authority_cancel_button));
        submitButton = view.findViewById(ResUtil.getResId(getActivity(), "id", ResId.id.real_name_authority_submit_button));

        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Back presses cannot dismiss the dialog, so the cancel button is the only way out.
        setCancelable(false);
    }

    public static RealNameAuthorityDialog getInstance() {
        // Built through the base class factory with the normal dialog type.
        return newInstance(DIALOG_TYPE_NORMAL, RealNameAuthorityDialog.class);
    }

    public void setEventListener(OnEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public interface OnEventListener {

        void onSubmit(String realName, String idCardNumber);

        void onCancel();
    }
}
