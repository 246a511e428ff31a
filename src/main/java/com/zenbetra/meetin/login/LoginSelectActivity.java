/*
 * Offers two sign-in routes: a WeChat button that shows a loading view and sends a WeChat SendAuth
 * request, and a phone button that opens the phone-number input screen. The activity listens on
 * the application event bus from onCreate to onDestroy. Any UIWXLoginResult event hides the
 * loading view, whatever its status.
 */
package com.zenbetra.meetin.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zenbetra.meetin.MeetInActivityNavigation;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.ui.MeetInBaseActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_login_select)
public class LoginSelectActivity extends MeetInBaseActivity {

    @ViewById
    Button wxLogin;
    @ViewById
    Button phoneLogin;
    @ViewById
    View loginLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MeetInApplication.getEventBus().register(this);
    }

    @AfterViews
    void afterViews() {
        wxLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginLoading.setVisibility(View.VISIBLE);
                startWXAuth();
            }
        });

        phoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetInActivityNavigation.startInputPhoneActivity(LoginSelectActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MeetInApplication.getEventBus().unregister(this);
    }

    private void startWXAuth() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state =String.valueOf(System.currentTimeMillis());
        // Without a WeChat API instance nothing is sent, and the loading view stays visible until
        // a result event arrives.
        if (MeetInApplication.getWXAPI() != null) {
            MeetInApplication.getWXAPI().sendReq(req);
        }
    }

    public void onEventMainThread(UIWXLoginResult result) {
        loginLoading.setVisibility(View.GONE);
    }
}
