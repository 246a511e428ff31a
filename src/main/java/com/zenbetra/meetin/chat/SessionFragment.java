/*
 * Shows the user's conversation sessions in a swipeable list that is backed by the local database.
 * Loading runs in a background method, and the results are then copied into listSession on the UI
 * thread. The adapter holds that same list, so each in-memory edit followed by
 * notifyDataSetChanged updates the screen. Swipes pin or delete a session, and taps open a chat or
 * a like-confirmation screen whose result returns through onActivityResult. Event-bus handlers,
 * registered from onAttach to onDetach, move sessions to the top on new messages, add sessions or
 * drop blocked users, and database writes follow each in-memory change on background threads.
 */
package com.zenbetra.meetin.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zenbetra.meetin.MeetInActivityNavigation;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.database.DataBaseManager;
import com.zenbetra.meetin.database.model.MessageModel;
import com.zenbetra.meetin.database.model.SessionModel;
import com.zenbetra.meetin.database.model.SuggestBaseModel;
import com.zenbetra.meetin.model.MUser;
import com.zenbetra.meetin.model.UIBlockPeopleNotify;
import com.zenbetra.meetin.model.UIMessageNotify;
import com.zenbetra.meetin.model.UISessionNotify;
import com.zenbetra.meetin.tcp.model.UINotifyCommand;
import com.zenbetra.meetin.ui.MeetInBaseActivity;
import com.zenbetra.meetin.utils.CommonMethod;
import com.zenbetra.meetin.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_session)
public class SessionFragment extends Fragment{

    private String TAG = SessionFragment.class.getSimpleName();

    @ViewById(R.id.lvMain)
    SwipeMenuListView listView;

    @ViewById(R.id.noChatTip)
    View noChatTip;

    /**
     * Created once, on the first initView, and kept for the life of the fragment instance, so it
     * outlives view recreation; it is null before that first initView, which is why the event
     * handlers check for null.
     */
    private List<SessionModel> listSession = null;
    private SessionAdapter adapter = null;

