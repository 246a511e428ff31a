/*
 * Builds the dialog from the custom_dialog_image layout once, in the constructor, and keeps it for
 * the wrapper's life. showLoading and closeLoading show and dismiss it only while the owning
 * Activity is not finishing and the dialog is not already in that state; setImageResource and
 * setTiShiYu change the picture and text at any time.
 */
package com.zenbetra.meetin.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.meetin.R;

/**
 * 短消息的Dialog
 * <p>
 * Modal dialog with a message and an image, tied to one Activity. Touching outside it does not
 * close it.
 */

public class MessageDialog {
    private Dialog pd;

    private Activity mActivity;

    private TextView tvMessage;

    private String strMessage;

    private ImageView ivMessage;

    public MessageDialog(Activity activity) {
        this.initDialog(activity);
    }

    public MessageDialog(Activity activity, String message) {
        // Stored before initDialog so the text is applied when the view is built.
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

    /**
     * The listener fires when the dialog is cancelled, such as by the back key, not when
     * closeLoading dismisses it.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.pd.setOnCancelListener(listener);
    }

    private void initDialog(Activity activity) {
        this.mActivity = activity;
        this.pd = new Dialog(activity, R.style.MyDialog);
        this.pd.setCanceledOnTouchOutside(false);

        View view = LayoutInflater.from(activity).inflate(
                R.layout.custom_dialog_image, null);
        this.tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        this.ivMessage = (ImageView) view.findViewById(R.id.ivMessage);
        if (this.strMessage != null) {
            this.tvMessage.setText(this.strMessage);
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        this.pd.setContentView(view);
    }

    public void setImageResource(int imgResource) {
        this.ivMessage.setImageResource(imgResource);
    }

    /**
     * Reads the dialog directly, without the Activity checks used by show and close.
     */
    public boolean isLoadingShowing() {
        return this.pd.isShowing();
    }

    public void setTiShiYu(String tsy) {
        this.strMessage = tsy;
        // Updates the text even while the dialog is showing.
        this.tvMessage.setText(this.strMessage);
    }
}
