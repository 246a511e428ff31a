/*
 * Hosts the app's four-tab home screen and keeps app-wide services running while it is alive.
 * onCreate registers for event-bus delivery, starts location updates and opens the TCP connection;
 * onDestroy undoes all three. init builds the tabs after the views are injected. The two
 * onEventMainThread handlers then turn incoming suggestion and session events into "new" badges on
 * tab indicators that are not showing. The tab listener clears a badge when its tab is opened.
 */
package com.zenbetra.meetin.home;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.MeetInLocationManager;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.chat.SessionFragment_;
import com.zenbetra.meetin.database.model.MessageModel;
import com.zenbetra.meetin.eventslayout.EventsLayoutFragment_;
import com.zenbetra.meetin.me.ProfileFragment;
import com.zenbetra.meetin.suggest.SuggestFragment_;
import com.zenbetra.meetin.tcp.model.UINotifyCommand;
import com.zenbetra.meetin.thirdparty.push.MeetinNotification;
import com.zenbetra.meetin.ui.MeetInBaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_home)
public class HomeActivity extends MeetInBaseActivity {

    /**
     * Used only as the log tag for this activity's debug messages.
     */
    private String TAG = HomeActivity.class.getSimpleName();

    /**
     * These indexes must match the order of the addTab calls in init (actives, suggest, session,
     * self), because gotoMeetin and the event handlers compare them against getCurrentTab.
     */
    public static final int TAB_MEETIN = 0;
    public static final int TAB_SELF = 3;
    public static final int TAB_SUGGESTFRIEND = 1;
    public static final int TAB_SESSION = 2;

    @ViewById(android.R.id.tabhost)
    FragmentTabHost mTabHost;

    /**
     * Badge views taken from the suggest and session tab indicators in init. They stay unset until
     * init runs.
     */
    private View viewNew4Suggest;
    private View viewNew4Session;
    private MeetInLocationManager mixinLocationManager;
    FragmentManager fragmentManager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Registering here lets the onEventMainThread handlers below receive events. onDestroy
        // must unregister so a destroyed activity is not kept and called.
        MeetInApplication.getEventBus().register(this);
        mixinLocationManager = new MeetInLocationManager(getApplicationContext());
        mixinLocationManager.start();

        // The connection lives only as long as this activity, since onDestroy disconnects it.
        MeetInApplication.getTcpConnectionManager().connect();

        // Clears any pending push notifications once the user is on the home screen.
        MeetinNotification.cancelAll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy");
        MeetInApplication.getEventBus().unregister(this);
        mixinLocationManager.stop();

