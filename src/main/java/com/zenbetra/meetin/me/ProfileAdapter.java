/*
 * Backs a profile list whose row 0 holds a photo/activity tab switch, with the chosen section
 * below it. isInPicMode picks the section. In photo mode there are always two rows, and row 1 is a
 * photo grid, a no-picture row or a loading row, decided from profile. In activity mode the rows
 * come from listData, whose index 0 is an empty placeholder so that list positions map straight to
 * entries. getFly loads activity pages from the server's idx cursor and appends them.
 * hasMoreData4Fly and isLoadingFlyData gate paging through getMoreFlyData and the tab switch.
 * Footer loading and profile fetches are delegated to profileFragment.
 */
package com.zenbetra.meetin.me;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.http.MIGsonRequest;
import com.zenbetra.meetin.http.model.HDData;
import com.zenbetra.meetin.http.model.HDFlyinData;
import com.zenbetra.meetin.http.model.HDProfile;
import com.zenbetra.meetin.http.model.HDUserFlyins;
import com.zenbetra.meetin.model.MEvent;
import com.zenbetra.meetin.model.MEventCategory;
import com.zenbetra.meetin.model.MPicture;
import com.zenbetra.meetin.service.UrlManager;
import com.zenbetra.meetin.ui.UglyGridView;
import com.zenbetra.meetin.utils.CommonMethod;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProfileAdapter extends BaseAdapter implements RadioGroup.OnCheckedChangeListener {

    /**
     * View type ids returned by getItemViewType; getViewTypeCount must stay above the highest one,
     * 5.
     */
    private static final int TYPE_TAB = 0;// tab
    private static final int TYPE_PHOTO = 1;// layout_photo
    private static final int TYPE_ACTIVE = 2;// active item
    private static final int TYPE_NO_PIC = 3;
    private static final int TYPE_NO_ACTIVE = 4;
    private static final int TYPE_LOADING = 5;
    /**
     * Whose profile is shown. isSelf is true when it equals the logged-in user id, which adds the
     * ADD tile and keeps the photo grid even with no pictures.
     */
    private int uId;
    private boolean isSelf;
    private Context context;
    private ProfileFragment profileFragment;

    public ProfileAdapter(Context context, int uId, ProfileFragment profileFragment) {
        this.context = context;
        this.uId = uId;
        this.profileFragment = profileFragment;
        this.inflater = LayoutInflater.from(context);
        this.isSelf = MeetInApplication.getuId() == this.uId;
    }

    private LayoutInflater inflater;

    /**
     * Paging cursor sent to getUserFly. It starts at 0 and is replaced by the idx each successful
     * page returns.
     */
    private int idx = 0;
    private boolean isInPicMode = true;

    public boolean isInPicMode() {
        return isInPicMode;
    }

    /**
     * true - 图片模式
     */
    public void setInPicMode(boolean isInPicMode) {
        this.isInPicMode = isInPicMode;
    }

    private HDProfile profile;

    public HDProfile getProfile() {
        return profile;
    }

    /**
     * Notifying lets row 1 switch from the loading row to a photo or no-picture row.
     */
    public void setProfile(HDProfile profile) {
        this.profile = profile;
        notifyDataSetChanged();
    }

    private List<MyPhotoEntity> listPhoto = null;

    public List<MyPhotoEntity> getListPhoto() {
        return listPhoto;
    }

    /**
     * Does not notify; a caller that needs a redraw must do it.
     */
    public void setListPhoto(List<MyPhotoEntity> listPhoto) {
        this.listPhoto = listPhoto;
    }

    private MyPhotoAdapter myPhotoAdapter = null;

    public MyPhotoAdapter getMyPhotoAdapter() {
        return myPhotoAdapter;
    }

    public void setMyPhotoAdapter(MyPhotoAdapter myPhotoAdapter) {
        this.myPhotoAdapter = myPhotoAdapter;
    }

    /**
     * Photo mode always has 2 rows. Activity mode also has 2 until listData holds the placeholder
     * plus at least one entry. For example, the placeholder plus 3 entries gives 4 rows: the tab
     * row and 3 activities.
     */
    @Override
    public int getCount() {

        if (listData == null || listData.size() < 2 || isInPicMode) {
            return 2;
        } else {
            return listData.size();
        }
    }

    @Override
    public UserFlyData getItem(int position) {
        // Indexes listData directly, so position 0 returns the empty placeholder. listData is null
        // until the first activity page loads.
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Id of the tab last applied. onCheckedChanged returns early when it sees the same id, so
     * checking the current tab again triggers no reload.
     */
    private int checkId;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The tab row is re-synced with isInPicMode on every bind. The listener is attached after
        // check().
        if (position == 0) {

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.self_list_tab, parent, false);
            }
            RadioGroup radioGroup = (RadioGroup) convertView.findViewById(R.id.rgTab);
            if (isInPicMode) {

                radioGroup.check(R.id.rbPhoto);
                checkId = R.id.rbPhoto;
            } else {
                radioGroup.check(R.id.rbActive);
                checkId = R.id.rbActive;
            }
            radioGroup.setOnCheckedChangeListener(this);
        } else {
            int type = getItemViewType(position);
            ViewHolder holder = null;
            switch (type) {
                case TYPE_PHOTO:
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.self_list_photo, parent, false);
                    }

                    // Built only while null, so a later profile reaches the grid only through
                    // setListPhoto or the existing photo adapter.
                    if (listPhoto == null) {
                        listPhoto = new ArrayList<MyPhotoEntity>();

                        // Only one's own profile gets the ADD tile, and it is always first.
                        if (isSelf) {
                            MyPhotoEntity addItem = new MyPhotoEntity();
                            addItem.setType(MyPhotoEntity.Type.ADD);
                            listPhoto.add(addItem);
                        }
                        // profile is non-null here, because getItemViewType returns TYPE_PHOTO
                        // only when a profile is set.
                        List<MPicture> userPictures = profile.getJsonUserImage();
                        if (userPictures != null) {
                            for (MPicture pic : userPictures) {
                                MyPhotoEntity myPhoto = new MyPhotoEntity();
                                myPhoto.setType(MyPhotoEntity.Type.PIC);
                                myPhoto.setPicture(pic);
                                listPhoto.add(myPhoto);
                            }
                        }
                        myPhotoAdapter = new MyPhotoAdapter(listPhoto, context, isSelf, profileFragment);
                    }
                    UglyGridView gridView = (UglyGridView) convertView.findViewById(R.id.gvPicture);
                    // The same photo adapter is reattached on every bind of this row.
                    gridView.setAdapter(myPhotoAdapter);
                    break;
                case TYPE_ACTIVE:
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.self_list_active_item, parent, false);
                        holder = new ViewHolder();
                        holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                        holder.ivActive = (ImageView) convertView.findViewById(R.id.ivActive);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    // Because listData[0] is the placeholder, list row n shows entry n.
                    UserFlyData item = listData.get(position);
                    holder.tvTitle.setText(item.getmEvent().getTitle());
                    // Clears the recycled row's old image before the async load fills it.
                    holder.ivActive.setImageBitmap(null);
                    MEvent meetin = item.getmEvent();
                    String url = UrlManager.getEventThumbUrl(meetin.getId(), meetin.getVersion(), meetin.getIdx());
                    // Every "/meetin" in the thumbnail URL becomes "/meetin_80x80", which requests
                    // the 80 x 80 variant; for example ".../meetin/..." becomes
                    // ".../meetin_80x80/...".
                    url = url.replace("/meetin", "/meetin_" + 80 + "x" + 80);
                    ImageLoader.getInstance().displayImage(url, holder.ivActive);
                    break;
                case TYPE_NO_ACTIVE:
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.self_list_no_active, parent, false);
                    }
                    break;

                case TYPE_NO_PIC:
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.self_list_no_pic, parent, false);
                    }
                    break;
                case TYPE_LOADING:
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.self_list_loading, parent, false);
                    }
            }
        }
        return convertView;
    }


    /**
     * Rows after 1 are always activity rows. Row 1 in photo mode: another user with no pictures
     * gets TYPE_NO_PIC, while one's own empty profile still gets TYPE_PHOTO, with just the ADD
     * tile.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_TAB;
        } else if (position == 1) {

            if (isInPicMode) {
                if (profile != null) {
                    List<MPicture> list = profile.getJsonUserImage();
                    if (list == null || list.size() == 0) {
                        if (isSelf) {
                            return TYPE_PHOTO;
                        } else {
                            return TYPE_NO_PIC;
                        }
                    } else {
                        return TYPE_PHOTO;
                    }
                }
            } else {
                if (listData != null) {
                    // A size below 2 means only the placeholder is present, so the user has no
                    // activities.
                    if (listData.size() < 2) {
                        return TYPE_NO_ACTIVE;
                    } else {
                        return TYPE_ACTIVE;
                    }
                }
            }
            // data for the current tab has not arrived yet
            return TYPE_LOADING;
        }
        return TYPE_ACTIVE;
    }

    @Override
    public int getViewTypeCount() {
        return 6;
    }

    /**
     * 与flyin 相关
     */

    private boolean hasMoreData4Fly = false;
    /**
     * True from the moment getFly enqueues until either callback runs; it keeps getMoreFlyData and
     * the tab switch from sending overlapping requests.
     */
    private boolean isLoadingFlyData;
    /**
     * Activity entries behind the placeholder at index 0; null until the first successful page.
     */
    private List<UserFlyData> listData;

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        if (checkedId == checkId) {

            return;
        }
        checkId = checkedId;
        // Photo mode has no paging, so the footer is hidden; the profile is fetched only if it has
        // not arrived.
        if (checkedId == R.id.rbPhoto) {
            isInPicMode = true;
            if (profile == null) {
                profileFragment.getDataFromNet(uId);
            }
            profileFragment.hideFooterLoading();
        } else {
            isInPicMode = false;
            // The first switch to activities loads the page at the current idx, unless a request
            // is already in flight.
            if (listData == null && !isLoadingFlyData) {
                getFly(uId, idx);
            }
            // The footer comes back only when a further page is in flight.
            if (hasMoreData4Fly && isLoadingFlyData) {
                profileFragment.showFooterLoading();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Loads the next activity page only in activity mode, only when the server reported more and
     * no page is in flight.
     */
    public void getMoreFlyData() {
        if (hasMoreData4Fly && !isInPicMode && !isLoadingFlyData) {
            profileFragment.showFooterLoading();
            getFly(uId, idx);
        }
    }

    private class ViewHolder {
        TextView tvTitle;
        ImageView ivActive;
    }

    /**
     * Sets isLoadingFlyData before enqueueing; both callbacks clear it and hide the footer,
     * whatever the outcome.
     */
    private void getFly(int uId, int idx) {
        String url = UrlManager.getUserFly(uId, idx);
        Type classType = new TypeToken<HDData<HDUserFlyins>>() {
        }.getType();

        MIGsonRequest<HDData<HDUserFlyins>> request = new MIGsonRequest<HDData<HDUserFlyins>>(url,
                classType, new Response.Listener<HDData<HDUserFlyins>>() {
                    @Override
                    public void onResponse(HDData<HDUserFlyins> response) {
                        isLoadingFlyData = false;
                        profileFragment.hideFooterLoading();
                        if (response.getCode() == 0) {
                            HDUserFlyins data = response.getData();
                            // The more-flag and the cursor come from each successful page and
                            // drive the next getMoreFlyData call.
                            hasMoreData4Fly = data.isMore();
                            ProfileAdapter.this.idx = data.getIdx();
                            // The placeholder is added once, on the first successful page, so that
                            // list positions line up with listData.
                            if (listData == null) {
                                listData = new ArrayList<UserFlyData>();
                                UserFlyData headerFlyData = new UserFlyData();
                                listData.add(headerFlyData);
                            }
                            List<HDFlyinData> listFlyInData = data.getList();
                            if (listFlyInData != null) {
                                Map<String, MEvent> meetins = data.getMeetins();
                                Map<String, MEventCategory> meetinTypes = data.getMeetinTypes();
                                for (HDFlyinData hData : listFlyInData) {
                                    UserFlyData uFly = new UserFlyData();
                                    uFly.setFlyinData(hData);
                                    // Events are keyed by the string form of their id, and
                                    // categories by the string form of the type id; a missing
                                    // category is stored as null.
                                    MEvent mEvent = meetins.get(String.valueOf(hData.getMeetin()));
                                    // An entry whose event is gone, e.g. deleted, is left out.
                                    if (mEvent == null) {
                                        continue;
                                    }
                                    uFly.setmEvent(mEvent);
                                    uFly.setmEventCategory(meetinTypes.get(String.valueOf(mEvent.getTypeID())));
                                    listData.add(uFly);
                                }
                            }
                            notifyDataSetChanged();
                        } else if (!TextUtils.isEmpty(response.getDesc())) {
                            CommonMethod.showToast(response.getDesc());
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isLoadingFlyData = false;
                        profileFragment.hideFooterLoading();
                        // The cursor and listData stay as they were; a later getMoreFlyData call
                        // retries the same idx.
                        CommonMethod.showToast(context.getString(R.string.net_error));
                    }
                });
        isLoadingFlyData = true;
        MeetInApplication.getRequestQueue().add(request);
    }
}
