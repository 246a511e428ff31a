/*
 * Shows a contact list sorted by initial, with a letter strip for jumping, a fuzzy search box and
 * an optional pinned header row for the flying boy entry. onCreate wires the views, adds a
 * floating letter overlay to the window and registers on the event bus. It then calls the
 * subclass's getContact, which must later hand its rows to initContact on the UI thread.
 * initContact pulls out the flying boy, builds alphaIndexer and creates the ContactAdapter; the
 * search watcher and the letter strip then swap or scroll that adapter's list. Blocked-user events
 * shrink listContactAll, and onDestroy undoes the bus registration and the overlay.
 */
package com.zenbetra.meetin.friends;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbetra.meetin.MeetInActivityNavigation;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.database.model.FriendsModel;
import com.zenbetra.meetin.model.MUser;
import com.zenbetra.meetin.model.UIBlockPeopleNotify;
import com.zenbetra.meetin.ui.LoadingDialog;
import com.zenbetra.meetin.ui.MeetInBaseActivity;
import com.zenbetra.meetin.ui.MeetInHeadView;
import com.zenbetra.meetin.ui.SearchEditText;
import com.zenbetra.meetin.utils.CommonMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Subclasses supply the contacts through getContact and may adjust them in
 * dealWithContactListBeforeBindToLisView before binding.
 */
