/*
 * Keeps MeetInApplication's register of live activities in step with each subclass's lifetime and
 * forwards every resume and pause to the push and analytics agents, so screens that extend it need
 * none of these calls themselves.
 */
package com.zenbetra.meetin.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.thirdparty.push.PushManager;
import com.umeng.analytics.MobclickAgent;

/**
 * Base activity without the custom title bar. Like MeetInBaseActivity, it registers with
 * MeetInApplication and reports resume and pause to push and analytics.
 */
public class MeetInBaseActivityNoTitle extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added right after super.onCreate and removed in onDestroy, so adding and removing pair
        // up once per instance.
        MeetInApplication.addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PushManager.activityOnResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PushManager.activityOnPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MeetInApplication.removeActivity(this);
    }
}
