/*
 * Same dialog wrapper as the plain loading dialog, but its custom_dialog_circle_progressbar layout
 * adds a RoundProgressBar that setProgress drives. The Dialog and its views are built once in the
 * constructor and reused; showLoading and closeLoading skip their work while the owning Activity
 * is finishing or the dialog is already shown or hidden, so repeated calls are harmless.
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

public class LoadingDialogWithProgress {
    private Dialog pd;

    private Activity mActivity;

    private TextView tvMessage;

    private String strMessage;

    private RoundProgressBar pb;

    public LoadingDialogWithProgress(Activity activity) {
        this.initDialog(activity);
    }

    public LoadingDialogWithProgress(Activity activity, String message) {
        // Set before initDialog so the text is applied when the view is built.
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
        this.pd.setCanceledOnTouchOutside(false);

        View view = LayoutInflater.from(activity).inflate(R.layout.custom_dialog_circle_progressbar, null);
        this.tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        this.pb = (RoundProgressBar) view.findViewById(R.id.pbLoading);
        // The bar starts at 2 until setProgress is called; its range is whatever RoundProgressBar
        // defines.
        pb.setProgress(2);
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

    /**
     * Works whether or not the dialog is showing, since the bar lives as long as the dialog.
     */
    public void setProgress(int progress) {
        this.pb.setProgress(progress);
    }
}
