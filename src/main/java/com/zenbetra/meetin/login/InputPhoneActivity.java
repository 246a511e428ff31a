/*
 * Asks for a phone number and requests a verification SMS for it. The number is validated locally,
 * connectivity is checked, and then a POST carries the number plus an MD5 mac built from it. On
 * success the check-phone screen opens with the server's number and resend interval. The flag
 * showing that a code was sent is saved with the instance state, so a recreated activity skips
 * straight to the check-phone screen. Requests are tagged with this activity and cancelled before
 * each new send and on destroy.
 */
package com.zenbetra.meetin.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenbetra.meetin.MeetInActivityNavigation;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.http.MIGsonRequest;
import com.zenbetra.meetin.http.model.HDData;
import com.zenbetra.meetin.http.model.HDRegSms;
import com.zenbetra.meetin.service.UrlManager;
import com.zenbetra.meetin.ui.LoadingDialog;
import com.zenbetra.meetin.ui.MeetInBaseActivity;
import com.zenbetra.meetin.utils.CipherUtil;
import com.zenbetra.meetin.utils.CommonMethod;
import com.zenbetra.meetin.utils.NetworkUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_input_phone)
public class InputPhoneActivity extends MeetInBaseActivity implements View.OnClickListener {

    private String TAG = "InputPhoneActivity";

    /**
     * Checked in onActivityResult: a RESULT_OK returned for this code finishes this screen.
     */
    public static int REQUEST_CODE = 200;

    @ViewById(R.id.etPhone)
    EditText edtPhone;

    @ViewById(R.id.ivNext)
    ImageView ivNext;

    Button btnGetCode;

    /**
     * Set only after a code-0 response. It is saved in onSaveInstanceState and read in onCreate to
     * decide whether to skip ahead.
     */
    private boolean hasSendMessage = false;

    private LoadingDialog loadingDialog = null;

    private MIGsonRequest<HDData<HDRegSms>> request = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation, a saved number with a sent code goes straight to the check-phone
        // screen with an interval of 60, and this screen finishes.
        if (savedInstanceState != null) {
            String telnum = savedInstanceState.getString("phone");
            boolean hasSMS = savedInstanceState.getBoolean("hasSendMessage");
            if (telnum != null && hasSMS) {
                MeetInActivityNavigation.startCheckPhoneActivity(this, telnum, 60);
                finish();
            }
        }
    }

    @AfterViews
    void init() {
        setCustomTitleText(getString(R.string.login));
        setCustomTitleLeftButton(R.drawable.leftarrow, this);
    }

    @Click(R.id.ivNext)
    void clickButton() {
        // The trimmed input must pass isMobileNO before the network check runs; invalid input only
        // shows a toast.
        if (!CommonMethod.isMobileNO(edtPhone.getText().toString().trim())) {
            CommonMethod.showToast(getString(R.string.input_correct_phone_number));
        } else {
            if (NetworkUtils.isNetworkAvailable(this)) {
                String telnum = edtPhone.getText().toString().trim();
                getMessageCode(telnum);
            } else {
                CommonMethod.showToast(getString(R.string.net_error));
            }
        }
    }


    private void getMessageCode(final String phone) {

        loadingDialog = new LoadingDialog(this, getString(R.string.sending_message_code));
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (request != null) {
                    request.cancel();
                }
            }
        });
        loadingDialog.showLoading();
        // The mac sent with the request is the MD5 of the phone number followed by this constant.
        String short_encrypt = "YOUR_SMS_MAC_SALT";
        String mac = CipherUtil.string2MD5(phone + short_encrypt);
        String url = UrlManager.getSendRegSms();
        Type type = new TypeToken<HDData<HDRegSms>>() {
        }.getType();
        request = new MIGsonRequest<HDData<HDRegSms>>(Request.Method.POST, url, type, new Response.Listener<HDData<HDRegSms>>() {
            @Override
            public void onResponse(HDData<HDRegSms> response) {
                loadingDialog.closeLoading();
                if (!TextUtils.isEmpty(response.getDesc())) {
                    CommonMethod.showToast(response.getDesc());
                }
                // On success the server's number and interval are used; if no data comes back, the
                // typed number with interval 0 is used. This screen stays open in both cases.
                if (response.getCode() == 0) {
                    hasSendMessage = true;
                    HDRegSms rsms = response.getData();
                    if (rsms != null) {
                        MeetInActivityNavigation.startCheckPhoneActivity(InputPhoneActivity.this, rsms.getMobile(), rsms.getInterval());
                    } else {
                        MeetInActivityNavigation.startCheckPhoneActivity(InputPhoneActivity.this, phone, 0);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.closeLoading();
                CommonMethod.showToast(getString(R.string.net_error));
                error.printStackTrace();
            }
        });
        request.addBody("mobile", phone);
        request.addBody("mac", mac);
        // Tagging with this activity lets cancelAll drop any earlier pending send before the new
        // one is added, so only one request is queued at a time; onDestroy cancels by the same
        // tag.
        request.setTag(this);
        MeetInApplication.getRequestQueue().cancelAll(this);
        MeetInApplication.getRequestQueue().add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTitleLeft:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MeetInApplication.getRequestQueue().cancelAll(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the trimmed number with the sent flag; onCreate uses both together when it
        // restores.
        outState.putString("phone", edtPhone.getText().toString().trim());
        outState.putBoolean("hasSendMessage", hasSendMessage);
    }


}
