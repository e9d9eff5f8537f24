/*
 * Shows an AlertDialog with the given title and message, adding cancel and confirm buttons only
 * when their listeners were set before the dialog is created; button labels come from string
 * resources.
 */
package com.pritatix.sdk.channel.googleplay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pritatix.sdk.util.ResUtil;

public class TipDialog extends DialogFragment {

    private String message;
    private String title;
    private DialogInterface.OnClickListener confirmListener;
    private DialogInterface.OnClickListener cancelListener;

    /**
     * Used when the framework recreates the fragment. Title and message are not saved in
     * arguments, so they are null in that case.
     */
    public TipDialog() {
    }
    @SuppressLint("ValidFragment")
    public TipDialog(String title, String message) {
        this.message = message;
        this.title = title;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        if(cancelListener != null) {
            builder.setNegativeButton(ResUtil.getString(getActivity(), "lt_cancel_text"),cancelListener);
        }
        if(confirmListener != null) {
            builder.setPositiveButton(ResUtil.getString(getActivity(), "lt_confirm_text"),confirmListener);
        }
        return builder.create();
    }

    public void setOnCancelListener(DialogInterface.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }
    public void setOnConfirmListener(DialogInterface.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }
}
