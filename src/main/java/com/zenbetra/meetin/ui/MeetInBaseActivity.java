/*
 * Base screen for the app's activities. It registers itself with MeetInApplication from onCreate
 * to onDestroy, reports resume and pause to PushManager and MobclickAgent, and reads the theme's
 * close animations in onCreate so finish can play them. Each public setContentView overlays the
 * custom_title layout on the content, and the title setters then find their views lazily by id and
 * cache them, so they only work after setContentView has run.
 */
package com.zenbetra.meetin.ui;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.thirdparty.push.PushManager;
import com.umeng.analytics.MobclickAgent;

public class MeetInBaseActivity extends FragmentActivity {
    private static final String TAG = MeetInBaseActivity.class.getSimpleName();

    private ViewGroup customTitle;

    private ImageButton btnTitleLeft;

    private ImageButton btnTitleRight;

    private TextView tvTitle;

    private TextView tvTitleLeft;

    private TextView tvTitleRight;

    private ViewGroup rootContainer;

    /**
     * Resource id of the theme's close-enter animation, 0 when the theme gives none; used with the
     * exit id in finish.
     */
    protected int activityCloseEnterAnimation;

    protected int activityCloseExitAnimation;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays in the application's activity list until onDestroy removes it.
        MeetInApplication.addActivity(this);
        // Two reads: first the id of the theme's windowAnimationStyle, then that style's close
        // animations.
        TypedArray activityStyle = getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowAnimationStyle});
        int windowAnimationStyleResId = activityStyle.getResourceId(0, 0);
        // Each TypedArray is recycled before the variable is reused for the second read.
        activityStyle.recycle();

        activityStyle = getTheme().obtainStyledAttributes(windowAnimationStyleResId,
                new int[]{android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation});
        activityCloseEnterAnimation = activityStyle.getResourceId(0, 0);
        activityCloseExitAnimation = activityStyle.getResourceId(1, 0);
        activityStyle.recycle();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // android.R.id.content is the FrameLayout holding the content just set, so the title added
        // here is its last child and is drawn over the top of the content rather than placed above
        // it.
        FrameLayout flRoot = (FrameLayout) this.findViewById(android.R.id.content);
        Log.d(TAG, "findViewById:" + flRoot);
        // attachToRoot is false so the title's root gets layout params made for a FrameLayout
        // parent; addView then attaches it.
        View view = this.getLayoutInflater().inflate(R.layout.custom_title, flRoot, false);
        flRoot.addView(view);
        // customTitle is the rlTitle view inside the inflated layout; the title background and
        // reset calls act on it.
        this.customTitle = (ViewGroup) view.findViewById(R.id.rlTitle);
    }

    @Override
    public void setContentView(View view) {
        // Same title overlay as the layout-id overload.
        super.setContentView(view);
        FrameLayout flRoot = (FrameLayout) this.findViewById(android.R.id.content);
        Log.d(TAG, "findViewById:" + flRoot);
        View titleView = this.getLayoutInflater().inflate(R.layout.custom_title, flRoot, false);
        flRoot.addView(titleView);
        this.customTitle = (ViewGroup) titleView.findViewById(R.id.rlTitle);
    }

    private void setContentViewInterval(View view) {
        LinearLayout llRoot = new LinearLayout(this);
        llRoot.setBackgroundColor(this.getResources().getColor(R.color.white));
        this.rootContainer = llRoot;
        llRoot.setOrientation(LinearLayout.VERTICAL);
        this.getLayoutInflater().inflate(R.layout.custom_title, llRoot);
        this.customTitle = (ViewGroup) llRoot.findViewById(R.id.rlTitle);
        llRoot.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        super.setContentView(llRoot);
        this.setCustomTitleBackgroundColor(this.getResources().getColor(R.color.custom_title_bg));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Same overlay; the given params apply only to the content view.
        super.setContentView(view, params);
        FrameLayout flRoot = (FrameLayout) this.findViewById(android.R.id.content);
        Log.d(TAG, "findViewById:" + flRoot);
        View titleView = this.getLayoutInflater().inflate(R.layout.custom_title, flRoot, false);
        flRoot.addView(titleView);
        this.customTitle = (ViewGroup) titleView.findViewById(R.id.rlTitle);
    }

    public void resetCustomTitle() {
        // Shows the bar, hides each leaf view in it and moves it back to y 0; the setters below
        // make single items visible again.
        this.customTitle.setVisibility(View.VISIBLE);
        this.setChildViewGone(this.customTitle);
        this.customTitle.setY(0f);
    }

    /**
     * Recursive: ViewGroups stay visible and only non-group descendants are set to GONE.
     */
    private void setChildViewGone(ViewGroup vgGroup) {
        for (int i = 0; i < vgGroup.getChildCount(); i++) {
            View child = vgGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                this.setChildViewGone((ViewGroup) child);
            } else {
                child.setVisibility(View.GONE);
            }
        }
    }

    public void setCustomTitleText(String strTitle) {
        if (this.tvTitle == null) {
            // Looked up across the whole window on first use and cached; before setContentView the
            // lookup gives null.
            this.tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        }
        this.tvTitle.setVisibility(View.VISIBLE);
        this.tvTitle.setText(strTitle);
    }

    public void setCustomTitleBackground(int backgroundResouces) {
        this.customTitle.setBackgroundResource(backgroundResouces);
    }

    public void setCustomTitleBackgroundColor(int backgroundColor) {
        this.customTitle.setBackgroundColor(backgroundColor);
    }

    public void setCustomTitleLeftButton(int imgResource,
                                         View.OnClickListener listener) {
        if (this.btnTitleLeft == null) {
            this.btnTitleLeft = (ImageButton) this
                    .findViewById(R.id.btnTitleLeft);
        }
        // Each title setter makes its view visible, undoing resetCustomTitle for that item.
        this.btnTitleLeft.setVisibility(View.VISIBLE);
        this.btnTitleLeft.setImageResource(imgResource);
        this.btnTitleLeft.setOnClickListener(listener);
    }

    public void setCustomTitleLeftText(String strText,
                                       View.OnClickListener listener) {
        if (this.tvTitleLeft == null) {
            this.tvTitleLeft = (TextView) this.findViewById(R.id.tvTitleLeft);
        }

        this.tvTitleLeft.setText(strText);
        this.tvTitleLeft.setVisibility(View.VISIBLE);
        this.tvTitleLeft.setOnClickListener(listener);
    }

    public void setCustomTitleRightButton(int imgResource,
                                          View.OnClickListener listener) {
        if (this.btnTitleRight == null) {
            this.btnTitleRight = (ImageButton) this
                    .findViewById(R.id.btnTitleRightFirst);
        }
        this.btnTitleRight.setVisibility(View.VISIBLE);
        this.btnTitleRight.setImageResource(imgResource);
        this.btnTitleRight.setOnClickListener(listener);
    }

    public void setCustomTitleRightText(String strText,
                                        View.OnClickListener listener) {
        if (this.tvTitleRight == null) {
            this.tvTitleRight = (TextView) this.findViewById(R.id.tvTitleRight);
        }
        this.tvTitleRight.setText(strText);
        this.tvTitleRight.setVisibility(View.VISIBLE);
        this.tvTitleRight.setOnClickListener(listener);
    }

    public View getCustomTitle() {
        return this.customTitle;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume report here is matched by a pause report in onPause.
        PushManager.activityOnResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PushManager.activityOnPause(this);
        MobclickAgent.onPause(this);
    }

    public void finish() {
        super.finish();
        // Called right after super.finish so the theme's close animations play; ids of 0 mean no
        // animation.
        this.overridePendingTransition(activityCloseEnterAnimation, activityCloseExitAnimation);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry added in onCreate.
        MeetInApplication.removeActivity(this);
    }
}