    /**
     * Matched in onActivityResult to recognise results from the like-confirmation screen started
     * for SUGGESTLIKED rows.
     */
    private int requestCode4ConfirmFriend = 350;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG,"onAttach");
        // Registration spans attach to detach rather than the view's lifetime, so events can
        // arrive while no view exists.
        MeetInApplication.getEventBus().register(this);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        MeetInApplication.getEventBus().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG,"onDestroyView");
    }

    @AfterViews
    void initView(){
        // The host is cast to MeetInBaseActivity for its custom title bar; the null check skips
        // the title setup when no activity is returned.
        MeetInBaseActivity activity = (MeetInBaseActivity) getActivity();
        if (activity != null){
            activity.resetCustomTitle();
            activity.setCustomTitleText(getResources().getString(R.string.home_fragment2_title));
            activity.setCustomTitleRightButton(R.drawable.chats_friendlisticon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MeetInActivityNavigation.startFriendsListActivity(getActivity());
                }
            });
        }
        // Runs only the first time, so a recreated view reuses the existing list and adapter
        // instead of reloading; the database read fills the list later, asynchronously.
        if (listSession == null){
            listSession = new ArrayList<SessionModel>();
            adapter = new SessionAdapter(listSession, getActivity());
            getDataFromDB();
        }
        // noChatTip is shown whenever the list is empty, including the moment before the
        // background load has delivered rows.
        listView.setEmptyView(noChatTip);
        listView.setAdapter(adapter);
        setUpListView();
    }

    private void setUpListView(){
        // step 1. create a MenuCreator
        SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Only rows whose adapter view type is 0 get the two swipe actions; rows of any
                // other view type get an empty menu.
                if (menu.getViewType() == 0){
                    // create "置顶" item
                    SwipeMenuItem topItem = new SwipeMenuItem(getActivity());
                    // set item background
                    topItem.setBackground(new ColorDrawable(Color.argb(51, 255, 255, 255)));
                    // set item width
                    topItem.setWidth(DisplayUtils.dp2px(getActivity(), 70));
                    // set item title
                    topItem.setTitle(R.string.setTop);
                    // set item title color
                    topItem.setTitleColor(Color.WHITE);
                    // set item title fontsize
                    topItem.setTitleSize(DisplayUtils.sp2px(getActivity(), 6));
                    // add to menu
                    menu.addMenuItem(topItem);

                    // create "删除" item
                    SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                    // set item background
                    deleteItem.setBackground(new ColorDrawable(Color.argb(51, 229, 0, 79)));
                    // set item width
                    deleteItem.setWidth(DisplayUtils.dp2px(getActivity(), 70));
                    // set item title
                    deleteItem.setTitle(R.string.delete);
                    // set item title color
                    deleteItem.setTitleColor(Color.WHITE);
                    // set item title fontsize
                    deleteItem.setTitleSize(DisplayUtils.sp2px(getActivity(), 6));
                    // add to menu
                    menu.addMenuItem(deleteItem);
                }
            }
        };
        // set creator
        listView.setMenuCreator(menuCreator);

        // step 2. listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // index follows the order the items were added in the creator: 0 is the pin item,
                // 1 is delete; other values do nothing.
                switch (index) {
                    case 0:
                        // 说明我们点击的是“置顶”，刷新时间
                        SessionModel sessionModel = listSession.remove(position);
                        sessionModel.setTime(System.currentTimeMillis());
                        listSession.add(0,sessionModel);
                        adapter.notifyDataSetChanged();
                        updateDataToDB(sessionModel);
                        break;
                    case 1:
                        // 说明我们点击的是删除
                        SessionModel removeSessionModel = listSession.remove(position);
                        adapter.notifyDataSetChanged();
                        deleteDataInDB(removeSessionModel.getSessionId());
                        break;
                }
            }
        });


        //点击聊天
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                SessionModel sessionModel = listSession.get(position);
                // The unread flag is cleared both in the database and in memory before navigation,
                // so the row no longer shows as new on return.
                if (sessionModel.isHasNew()){
                    setSessionRead(sessionModel.getSessionId());
                    sessionModel.setHasNew(false);
                    adapter.notifyDataSetChanged();
                }
                // Only CHAT and SUGGESTLIKED rows open a screen; a tap on a row of any other type
                // only clears its unread flag.
                if (sessionModel.getType() == SessionModel.SessionType.CHAT){
                    MeetInActivityNavigation.startSingleChatActivity(getActivity(),sessionModel,false);
                }else if (sessionModel.getType() == SessionModel.SessionType.SUGGESTLIKED){
                    // Passing the fragment, not the activity, sends the result back to this
                    // fragment's onActivityResult with requestCode4ConfirmFriend.
                    MeetInActivityNavigation.startConfrimLikeActivity(SessionFragment.this, sessionModel, requestCode4ConfirmFriend);
                }

            }
        });
    }

    @Background
    void setSessionRead(String sessionId){
        DataBaseManager.setSessionRead(sessionId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult:requestCode "+requestCode +"  resultCode:"+resultCode );
        // On RESULT_OK the code reads extras from data without a null check, so the confirmation
        // screen must return an intent here.
        if (requestCode == requestCode4ConfirmFriend && resultCode == Activity.RESULT_OK){
            boolean isLike = data.getBooleanExtra("key_likeorunlike", false);
            SuggestBaseModel suggestBaseModel = data.getParcelableExtra("key_suggest");
            long createTime = data.getLongExtra("key_creatime", 0);
            // The session id is derived from the suggested user's id, giving the id of the
            // SUGGESTLIKED row that was tapped.
            String sessionId = CommonMethod.getSessionId(suggestBaseModel.getuId());
            // Only the first row with that id is removed; Iterator.remove is used so the list can
            // be changed while it is being walked.
            Iterator<SessionModel> it = listSession.iterator();
            while (it.hasNext()) {
                SessionModel sessionModel = it.next();
                if (sessionModel.getSessionId().equals(sessionId)) {
                    it.remove();
                    break;
                }
            }

            // The suggest-liked record is deleted whether the user liked or declined.
            deleteSuggestLikedInDb(suggestBaseModel.getId());

            // A like turns the suggestion into a CHAT session with the same session id, puts it at
            // the top, saves it and opens the chat; a decline deletes the session row from the
            // database instead.
            if (isLike){
                SessionModel sessionModelnew = new SessionModel();
                sessionModelnew.setSessionId(sessionId);
                sessionModelnew.setActiveId(suggestBaseModel.getaId());
                sessionModelnew.setHeadImgURL(suggestBaseModel.getHeadImgURL());
                sessionModelnew.setTime(System.currentTimeMillis());
                sessionModelnew.setTitle(suggestBaseModel.getNickName());
                sessionModelnew.setType(SessionModel.SessionType.CHAT);
                sessionModelnew.setPicIndex(suggestBaseModel.getPicIdx());
                sessionModelnew.setFly(suggestBaseModel.getFly());
                sessionModelnew.setaVersion(suggestBaseModel.getAversion());
                sessionModelnew.setCreateTime(createTime);
                listSession.add(0,sessionModelnew);
                updateDataToDB(sessionModelnew);
                MeetInActivityNavigation.startSingleChatActivity(getActivity(), sessionModelnew, true);
            }else {
                deleteDataInDB(sessionId);
            }
            adapter.notifyDataSetChanged();
        }else if (requestCode == requestCode4ConfirmFriend && resultCode == Activity.RESULT_CANCELED){
            if (data != null && data.getBooleanExtra("key_iserror",false)){
                SuggestBaseModel suggestBaseModel = data.getParcelableExtra("key_suggest");
                String sessionId = CommonMethod.getSessionId(suggestBaseModel.getuId());
                Iterator<SessionModel> it = listSession.iterator();
                while (it.hasNext()) {
                    SessionModel sessionModel = it.next();
                    if (sessionModel.getSessionId().equals(sessionId)) {
                        it.remove();
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                deleteSuggestLikedAndSession(suggestBaseModel.getId(), sessionId);
            }

        }
    }

    @Background
    void deleteSuggestLikedAndSession(int suggestLikeId, String sessionId){
        DataBaseManager.deleteSuggestLiked(suggestLikeId);
        DataBaseManager.deleteSession(sessionId);
    }

    @Background
    void deleteSuggestLikedInDb(int suggestLikeId){
        DataBaseManager.deleteSuggestLiked(suggestLikeId);
    }

    @Background
    void updateDataToDB(SessionModel sessionModel){
        DataBaseManager.createOrUpdateSession(sessionModel);
    }

    @Background
    void deleteDataInDB(String sessionId){
        DataBaseManager.deleteSession(sessionId);
    }

    @Background
    void getDataFromDB(){
        // A null result from the database leaves the current list untouched.
        List<SessionModel> listSessionInDB = DataBaseManager.getSession();
        if (listSessionInDB != null){
            dealWithDataFromDB(listSessionInDB);
        }
    }

    /**
     * Runs on the UI thread because the adapter reads listSession. The list is replaced in place
     * so the adapter keeps the same reference. It is notified whenever the fragment has a view.
     */
    @UiThread
    void dealWithDataFromDB(List<SessionModel> listSessionInDB){
        if (listSessionInDB != null && listSession != null) {
            listSession.clear();
            listSession.addAll(listSessionInDB);
            if (getView() != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void onEventMainThread(UINotifyCommand data) {
        // Only Friends and SuggestLiked commands trigger a full reload; every other command type
        // is ignored.
        if (data.getType() == UINotifyCommand.Type.Friends || data.getType() == UINotifyCommand.Type.SuggestLiked) {
            getDataFromDB();
        }
    }

    /**
     * Only the last message of the batch is applied: for a batch of three messages for session A,
     * message 3 sets A's text and time, and if A sat at position 4 it moves to position 0. The
     * unread flag is not set when A is the session currently open in SingleChatActivity. If no row
     * matches, the list is reloaded from the database instead.
     */
    public void onEventMainThread(List<MessageModel> data){
        if (data != null && data.size() > 0 && listSession != null){
            boolean isFound = false;
            MessageModel messageModelLast = data.get(data.size()-1);
            for (SessionModel sessionModel:listSession){
                if (sessionModel.getSessionId().equals(messageModelLast.getSessionId())) {
                    isFound = true;
                    sessionModel.setDescribe(CommonMethod.getTextFromMessage(messageModelLast));
                    if (!messageModelLast.getSessionId().equals(SingleChatActivity.currentSessionId))
                        sessionModel.setHasNew(true);
                    sessionModel.setTime(messageModelLast.getCreateTime());
                    // The list is modified inside a for-each loop, so the break right after is
                    // required; continuing the loop would throw ConcurrentModificationException.
                    listSession.remove(sessionModel);
                    listSession.add(0,sessionModel);
                    break;
                }
            }
            if (!isFound){
                getDataFromDB();
            }else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same handling as the batch handler, for one message.
     */
    public void onEventMainThread(UIMessageNotify data){
        if (data != null && data.getMessageModel() != null && listSession != null){
            boolean isFound = false;
            MessageModel messageModelLast = data.getMessageModel();
            for (SessionModel sessionModel:listSession){
                if (sessionModel.getSessionId().equals(messageModelLast.getSessionId())) {
                    isFound = true;
                    sessionModel.setDescribe(CommonMethod.getTextFromMessage(messageModelLast));
                    if (!messageModelLast.getSessionId().equals(SingleChatActivity.currentSessionId))
                        sessionModel.setHasNew(true);
                    sessionModel.setTime(messageModelLast.getCreateTime());
                    // The break after this move is needed for the same reason as in the batch
                    // handler, since the list changes during the for-each loop.
                    listSession.remove(sessionModel);
                    listSession.add(0,sessionModel);
                    break;
                }
            }
            if (!isFound){
                getDataFromDB();
            }else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The session is inserted at the top without checking for an existing row with the same id, so
     * a repeated id shows as two rows; nothing is written to the database here.
     */
    public void onEventMainThread(UISessionNotify data){
        if (listSession != null) {
            listSession.add(0,data.getSessionModel());
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(UIBlockPeopleNotify data){
        if (data != null && data.getmUser() != null && listSession != null) {
            MUser mUser = data.getmUser();
            // The blocked user's id maps to the session id of their conversation, as in
            // onActivityResult.
            String sessionId = CommonMethod.getSessionId(mUser.getId());
            Iterator<SessionModel> it = listSession.iterator();
            while (it.hasNext()) {
                SessionModel sessionModel = it.next();
                if (sessionModel.getSessionId().equals(sessionId)){
                    // The row is removed only from memory, through the list rather than the
                    // iterator, so the immediate break is what prevents a
                    // ConcurrentModificationException on the next step.
                    listSession.remove(sessionModel);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }
}
