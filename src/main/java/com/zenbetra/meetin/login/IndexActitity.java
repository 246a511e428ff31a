/*
 * Works as the launch screen. It shows a channel image when the app's manifest meta-data matches a
 * fixed value, starts an update check and a location manager, and then, after a short delay, sends
 * the user to the home, phone-entry or welcome screen. The choice depends on the stored login
 * token, whether the profile is complete and whether this is the first install. Every route
 * finishes this activity. onDestroy clears any pending route and stops the location manager, so a
 * delayed navigation cannot fire after the screen is gone.
 */
package com.zenbetra.meetin.login;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zenbetra.meetin.MeetInActivityNavigation;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.MeetInLocationManager;
import com.zenbetra.meetin.MeetInSharedPreferences;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.model.MyInfo;
import com.zenbetra.meetin.ui.MeetInBaseActivityNoTitle;
import com.umeng.update.UmengUpdateAgent;

public class IndexActitity extends MeetInBaseActivityNoTitle {
    /**
     * Key looked up in the application's meta-data bundle; the image is shown only when its value
     * equals CHNAL_360.
     */
    private static final String UMENG_CHANNEL = "UMENG_CHANNEL";
    private static final String CHNAL_360 = "ch360";

    private MeetInLocationManager mixinLocationManager ;

    /**
     * Created on the main thread, so the delayed routing runnables run there; all of them are
     * removed in onDestroy.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        ImageView imgChanel = (ImageView) findViewById(R.id.channelImageView);
        // Any failure here, including a missing meta-data bundle, is swallowed, and the image
        // keeps the visibility set in the layout.
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String msg = appInfo.metaData.getString(UMENG_CHANNEL);
            if (CHNAL_360.equals(msg)) {
                imgChanel.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }

        UmengUpdateAgent.update(this);
        mixinLocationManager = new MeetInLocationManager(getApplicationContext());
        mixinLocationManager.start();
        // A non-empty token means an earlier login. After 500 ms, a complete profile goes to home
        // and an incomplete one goes back to phone entry.
        if (!TextUtils.isEmpty(MeetInApplication.getToken())) {//自动登录
            MyInfo myinfo = MeetInApplication.getMyInfo();
            if (myinfo.isUserInfoComplete()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MeetInActivityNavigation.startHomeActivity(IndexActitity.this);
                        IndexActitity.this.finish();
                    }
                }, 500);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MeetInActivityNavigation.startInputPhoneActivity(IndexActitity.this);
                        IndexActitity.this.finish();
                    }
                }, 500);

            }

        } else {
            // With no token the wait is 1000 ms. The first-install flag is cleared before the
            // welcome screen starts, so the welcome screen appears only once per install.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (MeetInSharedPreferences.isFirstInstall(IndexActitity.this)) {
                        MeetInSharedPreferences.setFirstInstallFalse(IndexActitity.this);//设置不是第一次安装
                        MeetInActivityNavigation.startWelcomeActivity(IndexActitity.this);
                        IndexActitity.this.finish();
                    } else {
                        MeetInActivityNavigation.startInputPhoneActivity(IndexActitity.this);
                        IndexActitity.this.finish();
                    }
                }
            }, 1000);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending runnable on this handler, so a route posted in
        // onCreate cannot start after this activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        mixinLocationManager.stop();
    }

}
