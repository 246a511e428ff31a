/*
 * Shows the stored layout models as a list of event pagers and slides the host activity's custom
 * title bar up or down as the list scrolls. Data is loaded from onCreate on a background thread
 * and attached on the UI thread, either at once or later in afterViews. Touch and scroll callbacks
 * share two fields: scrollYStart, the last recorded scroll distance, and hideTitle, which decides
 * where the title settles when the finger lifts.
 */
package com.zenbetra.meetin.eventslayout;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.database.DataBaseManager;
import com.zenbetra.meetin.database.model.MeetinLayoutModel;
import com.zenbetra.meetin.tcp.model.UINotifyCommand;
import com.zenbetra.meetin.ui.MeetInBaseActivity;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.activity_events_layout)
public class EventsLayoutFragment extends Fragment implements EventsLayoutListview.TouchListener, AbsListView.OnScrollListener {
	private String TAG=EventsLayoutActivity.class.getSimpleName();
	@ViewById(R.id.eventsListview)
	EventsLayoutListview eventsLayoutListview;
	
	private List<MeetinLayoutModel> meetinLayoutModels;
	private EventsListViewAdapter adapter;
	
	View customTitleView;
	TextView titleTextView;
	
	private int scrollYStart = 0;
	private boolean hideTitle=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MeetInApplication.getEventBus().register(this);
		maxHeight = (int) getResources().getDimension(R.dimen.custom_title_height);
		// The load starts before the views exist. If it finishes while no list view is bound,
		// onFinishLoadData keeps the adapter for afterViews to attach.
		loadData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		MeetInApplication.getEventBus().unregister(this);
		super.onDestroy();
	}
	
	@AfterViews
	void afterViews(){
		// The title view comes from the host activity. When there is none, customTitleView stays
		// null, and onMove and onScroll then do nothing.
		MeetInBaseActivity meetinActivity=(MeetInBaseActivity)getActivity();
		if(meetinActivity!=null){
			meetinActivity.resetCustomTitle();
			meetinActivity.setCustomTitleText(getResources().getString(R.string.home_fragment0_title));
			customTitleView = meetinActivity.getCustomTitle();
			customTitleView.setPivotY(0);
			customTitleView.setPivotX(customTitleView.getWidth() / 2);
		}
		eventsLayoutListview.setVerticalScrollBarEnabled(false);
		eventsLayoutListview.setTouchListener(this);
		eventsLayoutListview.setOnScrollListener(this);
		
		if(adapter!=null){
			eventsLayoutListview.setAdapter(adapter);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the adapter from the old list view; the adapter field is kept, so a recreated
		// view gets it back in afterViews.
		eventsLayoutListview.setAdapter(null);
	};
	
	@Background
	void loadData(){
		List<MeetinLayoutModel> eventsLayoutList=DataBaseManager.getMeetinLayout();
		onFinishLoadData(eventsLayoutList);
	}
	
	@UiThread
	void onFinishLoadData(List<MeetinLayoutModel> eventsLayoutList){
		// A null or empty result only logs, keeping whatever adapter is already shown.
		if(eventsLayoutList!=null&&eventsLayoutList.size()!=0){
			this.meetinLayoutModels=eventsLayoutList;
			adapter=new EventsListViewAdapter(getActivity(), meetinLayoutModels);
			if(eventsLayoutListview!=null)
				eventsLayoutListview.setAdapter(adapter);
		}
		else{
			Log.e(TAG, "empty meetin data");
		}
	}
	
	public void onEventMainThread(UINotifyCommand message) {
		// Only Meetin-type notifications reload the list; other types are ignored.
		if(message.getType()==UINotifyCommand.Type.Meetin){
			loadData();
		}
	}
	
	@Override
	public void onMove(MotionEvent event) {
		 if (customTitleView != null) {
			// Both down and move reset scrollYStart, so onScroll measures only movement since the
			// last touch sample or scroll callback.
			switch(event.getAction()){
             case MotionEvent.ACTION_DOWN:
                 // Record the list's scroll position at the start of the gesture
                 scrollYStart = eventsLayoutListview.getScrollYDistance();
                 Log.d(TAG, "onTouch scrollYStart: " + scrollYStart);
                 break;
             case MotionEvent.ACTION_MOVE:
            	 scrollYStart = eventsLayoutListview.getScrollYDistance();
                 Log.d(TAG, "move scrollYStart: " + scrollYStart);
                 break;
             case MotionEvent.ACTION_UP:
                 // On lift the title snaps fully out of view at y -1000 if the last nonzero scroll
                 // delta was positive, or back to 0 otherwise.
                 if (hideTitle) {
                	 customTitleView.setY(-1000);
                 } else {
                	 customTitleView.setY(0);
                 }
                 Log.d(TAG, "ACTION_UP");
                 break;
     			}
    		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	private int maxHeight = 0;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		 if(customTitleView!=null){
		 int titleHeight = customTitleView.getHeight();
         // Delta since the last recorded distance; positive when the scroll distance grows.
         int scrollY = eventsLayoutListview.getScrollYDistance()-scrollYStart;
         Log.d(TAG, "scrollY " + scrollY);
         float titleY = customTitleView.getY();
         if (scrollY > 0) {
             // Moves the title up by the delta but not past -titleHeight: with titleHeight 120 and
             // titleY -100, a delta of 50 gives -150, clamped to -120.
             int newY = titleY - scrollY < -titleHeight ? -titleHeight : (int) titleY - scrollY;
             if(customTitleView!=null){
            	 customTitleView.setY(newY);	
             }
             hideTitle = true;
         } else if (scrollY < 0) {
             // Moves the title back down by the delta, capped at 0: titleY -10 with a delta of -30
             // gives 20, clamped to 0.
             int newY = (titleY - scrollY >= 0 ? 0 : (int) (titleY - scrollY));
             if(customTitleView!=null){
            	 customTitleView.setY(newY);	
             }
             hideTitle = false;
         }
         // Resets the baseline so the next callback sees only new movement; a zero delta changes
         // neither the title position nor hideTitle.
         scrollYStart = eventsLayoutListview.getScrollYDistance();
         }
	}
}
