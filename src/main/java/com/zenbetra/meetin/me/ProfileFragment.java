/*
 * Shows one user's profile: a header with avatar, nickname, signature, an age/constellation/height
 * line, school and city, above a list whose rows come from ProfileAdapter in either photo or
 * activity mode. setmUser must run before the view is created, because it sets isSelf, which
 * decides the title bar, the edit or chat button and the city line; onActivityCreated then fills
 * the header, creates the adapter once and fetches the profile through Volley, and a successful
 * reply is cached, painted and handed to the adapter. Scrolling shows a pinned copy of the tab bar
 * once the header leaves the screen, and asks the adapter for more rows when scrolling stops at
 * the bottom. Picked or captured photos are compressed, sent through the upload service, matched
 * back by uploadId, added to the list and then registered with the server. EventBus events remove
 * deleted photos and apply edited profile fields.
 */
package com.zenbetra.meetin.me;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenbetra.meetin.MeetInActivityNavigation;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.database.model.FriendsModel;
import com.zenbetra.meetin.database.model.MeetinActivesModel;
import com.zenbetra.meetin.http.MIGsonRequest;
import com.zenbetra.meetin.http.model.HDData;
import com.zenbetra.meetin.http.model.HDProfile;
import com.zenbetra.meetin.http.model.HDResUploadResult;
import com.zenbetra.meetin.model.MPicture;
import com.zenbetra.meetin.model.MUser;
import com.zenbetra.meetin.model.MUserDatail;
import com.zenbetra.meetin.pic.PicManager;
import com.zenbetra.meetin.profile.OtherProfileActivity;
import com.zenbetra.meetin.service.UrlManager;
import com.zenbetra.meetin.ui.LoadingDialogWithProgress;
import com.zenbetra.meetin.ui.MeetInBaseActivity;
import com.zenbetra.meetin.ui.MeetInHeadView;
import com.zenbetra.meetin.uploadservice.AbstractUploadServiceReceiver;
import com.zenbetra.meetin.utils.CommonMethod;
import com.zenbetra.meetin.utils.DisplayUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class ProfileFragment extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private String TAG = ProfileFragment.class.getSimpleName();

    /**
     * The user being shown; it stays null until setmUser, or until onActivityCreated falls back to
     * the logged-in user.
     */
    private MUser mUser;
    /**
     * Defaults to true, so a fragment that never gets setmUser behaves as the logged-in user's own
     * profile.
     */
    private boolean isSelf = true;

    private MeetInHeadView myHeadView;
    private TextView tvNickName;
    private TextView tvSign;
    private TextView tvInfo;
    private TextView tvCollege;
    private TextView tvLocation;
    private View footerView;
    private View headerView;
    private ListViewKnownScollUpOrDown listView;

    private ProfileAdapter adapter;
    /**
     * Only replies with code 0 are stored here (see getDataFromNetSuccess), so a non-null value is
     * always a good one; it outlives view recreation and is edited in place by the map event.
     */
    private HDData<HDProfile> response;//HDData.code==0表示返回正确的数据;
    /**
     * Written by onScroll and read by onScrollStateChanged to decide whether to load more rows.
     */
    private boolean isReacheBottom;
    private View viewFooterLoading;

    /**
     * Blocks a second profile request while one is in flight; both Volley callbacks clear it.
     */
    private boolean isLoadingData4Self = false;
    private RadioGroup rgTab;
    /**
     * A copy of the tab bar kept above the list, shown only while the header is scrolled away.
     */
    private View fakeBar;

    private GestureDetectorCompat gestureDetectorCompat;

    /**
     * The argument must be non-null. Comparing its id with the logged-in uid sets isSelf, so this
     * must be called before onViewCreated for the view wiring to match.
     */
    public void setmUser(MUser mUser) {
        this.mUser = mUser;
        if (mUser.getId() == MeetInApplication.getuId()) {
            isSelf = true;
        } else {
            isSelf = false;
        }
    }

    /**
     * Returns null before the first successful fetch, e.g. while the first request is still in
     * flight.
     */
    public HDProfile getProfile() {
        return response != null && response.getCode() == 0 ? response.getData() : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Created here so that it already exists when onViewCreated hands it to the list.
        gestureDetectorCompat = new GestureDetectorCompat(getActivity(), new MyGestureListener());
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "onAttach");
        super.onAttach(activity);
        // Paired with the unregister calls in onDetach, so upload broadcasts and EventBus events
        // reach this fragment only while it is attached.
        uploadReceiver.register(activity);
        MeetInApplication.getEventBus().register(this);
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        super.onDetach();
        uploadReceiver.unregister(getActivity());
        MeetInApplication.getEventBus().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View root = inflater.inflate(R.layout.fragment_self, container, false);

        // Inflated with no parent because they are added to the list in onViewCreated; each view
        // creation makes fresh copies.
        headerView = inflater.inflate(R.layout.self_list_header, null);
        footerView = inflater.inflate(R.layout.self_list_footer, null);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // Only the own profile takes over the host's title bar and adds the settings button.
        if (isSelf) {
            MeetInBaseActivity meetInBaseActivity = (MeetInBaseActivity) getActivity();
            if (meetInBaseActivity != null) {
                meetInBaseActivity.resetCustomTitle();
                meetInBaseActivity.setCustomTitleText(getResources().getString(R.string.home_fragment3_title));
                meetInBaseActivity.setCustomTitleRightButton(R.drawable.profile_settingicon, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MeetInActivityNavigation.startConfigActivity(getActivity());
                    }
                });
            }
        }

        fakeBar = view.findViewById(R.id.fakeBar);
        fakeBar.setVisibility(View.GONE);
        rgTab = (RadioGroup) fakeBar.findViewById(R.id.fakeBar);

        // The tall footer lets the list scroll the header off screen even when there are few rows.
        // Integer math, e.g. a 1000 px screen gives 666 px.
        footerView.findViewById(R.id.viewFooter).getLayoutParams().height = DisplayUtils.getScreenHeight(getActivity()) * 2 / 3;
        // Loading row inside the footer, toggled by showFooterLoading and hideFooterLoading.
        viewFooterLoading = footerView.findViewById(R.id.llLoading);

        myHeadView = (MeetInHeadView) headerView.findViewById(R.id.userHeader);
        myHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetInActivityNavigation.startBigPictureActivity(getActivity(), mUser.getHeadImgURL(), mUser.getHeadImgURL());
            }
        });
        // Both the header row and the edit button open the same edit screen, and only on the own
        // profile.
        if (isSelf) {
            headerView.findViewById(R.id.rlHeader).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MeetInActivityNavigation.startMyInfoEditActivity(getActivity(), 350);
                }
            });
        }

        // Edit button on the own profile; chat button for another user inside OtherProfileActivity
        // when a friend model exists; hidden when it does not. In any other host showing another
        // user it keeps its layout state.
        TextView ibEdit = (TextView) headerView.findViewById(R.id.ibEdit);
        if (isSelf) {
            ibEdit.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.profile_editicon, 0, 0);
            ibEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MeetInActivityNavigation.startMyInfoEditActivity(getActivity(), 350);
                }
            });
        } else if (getActivity() instanceof OtherProfileActivity) {
            final OtherProfileActivity activity = (OtherProfileActivity) getActivity();

            final FriendsModel friendsModel = activity.getFriendsModel();
            if (friendsModel != null) {
                ibEdit.setVisibility(View.VISIBLE);
                ibEdit.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.profile_chatiocn, 0, 0);
                ibEdit.setText(R.string.chat);
                ibEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.onStartChat();
                    }
                });
            } else {
                ibEdit.setVisibility(View.GONE);
            }
        }

        tvNickName = (TextView) headerView.findViewById(R.id.tvNickName);
        tvSign = (TextView) headerView.findViewById(R.id.tvSign);
        tvInfo = (TextView) headerView.findViewById(R.id.tvInfo);
        tvCollege = (TextView) headerView.findViewById(R.id.tvCollege);
        tvLocation = (TextView) headerView.findViewById(R.id.tvCity);
        // The city line is shown only for other users.
        if (isSelf) {
            tvLocation.setVisibility(View.GONE);
        } else {
            tvLocation.setVisibility(View.VISIBLE);
        }

        listView = (ListViewKnownScollUpOrDown) view.findViewById(R.id.lvMain);
        // Added here, before onActivityCreated calls setAdapter, so getHeaderViewsCount in
        // onItemClick counts this header.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);

        listView.setOnScrollListener(this);
        listView.setGestureDetectorCompat(gestureDetectorCompat);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // With no user set, the logged-in user's stored info is shown.
        if (mUser == null) {
            mUser = MeetInApplication.getMyInfo().getmUser();
        }

        myHeadView.setHead(mUser.getHeadImgURL());
        myHeadView.setVip(mUser.getVip());
        tvNickName.setText(mUser.getNickName());

        // The adapter survives view recreation, so the fetch runs once per fragment instance and
        // each new ListView reuses the same adapter and data.
        if (adapter == null) {
            adapter = new ProfileAdapter(getActivity(), mUser.getId(), this);
            getDataFromNet(mUser.getId());
        }

        rgTab.setOnCheckedChangeListener(adapter);
        listView.setAdapter(adapter);

        // A cached good reply repaints everything; otherwise the own profile is painted from local
        // info while the fetch runs, and another user's header shows only avatar and nickname
        // until the reply.
        if (response != null && response.getCode() == 0) {
            getDataFromNetSuccess(response);
        } else if (isSelf) {
            setData4View(MeetInApplication.getMyInfo().getmUser(), MeetInApplication.getMyInfo().getmDetil());
        }
    }

    /**
     * Chooses the own or other-profile URL, with uid used only for the latter, and queues a typed
     * Volley request on the shared queue. A call made while a request is pending is dropped, not
     * queued.
     */
    public void getDataFromNet(final int uid) {
        if (!isLoadingData4Self) {
            isLoadingData4Self = true;

            String url;
            if (isSelf) {
                url = UrlManager.getMyProfileUrl();
            } else {
                url = UrlManager.getOtherProfileUrl("" + uid);
            }
            // The anonymous TypeToken subclass keeps the full generic type that erasure would
            // drop, so Gson can build HDData<HDProfile>.
            Type classType = new TypeToken<HDData<HDProfile>>() {
            }.getType();
            MIGsonRequest<HDData<HDProfile>> request = new MIGsonRequest<HDData<HDProfile>>(url, classType,
                    new Response.Listener<HDData<HDProfile>>() {
                        @Override
                        public void onResponse(HDData<HDProfile> response) {
                            // Cleared first, so a later call can fetch again even if handling the
                            // reply throws.
                            isLoadingData4Self = false;
                            getDataFromNetSuccess(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            isLoadingData4Self = false;
                            // The application's resources: the fragment may be detached by now.
                            CommonMethod.showToast(MeetInApplication.getContext().getString(R.string.net_error));
                            error.printStackTrace();
                        }
                    });

            MeetInApplication.getRequestQueue().add(request);
        }
    }

    /**
     * Code 0 caches the reply, paints the header and gives the profile to the adapter, which must
     * already exist (it is created before the first fetch). Any other code only shows a toast and
     * keeps the earlier cached reply.
     */
    private void getDataFromNetSuccess(HDData<HDProfile> response) {
        if (response.getCode() == 0) {
            this.response = response;
            HDProfile profile = response.getData();
            setData4View(profile.getUser(), profile.getUserDetail());
            adapter.setProfile(profile);

        } else {
            CommonMethod.showToast(MeetInApplication.getContext().getString(R.string.net_error));
        }
    }

    /**
     * A null user leaves every view unchanged; a null detail skips the info line, college and
     * city.
     */
    private final void setData4View(MUser user, MUserDatail detil) {
        if (user != null) {
            myHeadView.setVip(user.getVip());

            if (isSelf) {
                tvSign.setCompoundDrawablesWithIntrinsicBounds(R.drawable.profile_character, 0, 0, 0);
            }
            // An empty signature shows an edit hint on the own profile and hides the line for
            // others.
            if (!TextUtils.isEmpty(user.getSignature())) {
                tvSign.setText(user.getSignature());
            } else if (isSelf) {
                tvSign.setText(R.string.modify_sign_hint);
            } else {
                tvSign.setVisibility(View.GONE);
            }

            // Gender 0 gets the female icon; every other value gets the male one.
            if (user.getGender() == 0) {
                tvNickName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.profile_femaleicon, 0, 0, 0);
            } else {
                tvNickName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.profile_maleicon, 0, 0, 0);
            }

            if (detil != null) {
                // Approximate age: elapsed milliseconds divided by a 365-day year, truncated, so a
                // birthday 25.9 years ago gives 25.
                int age = (int) ((System.currentTimeMillis() - detil.getBirthday()) / (1000L * 60 * 60 * 24 * 365));
                StringBuilder details = new StringBuilder();
                if (detil != null) {
                    // Age 0, constellation -1 and height 0 or -1 are left out. E.g. age 24,
                    // constellation -1, height 170 gives "24岁 170cm ".
                    if (age != 0) {
                        details.append(age).append("岁").append(" ");
                    }
                    if (detil.getConstellation() != -1) {
                        details.append(CommonMethod.getConstellation(detil.getConstellation()))
                                .append(" ");
                    }
                    if (detil.getHeight() != 0 && detil.getHeight() != -1) {
                        details.append(detil.getHeight()).append("cm").append(" ");
                    }
                }
                tvInfo.setText(details);
                // College and city are written only when non-empty, so older text stays otherwise;
                // the city is preferred and the province used when the city is empty.
                if (!TextUtils.isEmpty(detil.getSchwork())) {
                    tvCollege.setText(detil.getSchwork());
                }
                if (!TextUtils.isEmpty(detil.getCity())) {
                    tvLocation.setText(detil.getCity());
                } else if (!TextUtils.isEmpty(detil.getProvince())) {
                    tvLocation.setText(detil.getProvince());
                }
            }

        }
    }

    // scroll
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // More rows are requested only when scrolling stops with the last row in view.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (isReacheBottom) {
                adapter.getMoreFlyData();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The topmost visible child is checked: any id other than the header's means the header
        // has scrolled off, so the pinned tab bar appears with the tab matching the adapter's
        // mode. Checking a different tab fires the adapter's change listener.
        View first = view.getChildAt(0);
        Log.d(TAG, "first:" + first);
        if (first != null) {
            if (first.getId() != R.id.llSelfHeader) {
                if (adapter.isInPicMode()) {
                    rgTab.check(R.id.rbPhoto);
                } else {
                    rgTab.check(R.id.rbActive);
                }
                fakeBar.setVisibility(View.VISIBLE);
            } else {
                fakeBar.setVisibility(View.GONE);
            }

            Log.d(TAG, "firstVisibleItem:" + firstVisibleItem + " visibleItemCount:" + visibleItemCount + "  totalItemCount:" + totalItemCount);
            // totalItemCount includes the header and footer; e.g. first 5, visible 4, total 9
            // means the bottom is reached.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                isReacheBottom = true;
            } else {
                isReacheBottom = false;
            }
            Log.d(TAG, "isReacheBottom:" + isReacheBottom);
        }
    }

    public void showFooterLoading() {
        if (viewFooterLoading.getVisibility() != View.VISIBLE) {
            viewFooterLoading.setVisibility(View.VISIBLE);
        }
    }

    public void hideFooterLoading() {
        if (viewFooterLoading.getVisibility() != View.GONE) {
            viewFooterLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Uploads the picture taken with the camera or chosen from the album.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled: the camera path comes from the photo adapter, and
        // the album path from the returned URI.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PicManager.REQUEST_CODE_CAMERA) {
                String tmpFilePath = null;
                // Without a photo adapter the path stays null and uploadPic does nothing.
                if (adapter.getMyPhotoAdapter() != null) {
                    tmpFilePath = adapter.getMyPhotoAdapter().getCameraOutPutFilePath();
                }
                uploadPic(tmpFilePath);

            } else if (requestCode == PicManager.REQUEST_CODE_ALBUM) {
                Uri selectedImage = data.getData();

                String filePath = null;

                // A file URI is read as a direct path. Any other URI is resolved through the
                // MediaStore DATA column.
                if ("file".equals(selectedImage.getScheme())) {
                    filePath = selectedImage.getPath();

                } else {
                    Cursor cursor = null;
                    try {
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                        // If the query throws or the column has no value, filePath stays null and
                        // no upload starts.
                        if (cursor != null) {
                            cursor.moveToFirst();

                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            filePath = cursor.getString(columnIndex);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (cursor != null) {
                                cursor.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                uploadPic(filePath);
            }
        }
    }

    private final void uploadPic(String filePath) {
        Log.d(TAG, "uploadPic:" + filePath);
        // A null path does nothing. The file is compressed at quality 80 and the compressed path
        // is uploaded; if compression throws IOException, no dialog appears and no upload starts.
        if (filePath != null) {
            try {
                filePath = CommonMethod.compressImage(filePath, 80);
                uploadingDialog = new LoadingDialogWithProgress(getActivity(), getString(R.string.uploading));
                uploadingDialog.showLoading();
                // The returned id is kept so uploadReceiver reacts only to this upload's
                // broadcasts; each new upload replaces it.
                uploadId = PicManager.startUploadImageWithoutCompress(MeetInApplication.getContext(), filePath, PicManager.Type.PROFILEIMAGE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Relies on uploadingDialog set by uploadPic, which holds because this runs only for the
     * matching uploadId.
     */
    private final void uploadFail() {
        uploadingDialog.closeLoading();
        CommonMethod.showToast(getString(R.string.upload_fail));
    }

    /**
     * The loading dialog is already closed here. Code 0 with data adds the picture to the list at
     * once with only its URL and then registers it with the server; any other reply changes
     * nothing.
     */
    private final void uploadSuccess(HDData<HDResUploadResult> resResponse) {
        if (resResponse.getCode() == 0 && resResponse.getData() != null) {
            // add temporary
            final MyPhotoEntity entity = new MyPhotoEntity();
            entity.setType(MyPhotoEntity.Type.PIC);
            MPicture picture = new MPicture();
            picture.setUrl(resResponse.getData().getImgURL());
            entity.setPicture(picture);
            adapter.getListPhoto().add(entity);
            adapter.notifyDataSetChanged();
            //add to server
            addPicture(entity);
        }
    }

    /**
     * POSTs the URL as "images"; the server answers with a picture list, and the id of the entry
     * with the same URL is copied into the entity. Until then, and after a failed request, the
     * entity has no id, so a DeletePicFile event cannot match it.
     */
    private void addPicture(final MyPhotoEntity entity) {
        String url = UrlManager.getAddPictureUrl();
        Type classType = new TypeToken<HDData<List<MPicture>>>() {
        }.getType();
        MIGsonRequest<HDData<List<MPicture>>> request = new MIGsonRequest<HDData<List<MPicture>>>(Request.Method.POST, url, classType,
                new Response.Listener<HDData<List<MPicture>>>() {
                    @Override
                    public void onResponse(HDData<List<MPicture>> response) {
                        if (response.getCode() == 0) {
                            List<MPicture> picList = response.getData();
                            MPicture oldPic = entity.getPicture();
                            for (MPicture picture : picList) {
                                if (picture.getUrl().equals(oldPic.getUrl())) {
                                    oldPic.setId(picture.getId());
                                    break;
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });

        request.addBody("images", entity.getPicture().getUrl());
        MeetInApplication.getRequestQueue().add(request);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter index is position minus the header count; only activity mode with an index
        // from 1 to count-1 opens an event, so index 0 and the footer do nothing. E.g. one header
        // and position 3 open item 2.
        if (!adapter.isInPicMode() && position - listView.getHeaderViewsCount() >= 0
                && (position - listView.getHeaderViewsCount() >= 1
                && position - listView.getHeaderViewsCount() < adapter.getCount())) {
            UserFlyData data = adapter.getItem(position - listView.getHeaderViewsCount());
            MeetInActivityNavigation.startEventDetailActivity(getActivity(), new MeetinActivesModel(data.getmEvent()));
        }
    }

    /*********************************** EventBus function begin ******************************************/
    public void onEventMainThread(DeletePicFile deletePicFile) {
        // Removes the first photo whose picture id equals the event id, then stops the loop at
        // once, because continuing to iterate the list after removing from it would throw.
        List<MyPhotoEntity> list = adapter.getListPhoto();
        for (MyPhotoEntity pic : list) {
            if (pic.getPicture() != null && deletePicFile.getId().equals(pic.getPicture().getId())) {
                adapter.getListPhoto().remove(pic);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Edited fields are applied only when a good reply is cached, and written both to the views
     * and to the cached reply, so a later repaint from cache keeps them; the head URL updates only
     * the view, and an empty signature is ignored.
     */
    public void onEventMainThread(Map<String, String> map) {
        if (response != null && response.getCode() == 0) {
            if (map.containsKey("nickName")) {
                tvNickName.setText(map.get("nickName"));
                response.getData().getUser().setNickName(map.get("nickName"));
            }
            if (map.containsKey("headImgURL")) {
                String url = map.get("headImgURL");
                if (url != null) {
                    myHeadView.setHead(url);
                }
            }
            if (map.containsKey("signature")) {
                String sign = map.get("signature");
                if (!TextUtils.isEmpty(sign)) {
                    response.getData().getUser().setSignature(sign);
                    tvSign.setText(sign);
                }
            }
            // Height is parsed with Integer.parseInt, and the info line is rebuilt with the same
            // rules as in setData4View.
            if (map.containsKey("height") && response.getData().getUserDetail() != null) {
                MUserDatail userDatail = response.getData().getUserDetail();
                userDatail.setHeight(Integer.parseInt(map.get("height")));
                int age = (int) ((System.currentTimeMillis() - userDatail.getBirthday()) / (1000L * 60 * 60 * 24 * 365));
                StringBuilder details = new StringBuilder();
                if (userDatail != null) {
                    if (age != 0) {
                        details.append(age).append("岁").append(" ");
                    }
                    if (userDatail.getConstellation() != -1) {
                        details.append(CommonMethod.getConstellation(userDatail.getConstellation())).append(" ");
                    }
                    if (userDatail.getHeight() != 0 && userDatail.getHeight() != -1) {
                        details.append(userDatail.getHeight()).append("cm").append(" ");
                    }
                }
                tvInfo.setText(details);
            }

            // The college is taken from the logged-in user's stored detail on every event,
            // whatever keys the map holds.
            MUserDatail detail = MeetInApplication.getMyInfo().getmDetil();
            if (!TextUtils.isEmpty(detail.getSchwork())) {
                tvCollege.setText(detail.getSchwork());
            }
        }
    }
    /*********************************** EventBus function end ******************************************/


    private String uploadId;
    private LoadingDialogWithProgress uploadingDialog;
    /**
     * Each callback first compares the broadcast id with uploadId, so uploads started elsewhere
     * are ignored.
     */
    private final AbstractUploadServiceReceiver uploadReceiver = new AbstractUploadServiceReceiver() {
        @Override
        public void onProgress(final String uploadId, int progress) {
            if (uploadId.equals(ProfileFragment.this.uploadId)) {
                Log.i(TAG, "The progress of the upload with ID " + uploadId + " is: " + progress);
                uploadingDialog.setProgress(progress);
            }
        }

        @Override
        public void onError(final String uploadId, Exception exception) {
            if (uploadId.equals(ProfileFragment.this.uploadId)) {
                String msg = "Error in upload with ID: " + uploadId + ". "
                        + exception.getLocalizedMessage();

                Log.e(TAG, msg, exception);

                uploadFail();
            }
        }

        @Override
        public void onCompleted(final String uploadId, int serverResponseCode, String serverResponseMessage) {
            // A completion with HTTP 200 for this fragment's upload is parsed as JSON into an upload
            // result. Any other status of this upload is a failure.
            if (uploadId.equals(ProfileFragment.this.uploadId) && serverResponseCode == 200) {
                uploadingDialog.closeLoading();

                String msg2 = "Upload with ID " + uploadId
                        + " is completed: " + serverResponseCode + ", " + serverResponseMessage;
                Log.i(TAG, msg2);

                Type classType = new TypeToken<HDData<HDResUploadResult>>() {
                }.getType();
                Gson gson = new Gson();
                // The server message is parsed only after the dialog is closed, so a parse failure
                // cannot leave the dialog open.
                HDData<HDResUploadResult> resResponse = gson.fromJson(serverResponseMessage, classType);

                uploadSuccess(resResponse);
            } else if (uploadId.equals(ProfileFragment.this.uploadId)) {
                uploadFail();
            }
        }
    };

    /**
     * Returns false for scroll gestures, so the detector given to the list never claims a scroll.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }


}
