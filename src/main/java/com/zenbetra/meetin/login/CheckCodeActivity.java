/*
 * Screen where the user enters a four-digit code sent to a phone number passed in the intent. Four
 * one-character EditTexts each take a digit: typing moves focus forward, delete on an empty box
 * moves back, and once all four are filled the joined code is posted with the phone number to
 * UrlManager.getCheckRegSms(). On code 0 the returned data is saved and the user goes to the info
 * or home screen, depending on whether a nickname is set. A Runnable posted on tvResend counts
 * down each second and enables the resend text at zero.
 */
package com.zenbetra.meetin.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenbetra.meetin.MeetInActivityNavigation;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.http.MIGsonRequest;
import com.zenbetra.meetin.http.model.HDCheckRegSms;
import com.zenbetra.meetin.http.model.HDData;
import com.zenbetra.meetin.model.MUser;
import com.zenbetra.meetin.service.UrlManager;
import com.zenbetra.meetin.ui.LoadingDialog;
import com.zenbetra.meetin.ui.MeetInBaseActivity;
import com.zenbetra.meetin.utils.CommonMethod;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class CheckCodeActivity extends MeetInBaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys: the phone number to show and send, and the countdown start in seconds.
     */
    public static final String KEY_PHONE = "key_phone";
    public static final String KEY_INTERNAL = "key_internal";

    /**
     * Seconds left before resend is enabled; onCreate replaces it from KEY_INTERNAL, where a
     * missing extra gives 60 and an explicit 0 is also turned into 60.
     */
    private int time = 60;
    private LoadingDialog loadingDialog = null;
    /**
     * Kept so that cancelling the loading dialog can cancel the request in flight.
     */
    private MIGsonRequest<HDData<HDCheckRegSms>> request = null;
    private String TAG = "CheckCodeActivity";
    private EditText edtP1;
    private EditText edtP2;
    private EditText edtP3;
    private EditText edtP4;
    private TextView tvResend;
    /**
     * Shared by all four boxes: a one-character length limit followed by the digit filter.
     */
    private InputFilter[] filters = null;
    /**
     * Returning null keeps the input and returning "" drops it. Multi-character input such as a
     * paste is dropped, empty input from a deletion passes, and one character passes only if it
     * parses as 0 to 9, so "7" stays "7" while "a" throws NumberFormatException and is dropped.
     */
    private InputFilter onlyNumber = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String s;
            if (source.length() > 1) s = "";
            else if (source.length() == 0) s = null;
            else {
                s = "";
                try {
                    int number = Integer.parseInt(source.toString());
                    if (number >= 0 && number <= 9) {
                        s = String.valueOf(number);
                    }
                } catch (NumberFormatException e) {}
            }

            return s;
        }
    };
    private String phone;
    /**
     * Touching a box clears it so the next digit replaces the old one; returning false leaves the
     * touch unconsumed, so the EditText's own touch handling still runs.
     */
    private View.OnTouchListener clearOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v instanceof EditText)
                ((EditText) v).setText("");
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_code);
        setCustomTitleText(getString(R.string.input_message_code));
        setCustomTitleLeftButton(R.drawable.leftarrow, this);

        phone = getIntent().getStringExtra(KEY_PHONE);
        // A negative extra is kept, and the first tick then enables resend at once.
        time = getIntent().getIntExtra(KEY_INTERNAL, 60);
        if (time == 0)
            time = 60;
        TextView tvMessage = (TextView) findViewById(R.id.tvMessage);
        tvMessage.setText(getString(R.string.message_code_have_send) + phone);
        tvResend = (TextView) findViewById(R.id.tvResend);
        tvResend.setOnClickListener(this);
        // Resend starts disabled, and the first tick runs one second from now.
        tvResend.setEnabled(false);
        tvResend.setText(getString(R.string.resend_message_code) + "(" + time + ")");
        tvResend.postDelayed(checkResend, 1000);

        // Must be filled before setupPinItem runs, since each box is given this array.
        filters = new InputFilter[2];
        filters[0] = new InputFilter.LengthFilter(1);
        filters[1] = onlyNumber;

        edtP1 = (EditText) findViewById(R.id.pincode_1);
        setupPinItem(edtP1);
        edtP2 = (EditText) findViewById(R.id.pincode_2);
        setupPinItem(edtP2);
        edtP3 = (EditText) findViewById(R.id.pincode_3);
        setupPinItem(edtP3);
        edtP4 = (EditText) findViewById(R.id.pincode_4);
        setupPinItem(edtP4);

        // Clearing a box with setText("") also fires these watchers, but the length check stops
        // focus moving and readyToCheckCode finds an empty box.
        edtP1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    edtP2.requestFocus();
                }
                readyToCheckCode();
            }
        });

        edtP2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    edtP3.requestFocus();
                }
                readyToCheckCode();
            }
        });

        edtP3.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    edtP4.requestFocus();
                }
                readyToCheckCode();
            }
        });

        // The last box has no next box, so it only tries the code.
        edtP4.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                readyToCheckCode();
            }
        });
    }

    /**
     * Submits only when all four boxes are non-empty, joining them in order, so 1, 2, 3, 4 gives
     * "1234". Every watcher calls this, so the last digit filled in any order sends the request,
     * and each later edit that leaves all four filled sends another.
     */
    private void readyToCheckCode() {
        if (edtP1.getText().length() > 0 && edtP2.getText().length() > 0 && edtP3.getText().length() > 0
                && edtP4.getText().length() > 0) {

            StringBuilder sb = new StringBuilder();
            sb.append(edtP1.getText()).append(edtP2.getText()).append(edtP3.getText()).append(edtP4.getText());
            checkCode(sb.toString());
        }
    }

    /**
     * Gives a box the shared filters and the clear-on-touch listener.
     */
    private final void setupPinItem(EditText item) {
        item.setFilters(filters);
        item.setOnTouchListener(clearOnTouch);
    }

    /**
     * Treats delete as a step back: if the focused box is empty, focus moves to the previous box
     * and clears it. With 1, 2 and an empty third box focused, delete clears the second box and
     * focuses it. The key is always passed on to the superclass afterwards.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyUp:" + keyCode + "  event:" + event.getAction());

        if (event.getAction() == KeyEvent.ACTION_UP) {

            // The first box has no previous box, so delete there is left to the superclass.
            if (keyCode == KeyEvent.KEYCODE_DEL && !edtP1.isFocused()) {
                if (edtP2.isFocused()) {
                    if (edtP2.getText().length() == 0) {
                        edtP1.requestFocus();
                        edtP1.setText("");
                    }
                } else if (edtP3.isFocused()) {
                    if (edtP3.getText().length() == 0) {
                        edtP2.requestFocus();
                        edtP2.setText("");
                    }
                } else if (edtP4.isFocused()) {
                    if (edtP4.getText().length() == 0) {
                        edtP3.requestFocus();
                        edtP3.setText("");
                    }
                }
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Each call builds a new dialog and request and stores them in the fields, replacing any
     * earlier ones.
     */
    private void checkCode(String code) {
        Log.d(TAG, "check Code");
        loadingDialog = new LoadingDialog(this, getString(R.string.checking_code));
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (request != null) {
                    request.cancel();
                }
            }
        });
        loadingDialog.showLoading();

        String url = UrlManager.getCheckRegSms();
        // TypeToken keeps the generic argument HDCheckRegSms, which a plain class literal would
        // lose when parsing the response.
        Type classType = new TypeToken<HDData<HDCheckRegSms>>() {}.getType();
        request = new MIGsonRequest<HDData<HDCheckRegSms>>(Request.Method.POST, url,
                classType,
                new Response.Listener<HDData<HDCheckRegSms>>() {

                    @Override
                    public void onResponse(HDData<HDCheckRegSms> response) {
                        loadingDialog.closeLoading();

                        // Any non-empty desc from the server is shown, whatever the result code.
                        if (!TextUtils.isEmpty(response.getDesc())) {
                            CommonMethod.showToast(response.getDesc());
                        }
                        // Only code 0 counts as success; any other code leaves the screen open
                        // with the digits as typed.
                        if (response.getCode() == 0) {
                            HDCheckRegSms data = response.getData();
                            MUser user = data.getUser();
                            CommonMethod.saveRegData(data, CheckCodeActivity.this);
                            // TextUtils.isEmpty treats null and "" alike, so a missing nickname
                            // leads to the info screen, while a set one goes home and closes the
                            // login-select screen.
                            if (TextUtils.isEmpty(user.getNickName())) {
                                // user没有昵称
                                MeetInActivityNavigation.startInputInfoActivity(CheckCodeActivity.this);
                            } else {
                                // 其他情况
                                MeetInActivityNavigation.startHomeActivity(CheckCodeActivity.this);
                                MeetInApplication.closeLoginSelectActivity();
                            }
                            // setResult must come before finish for the caller to receive
                            // RESULT_OK.
                            setResult(RESULT_OK);
                            finish();
                            MeetInApplication.closeActivities(CheckCodeActivity.class);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a request error only the dialog is closed, and no message is shown.
                        loadingDialog.closeLoading();
                    }
                });

        // Body fields are added before the request is queued.
        request.addBody("mobile", phone);
        request.addBody("code", code);
        MeetInApplication.getRequestQueue().add(request);
    }

    @Override
    public void onClick(View v) {
        // Both the resend text and the title back button only finish this screen; no new code is
        // requested here.
        switch (v.getId()) {
            case R.id.tvResend:
                finish();
                break;
            case R.id.btnTitleLeft:
                finish();
                break;
        }
    }

    /**
     * Removes any pending tick so checkResend does not run after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        tvResend.removeCallbacks(checkResend);
    }

    /**
     * Counts down by reposting itself each second and stops reposting when time reaches 0.
     * Starting from 3, the text reads (3), then (2), then (1), and the third tick shows (0) and
     * enables resend.
     */
    private Runnable checkResend = new Runnable() {

        @Override
        public void run() {

            time--;
            if (time <= 0) {
                // 可以重新发送注册短信
                tvResend.setEnabled(true);
                tvResend.setText(getString(R.string.resend_message_code) + "(0)");
            } else {
                // 不能发送注册短信
                tvResend.setText(getString(R.string.resend_message_code) + "(" + time + ")");
                tvResend.postDelayed(checkResend, 1000);
            }
        }
    };

}
