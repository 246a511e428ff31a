/*
 * Wraps a Dialog showing the custom_dialog layout with an optional message, tied to the Activity
 * passed in. The constructor builds the dialog once; showLoading and closeLoading only act while
 * that Activity is not finishing and the dialog is not already in the wanted state, so repeated
 * calls do nothing. setTiShiYu replaces the text at any time after construction.
 */
package com.zenbetra.meetin.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbetra.meetin.R;

public class LoadingDialog {
    private Dialog pd;

    private Activity mActivity;

    private TextView tvMessage;

    private String strMessage;

    public LoadingDialog(Activity activity) {
        this.initDialog(activity);
    }

    public LoadingDialog(Activity activity, String message) {
        // Must be set before initDialog, which reads it when filling the text.
        this.strMessage = message;
        this.initDialog(activity);
    }

    public void showLoading() {
        if (this.mActivity != null && this.pd != null
                && !this.mActivity.isFinishing() && !this.pd.isShowing()) {
            this.pd.show();
        }
    }

    public void closeLoading() {
        if (this.mActivity != null && this.pd != null
                && !this.mActivity.isFinishing() && this.pd.isShowing()) {
            this.pd.dismiss();
        }
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.pd.setOnCancelListener(listener);
    }

    private void initDialog(Activity activity) {
        this.mActivity = activity;
        this.pd = new Dialog(activity, R.style.MyDialog);
        // Only outside touches are blocked; the back key can still cancel the dialog, which
        // triggers a listener set through setOnCancelListener.
        this.pd.setCanceledOnTouchOutside(false);

        View view = LayoutInflater.from(activity).inflate(
                R.layout.custom_dialog, null);
        this.tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        if (this.strMessage != null) {
            this.tvMessage.setText(this.strMessage);
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        this.pd.setContentView(view);
    }

    public boolean isLoadingShowing() {
        return this.pd.isShowing();
    }

    public void setTiShiYu(String tsy) {
        this.strMessage = tsy;
        this.tvMessage.setText(this.strMessage);
    }
}