public abstract class ContactActivity extends MeetInBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String TAG = ContactActivity.class.getSimpleName();

    private View viewEmpty;

    private LoadingDialog loading;
    private TextView overlay;
    private OverlayThread overlayThread;
    private Handler handler;
    private SearchEditText edtSearch;
    private ListView lvMain;

    /**
     * The list handed to initContact, minus the flying boy; the adapter shows this same object
     * outside search, so removals here appear after notifyDataSetChanged.
     */
    private List<FriendsModel> listContactAll;

    /**
     * Reused by every search: cleared, refilled with matches, then set on the adapter.
     */
    private List<FriendsModel> listContactSub = new ArrayList<FriendsModel>();

    /**
     * Initial to ListView position of the first row with that initial; null until initContact
     * runs.
     */
    private HashMap<String, Integer> alphaIndexer;

    private ContactAdapter adapter;

    private MyLetterListView lvLetter;
    private boolean isDeleting = false;

    /**
     * Set by initContact when the list holds the FLYING_BOY_ID entry; it is then a header at
     * ListView position 0 and shifts every other row down by one.
     */
    FriendsModel flyingBoyModel = null;

    public abstract void dealWithDone(List<FriendsModel> choosePeople);

    /**
     * Must load the contacts and pass them to initContact on the UI thread; it is called last in
     * onCreate, once the views, handler and overlay exist.
     */
    protected abstract void getContact();

    /**
     * 对查找到的联系人做不同处理
     *
     * @param listContact
     */
    public abstract void dealWithContactListBeforeBindToLisView(List<FriendsModel> listContact);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        setCustomTitleRightButton(R.drawable.chats_closefriendlist, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewEmpty = findViewById(R.id.viewEmpty);

        edtSearch = (SearchEditText) findViewById(R.id.edtSearch);
        edtSearch.addTextChangedListener(searchTextChange);
        lvMain = (ListView) findViewById(R.id.lvMain);
        lvMain.setOnItemClickListener(this);

        lvLetter = (MyLetterListView) findViewById(R.id.lvLetter);
        lvLetter.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // alphaIndexer stays null until initContact runs. Letters with no entries are
                // ignored, and so is every letter while a search shows its own rows.
                if (alphaIndexer != null && alphaIndexer.containsKey(s) && !adapter.isInSearchMod()) {
                    int position = alphaIndexer.get(s);
                    lvMain.setSelection(position);
                    overlay.setText(s);
                    overlay.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(overlayThread);
                    handler.postDelayed(overlayThread, 1000);
                }
            }
        });

        // The letter listener above uses handler and overlay only when touched, so creating them
        // after it is set is enough.
        handler = new Handler();
        overlayThread = new OverlayThread();
        initOverlay();
        // Lets onEventMainThread receive UIBlockPeopleNotify; the matching unregister is in
        // onDestroy.
        MeetInApplication.getEventBus().register(this);
        getContact();
    }

    /**
     * The dialog is created on first use and reused for later calls.
     */
    protected void showLoading() {
        if (loading == null) {
            loading = new LoadingDialog(this, getString(R.string.loading));
        }
        loading.showLoading();
    }

    protected void hideLoading() {
        if (loading != null) {
            if (loading.isLoadingShowing()) {
                loading.closeLoading();
            }
        }
    }

    protected void initContact(final List<FriendsModel> list) {
        // The empty view is attached only here, so before contacts arrive the screen shows no
        // empty state.
        lvMain.setEmptyView(viewEmpty);
        listContactAll = list;
        // Takes out the first flying boy entry and stops at once, so the loop does not go on over
        // the changed list. Because listContactAll is this same list, searches skip that entry
        // too.
        for (FriendsModel model : list) {
            if (model.getId() == FriendsModel.FLYING_BOY_ID) {
                flyingBoyModel = model;
                list.remove(model);
                break;
            }
        }

        // Runs after flyingBoyModel is set so the stored positions include the header offset.
        indexLetters(list);

        if (flyingBoyModel != null) {
            View headerView = getFlyingBoyView(flyingBoyModel);
            lvMain.addHeaderView(headerView);
        }

        // The hook sees the list before the adapter is built and may change it in place.
        dealWithContactListBeforeBindToLisView(list);
        adapter = new ContactAdapter(this);
        adapter.setList(list);
        lvMain.setAdapter(adapter);
    }

    private void indexLetters(List<FriendsModel> list) {
        // Maps each initial to the ListView position of the first entry in its run, counting the
        // flying boy's header. If getAlpha yields A,
        // A, B for three items under the header, the map is {A:1, B:3}. This assumes the list is sorted so each
        // initial forms one run.
        alphaIndexer = new HashMap<String, Integer>();
        for (int i = 0; i < list.size(); i++) {
            // 当前汉语拼音首字母
            String currentStr = CommonMethod.getAlpha(list.get(i).getSortKey());
            // 上一个汉语拼音首字母，如果不存在为" "
            String previousStr = (i - 1) >= 0 ? CommonMethod.getAlpha(list.get(i - 1).getSortKey())
                    : " ";
            if (!previousStr.equals(currentStr)) {
                String name = CommonMethod.getAlpha(list.get(i).getSortKey());
                alphaIndexer.put(name, flyingBoyModel != null ? i + 1 : i);
            }
        }
    }

    private TextWatcher searchTextChange = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d(TAG, "onTextChage:" + s);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d(TAG, "beforeTextChanged" + s);
        }

        public void afterTextChanged(Editable s) {
            Log.d(TAG, "afterTextChanged" + s.toString());
            if (s.length() > 0) {
                edtSearch.showDeleteIcon(true);
            } else {
                edtSearch.showDeleteIcon(false);
            }
            // Nothing can be filtered before initContact has run or when it got an empty list.
            if (adapter != null && listContactAll != null && listContactAll.size() > 0) {
                String str = s.toString();
                // Only the text after the last comma is searched: with "Ann,bo" the term is "bo",
                // and a trailing comma leaves an empty term, which restores the full list.
                int index = str.lastIndexOf(",");
                String searchText = null;
                if (index == -1) {
                    searchText = str;
                } else {
                    searchText = str.substring(index + 1);
                }
                if (TextUtils.isEmpty(searchText)) {
                    adapter.setList(listContactAll);
                    adapter.setInSearchMod(false);
                    adapter.notifyDataSetChanged();
                    return;
                }

                listContactSub.clear();
                // 整合查找表达式
                StringBuilder sb = new StringBuilder();
                sb.append("^");
                // Each typed character is preceded by .*, so a sort key matches when it holds the
                // characters in order with gaps allowed: "jn" gives ^.*j.*n.*$, which matches
                // "john" ignoring case. Characters are added unescaped and keep any regex meaning
                // they have.
                for (int i = 0; i < searchText.length(); i++) {
                    sb.append(".*").append(searchText.charAt(i));
                }
                sb.append(".*$");
                Log.d(TAG, "search text:" + sb.toString());
                Pattern p = null;
                // A term that forms an invalid pattern leaves p null; the cleared listContactSub
                // is then shown, so the list appears empty.
                try {
                    p = Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE);
                } catch (PatternSyntaxException e) {
                    e.printStackTrace();
                }
                if (p != null) {
                    // 循环比较
                    for (FriendsModel contact : listContactAll) {
                        // 对比
                        Matcher m = p.matcher(contact.getSortKey());
                        if (m.matches()) {
                            listContactSub.add(contact);
                        }
                    }
                }

                // The adapter is switched to the result list and search mode, which hides group
                // letters and makes the letter strip ignore touches.
                adapter.setList(listContactSub);
                adapter.setInSearchMod(true);
                adapter.notifyDataSetChanged();
            }
        }
    };

    public ContactAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MeetInApplication.getEventBus().unregister(this);
        // Drops any pending hide so it does not run against an overlay that is about to leave the
        // window.
        handler.removeCallbacks(overlayThread);
        removeOverLay();
    }

    private void initOverlay() {

        overlay = (TextView) LayoutInflater.from(this).inflate(
                R.layout.list_letterview_item, null);
        overlay.setVisibility(View.INVISIBLE);
        // The overlay is its own window that takes no focus or touches, so it floats over the list
        // without blocking the letter strip; it stays added until removeOverLay runs in onDestroy.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE),
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlay, lp);
    }

    private void removeOverLay() {
        WindowManager windowManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.removeView(overlay);
    }

    /**
     * Each letter touch removes and reposts this with a one second delay, so the overlay hides one
     * second after the last touch.
     */
    private class OverlayThread implements Runnable {

        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count the flying boy's header, when there is one, as 0, so adapter
        // rows are then shifted down by one.
        if (flyingBoyModel != null && position == 0) {
            // The header is not in the adapter's list, so its profile is opened here from
            // flyingBoyModel.
            MUser mUser = new MUser(flyingBoyModel);
            MeetInActivityNavigation.startOtherProfileActivity(this, mUser, flyingBoyModel.getFly(), flyingBoyModel);
        } else {
            adapter.onItemClick(parent, view, position - lvMain.getHeaderViewsCount(), id);
        }
    }

    /**
     * Builds the header from the adapter's item layout with the group letter and divider hidden,
     * since the header belongs to no letter run.
     */
    private View getFlyingBoyView(FriendsModel model) {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_contact_item, null, false);
        TextView tvGroup = (TextView) view.findViewById(R.id.tvGroup);
        tvGroup.setVisibility(View.GONE);
        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        tvName.setText(model.getNickName());
        View vLine = view.findViewById(R.id.vLine);
        vLine.setVisibility(View.GONE);
        MeetInHeadView headView = (MeetInHeadView) view.findViewById(R.id.headView);
        headView.setHead(model.getHeadImgURL());
        return view;
    }

    /**
     * Drops a blocked user from the full contact list, maps each initial to its run's first row
     * again, and refreshes. Returning right after remove() keeps the loop from continuing over the
     * modified list.
     */
    public void onEventMainThread(UIBlockPeopleNotify notify) {
        if (notify != null && notify.getmUser() != null) {
            MUser blockedUser = notify.getmUser();
            for (FriendsModel model : listContactAll) {
                if (model.getId() == blockedUser.getId()) {
                    listContactAll.remove(model);
                    indexLetters(listContactAll);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }
}
