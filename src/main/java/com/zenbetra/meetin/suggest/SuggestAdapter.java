/*
 * Supplies swipe cards for a SwipeFlingAdapterView from one MSuggestFriAndLikeDatas bundle.
 * setData unpacks the suggestion list and four lookup maps: events and categories keyed by String
 * id, users and user details keyed by Integer user id. getView joins each suggestion with those
 * maps to fill a card with the event image and title, the user's head, nickname, gender icon,
 * school/work, message and distance. The adapter listens to clicks on every card's image and head,
 * and both clicks act on list entry 0 rather than the tapped position. getCount stays 0 until
 * setData has been given non-null data.
 */
package com.zenbetra.meetin.suggest;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.meetin.MeetInActivityNavigation;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.database.model.MeetinActivesModel;
import com.zenbetra.meetin.model.MEvent;
import com.zenbetra.meetin.model.MEventCategory;
import com.zenbetra.meetin.model.MSuggestFriAndLike;
import com.zenbetra.meetin.model.MSuggestFriAndLikeDatas;
import com.zenbetra.meetin.model.MUser;
import com.zenbetra.meetin.model.MUserDatail;
import com.zenbetra.meetin.service.UrlManager;
import com.zenbetra.meetin.ui.MeetInHeadView;
import com.zenbetra.meetin.utils.CommonMethod;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class SuggestAdapter extends BaseAdapter implements View.OnClickListener{

	private String TAG=SuggestAdapter.class.getSimpleName();
	
	private LayoutInflater layoutInflater;
	private Context context;
	
	/**
	 * Only stored and returned through the getter and setter; nothing else in this class reads it.
	 */
	private SwipeFlingAdapterView flingContainer;
	
	public SwipeFlingAdapterView getFlingContainer() {
		return flingContainer;
	}

	public void setFlingContainer(SwipeFlingAdapterView flingContainer) {
		this.flingContainer = flingContainer;
	}

	public SuggestAdapter(Context ctx) {
		context=ctx;
		layoutInflater=LayoutInflater.from(context);
	}
	
	private MSuggestFriAndLikeDatas data;

	public MSuggestFriAndLikeDatas getData() {
		return data;
	}

	/**
	 * With null, data becomes null but list and the maps keep their previous values. getCount then
	 * returns 0, while getList still returns the old list.
	 */
	public void setData(MSuggestFriAndLikeDatas suggestFriAndLikeDatas){
		data=suggestFriAndLikeDatas;
		if(data!=null){
			list=data.getList();
			meetins=data.getMeetins();
			meetinTypes=data.getMeetinTypes();
			userDetails=data.getUserDetails();
			users=data.getUsers();
		}
	}
	
	private ArrayList<MSuggestFriAndLike> list;
	private HashMap<String, MEvent> meetins;
	private HashMap<Integer, MUser> users;
	private HashMap<String, MEventCategory> meetinTypes;
	private HashMap<Integer, MUserDatail> userDetails;
	
	public ArrayList<MSuggestFriAndLike> getList() {
		return list;
	}
	
	/**
	 * Events are keyed by String, so meetin 42 is looked up as "42". A null result means no event
	 * has that id.
	 */
	public MEvent getEvent(int meetin){
		return meetins.get(String.valueOf(meetin));
	}
	
	/**
	 * users is keyed by Integer, so userId is autoboxed for the lookup.
	 */
	public MUser getMUser(int userId){
		return users.get(userId);
	}

	@Override
	public int getCount() {
		// Returns 0 when setData has not been given data or the bundle's list is null.
		int c=0;
		if(data!=null&&list!=null)
			c=list.size();
		return c;
	}

	@Override
	public MSuggestFriAndLike getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift whenever entries ahead of a card are removed.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Every card uses one layout, so any recycled view can be bound at any position.
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if(convertView==null){
			convertView=layoutInflater.inflate(R.layout.item_suggest_friends_new, parent,false);
			// The tilt is chosen only at inflation, from the position at that moment. A view
			// inflated at position 0 keeps +1 degree when it is reused for position 3.
			if(position%2==0)
				convertView.setRotation(1);
			else
				convertView.setRotation(-1);
			viewHolder=new ViewHolder();
			viewHolder.headView=(MeetInHeadView) convertView.findViewById(R.id.userHeader);
			// The adapter is the single listener for every card's head and image, and onClick
			// tells the two apart by view id.
			viewHolder.headView.setOnClickListener(this);
			viewHolder.ivActiviesBg=(ImageView) convertView.findViewById(R.id.ivActiviesBg);
			viewHolder.ivActiviesBg.setOnClickListener(this);
			viewHolder.tvCollege=(TextView) convertView.findViewById(R.id.tvCollege);
			viewHolder.tvLocation=(TextView) convertView.findViewById(R.id.tvLocation);
			viewHolder.tvMessage=(TextView) convertView.findViewById(R.id.tvMessage);
			viewHolder.tvNickname=(TextView) convertView.findViewById(R.id.tvNickName);
			viewHolder.tvTitle=(TextView) convertView.findViewById(R.id.tvTitle);
			viewHolder.tvGo=(TextView) convertView.findViewById(R.id.tvGo);
			viewHolder.tvNoGo=(TextView) convertView.findViewById(R.id.tvNoGo);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		// Both labels are hidden on every bind, so a reused card always starts with them
		// invisible.
		viewHolder.tvGo.setAlpha(0);
		viewHolder.tvNoGo.setAlpha(0);
		
		MSuggestFriAndLike mSuggestFriAndLike=getItem(position);
		// All four lookups must succeed, because their results are dereferenced below without
		// checks. The meetin and meetin-type ids become String keys, and the user id is used as an
		// Integer.
		MEvent mEvent=meetins.get(String.valueOf(mSuggestFriAndLike.getMeetin()));
		MUser mUser=users.get(mSuggestFriAndLike.getUserID());
		MUserDatail mUserDatail=userDetails.get(mSuggestFriAndLike.getUserID());
		MEventCategory mEventCategory=meetinTypes.get(String.valueOf(mSuggestFriAndLike.getMeetinType()));
		String eventThumbUrl=UrlManager.getEventThumbUrl(mEvent.getId(), mEvent.getVersion(), mSuggestFriAndLike.getPicIdx());
		Log.d(TAG, "eventThumbUrl:"+eventThumbUrl);
		// The default background is shown until ImageLoader finishes, so a reused card does not
		// keep the previous event's picture.
		viewHolder.ivActiviesBg.setImageResource(R.drawable.shape_match_default_bg);
		ImageLoader.getInstance().displayImage(eventThumbUrl,viewHolder.ivActiviesBg);
		viewHolder.tvTitle.setText(mEvent.getTitle());
		viewHolder.headView.setVip(mUser.getVip());
		viewHolder.headView.setHead(mUser.getHeadImgURL());
		viewHolder.tvNickname.setText(mUser.getNickName());
		// Female and male each get an icon, and any other gender value clears the icon that a
		// reused view may still carry.
		if(mUser.getGender()==MUser.SEX_FEMAIL)
			viewHolder.tvNickname.setCompoundDrawablesWithIntrinsicBounds(R.drawable.profile_femaleicon,0,0,0);
		else if(mUser.getGender()==MUser.SEX_MAIL)
			viewHolder.tvNickname.setCompoundDrawablesWithIntrinsicBounds(R.drawable.profile_maleicon,0,0,0);
		else
			viewHolder.tvNickname.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
		// An empty or null school/work is set explicitly to "", which clears text left over from
		// an earlier card.
		if(TextUtils.isEmpty(mUserDatail.getSchwork())){
			viewHolder.tvCollege.setText("");
		}else{
			viewHolder.tvCollege.setText(mUserDatail.getSchwork());
		}
		
		// A suggestion with no message of its own shows its category's tips instead.
		if(TextUtils.isEmpty(mSuggestFriAndLike.getMsg())){
			viewHolder.tvMessage.setText(mEventCategory.getTips());	
		}else{
			viewHolder.tvMessage.setText(mSuggestFriAndLike.getMsg());
		}
		
		double distance=CommonMethod.getDistance(context, mSuggestFriAndLike.getLat(),mSuggestFriAndLike.getLng());
		// The pattern keeps at least one integer digit and one decimal, so 0.46 is shown as "0.5"
		// and 12.06 as "12.1".
		DecimalFormat df=new DecimalFormat("####0.0");
		// A distance of 0 or above 30 falls to the city branch: the city text is set but the view
		// is INVISIBLE, keeping its space, or GONE when there is no city. A distance of 30 itself
		// shows "30.0km". A NaN value fails both tests and leaves the visibility as it was.
		if(distance==0||distance>30){
			if(!TextUtils.isEmpty(mUserDatail.getCity())){
				viewHolder.tvLocation.setText(mUserDatail.getCity());
				viewHolder.tvLocation.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.tvLocation.setVisibility(View.GONE);
			}
		}else if(distance<=30){
			viewHolder.tvLocation.setVisibility(View.VISIBLE);
			viewHolder.tvLocation.setText(df.format(distance)+"km");
		}
		return convertView;
	}

	/**
	 * Caches the card's child views in the convertView tag, so findViewById runs only when a view
	 * is first inflated.
	 */
	class ViewHolder{
		MeetInHeadView headView;
		ImageView ivActiviesBg;
		TextView tvTitle;
		TextView tvNickname;
		TextView tvCollege;
		TextView tvLocation;
		TextView tvMessage;
		TextView tvGo;
		TextView tvNoGo;
	}

	@Override
	public void onClick(View v) {
		// Both cases read list entry 0, not the tapped card's position, so the list must be
		// non-empty when a click arrives.
		switch (v.getId()) {
		case R.id.ivActiviesBg:
			int id=list.get(0).getMeetin();
			MEvent mEvent=meetins.get(String.valueOf(id));
			// The event is wrapped in a MeetinActivesModel because that is the type
			// startEventDetailActivity takes.
			MeetinActivesModel m=new MeetinActivesModel(mEvent);
			MeetInActivityNavigation.startEventDetailActivity(context, m, 0, true);
			break;
		case R.id.userHeader:
			MSuggestFriAndLike mSuggestFriAndLike=list.get(0);
			MUser mUser=users.get(mSuggestFriAndLike.getUserID());
			// Opens the profile for the user of entry 0, passing that suggestion's getFly value
			// along with it.
			MeetInActivityNavigation.startOtherProfileActivity(context, mUser, mSuggestFriAndLike.getFly());
			break;

		default:
			break;
		}

	}

}
