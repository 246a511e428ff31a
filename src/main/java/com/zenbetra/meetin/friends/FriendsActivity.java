/*
 * Friends list screen that fills the contact UI from the local database. getContact starts
 * getFriendFromDb, which AndroidAnnotations runs on a background thread, and the result reaches
 * initContact through dealWithDataFromDb on the UI thread, since initContact touches views. A null
 * or empty result stops there, so initContact is not called and no empty view is attached.
 */
package com.zenbetra.meetin.friends;

import android.os.Bundle;

import com.zenbetra.meetin.R;
import com.zenbetra.meetin.database.DataBaseManager;
import com.zenbetra.meetin.database.model.FriendsModel;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity
public class FriendsActivity extends ContactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomTitleText(getString(R.string.friendsList));
    }

    @Override
    public void dealWithDone(List<FriendsModel> choosePeople) {

    }

    /**
     * Left empty, so the list binds as loaded.
     */
    @Override
    public void dealWithContactListBeforeBindToLisView(List<FriendsModel> listContact) {

    }

    @Override
    protected void getContact() {
        getFriendFromDb();
    }

    @Background
    void getFriendFromDb() {
        final List<FriendsModel> friendsList = DataBaseManager.getFriendsModel();
        if (friendsList != null && !friendsList.isEmpty()) {
            dealWithDataFromDb(friendsList);
        }
    }

    @UiThread
    void dealWithDataFromDb(List<FriendsModel> friendsList) {
        initContact(friendsList);
    }

}