        MeetInApplication.getTcpConnectionManager().disconnect();
    }

    @AfterViews
    void init() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        fragmentManager = getSupportFragmentManager();
        // setup must run before any addTab call; fragments for each tab are placed in
        // R.id.realtabcontent.
        mTabHost.setup(this, fragmentManager, R.id.realtabcontent);

        // All four indicators inflate the same layout and differ only in icon, label and which
        // badge view is kept. Passing a null parent is fine because the tab host attaches the
        // view.
        View viewEvent = getLayoutInflater().inflate(R.layout.activity_home_tabindicator, null);
        ImageView ivIcon = (ImageView) viewEvent.findViewById(R.id.ivIcon);
        ivIcon.setImageResource(R.drawable.selector_home_tabicon_plane);
        TextView homeTabTextView0 = (TextView) viewEvent.findViewById(R.id.homeTabTip);
        homeTabTextView0.setText(this.getResources().getString(R.string.home_tab0_tip));
        mTabHost.addTab(mTabHost.newTabSpec("actives").setIndicator(viewEvent),EventsLayoutFragment_.class, null);

        View viewSuggest = getLayoutInflater().inflate(R.layout.activity_home_tabindicator, null);
        ImageView ivIcon1 = (ImageView) viewSuggest.findViewById(R.id.ivIcon);
        ivIcon1.setImageResource(R.drawable.selector_home_tabicon_suggest);
        TextView homeTabTextView1 = (TextView) viewSuggest.findViewById(R.id.homeTabTip);
        homeTabTextView1.setText(this.getResources().getString(R.string.home_tab1_tip));
        // Only the suggest and session indicators keep a handle on their viewNew badge; the other
        // two tabs never show one.
        viewNew4Suggest = viewSuggest.findViewById(R.id.viewNew);
        mTabHost.addTab(mTabHost.newTabSpec("suggest").setIndicator(viewSuggest),SuggestFragment_.class,null);

        View viewSession = getLayoutInflater().inflate(R.layout.activity_home_tabindicator, null);
        ImageView ivIcon2 = (ImageView) viewSession.findViewById(R.id.ivIcon);
        ivIcon2.setImageResource(R.drawable.selector_home_tabicon_chat);
        TextView homeTabTextView2 = (TextView) viewSession.findViewById(R.id.homeTabTip);
        homeTabTextView2.setText(this.getResources().getString(R.string.home_tab2_tip));
        viewNew4Session = viewSession.findViewById(R.id.viewNew);
        mTabHost.addTab(mTabHost.newTabSpec("session").setIndicator(viewSession),SessionFragment_.class,null);

        View viewSelf = getLayoutInflater().inflate(R.layout.activity_home_tabindicator, null);
        ImageView ivIcon3 = (ImageView) viewSelf.findViewById(R.id.ivIcon);
        ivIcon3.setImageResource(R.drawable.selector_home_tabicon_self);
        TextView homeTabTextView3 = (TextView) viewSelf.findViewById(R.id.homeTabTip);
        homeTabTextView3.setText(this.getResources().getString(R.string.home_tab3_tip));
        mTabHost.addTab(mTabHost.newTabSpec("self").setIndicator(viewSelf),ProfileFragment.class,null);

        // The tab ids tested here must equal the strings given to newTabSpec above. Opening a tab
        // hides its badge, so the "new" mark means unseen since the last visit.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                Log.d(TAG, "tabId:" + tabId);
                if (tabId.equals("suggest")) {
                    if (viewNew4Suggest.getVisibility() == View.VISIBLE) {
                        viewNew4Suggest.setVisibility(View.GONE);
                    }
                } else if (tabId.equals("actives")) {
                    //do nothing
                } else if (tabId.equals("session")) {
                    if (viewNew4Session.getVisibility() == View.VISIBLE) {
                        viewNew4Session.setVisibility(View.GONE);
                    }
                } else if (tabId.equals("self")) {

                }
            }
        });
    }

    /**
     * These public methods let tab fragments or other callers set the badges directly, without
     * waiting for an event.
     */
    public void showNew4Suggest() {
        viewNew4Suggest.setVisibility(View.VISIBLE);
    }

    public void hideNew4Suggest() {
        viewNew4Suggest.setVisibility(View.GONE);
    }

    public void showNew4Session() {
        viewNew4Session.setVisibility(View.VISIBLE);
    }

    public void hideNew4Session() {
        viewNew4Session.setVisibility(View.GONE);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        Log.d(TAG, "fragment:" + fragment);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult:requestCode " + requestCode + "  resultCode:" + resultCode);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Clears only at moderate pressure or worse. TRIM_MEMORY_BACKGROUND (40) is below
        // TRIM_MEMORY_MODERATE (60) and keeps the cache, while TRIM_MEMORY_COMPLETE (80) clears
        // it. Cached images are reloaded on demand later.
        if (level >= TRIM_MEMORY_MODERATE) {
            Log.d(TAG, "clearMemoryCache");
            ImageLoader.getInstance().clearMemoryCache();
        }
    }

    /**
     * Switches to index 0, the "actives" events tab.
     */
    public void gotoMeetin() {
        mTabHost.setCurrentTab(TAB_MEETIN);
    }

    /**
     * Handles UI notifications from the event bus. SuggestFriends and SuggestLiked both mark the
     * suggest tab and Session marks the session tab. Other types are ignored.
     */
    public void onEventMainThread(UINotifyCommand uiNotifyCommand) {
        if(uiNotifyCommand.getType() == UINotifyCommand.Type.SuggestFriends || uiNotifyCommand.getType() == UINotifyCommand.Type.SuggestLiked) {
            // No badge is set if the user is already on that tab, because the tab listener would
            // never fire to clear it.
            if(mTabHost.getCurrentTab() != HomeActivity.TAB_SUGGESTFRIEND) {
                viewNew4Suggest.setVisibility(View.VISIBLE);
            }
        } else if(uiNotifyCommand.getType() == UINotifyCommand.Type.Session) {
            if(mTabHost.getCurrentTab() != HomeActivity.TAB_SESSION) {
                viewNew4Session.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Any non-empty batch of messages badges the session tab. For example, three messages arriving
     * while tab 0 is shown make the badge visible, and the same batch while on tab 2 changes
     * nothing. A null or empty list is ignored.
     */
    public void onEventMainThread(List<MessageModel> listMesageModel) {
        if(listMesageModel != null && listMesageModel.size() > 0) {
            if(mTabHost.getCurrentTab() != HomeActivity.TAB_SESSION) {
                viewNew4Session.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }
}
