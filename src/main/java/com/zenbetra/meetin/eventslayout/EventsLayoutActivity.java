/*
 * Loads the stored layout models from the database off the UI thread and shows them in the events
 * list view, reloading whenever a UIDataWraper message arrives on the event bus. Each reload goes
 * from loadData to onFinishLoadData on the UI thread and ends with a fresh adapter on the list.
 */
package com.zenbetra.meetin.eventslayout;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.database.DataBaseManager;
import com.zenbetra.meetin.database.model.MeetinLayoutModel;
import com.zenbetra.meetin.model.UIDataWraper;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_events_layout)
public class EventsLayoutActivity extends FragmentActivity {
	private String TAG=EventsLayoutActivity.class.getSimpleName();
	@ViewById(R.id.eventsListview)
	EventsLayoutListview eventsLayoutListview;
	
	private List<MeetinLayoutModel> meetinLayoutModels;
	private EventsListViewAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy so the bus stops delivering to this activity
		// once it is gone.
		MeetInApplication.getEventBus().register(this);
	}
	
	@Override
	protected void onDestroy() {
		MeetInApplication.getEventBus().unregister(this);
		super.onDestroy();
	}
	
	@AfterViews
	void afterViews(){
		adapter=new EventsListViewAdapter(this, meetinLayoutModels);
		eventsLayoutListview.setAdapter(adapter);
	}
	
	/**
	 * Runs the database read on a background thread. It then hands the list to onFinishLoadData,
	 * which the UiThread annotation moves back to the UI thread, where views may be touched.
	 */
	@Background
	void loadData(){
		List<MeetinLayoutModel> eventsLayoutList=DataBaseManager.getMeetinLayout();
		onFinishLoadData(eventsLayoutList);
	}
	
	@UiThread
	void onFinishLoadData(List<MeetinLayoutModel> eventsLayoutList){
		// A null or empty result leaves the current adapter and list contents unchanged.
		if(eventsLayoutList!=null&&eventsLayoutList.size()!=0){
			this.meetinLayoutModels=eventsLayoutList;
			adapter=new EventsListViewAdapter(this, meetinLayoutModels);
			eventsLayoutListview.setAdapter(adapter);
		}
		else{
			Log.d(TAG, "");
		}
	}
	
	/**
	 * The message payload is ignored; any such message triggers a full reload from the database.
	 */
	public void onEventMainThread(UIDataWraper<List<MeetinLayoutModel>> message) {
		loadData();
	}
}
