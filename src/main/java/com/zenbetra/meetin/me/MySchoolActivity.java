/*
 * Lets the user pick a school and hands it back to the caller. On creation it shows a loading
 * animation and requests schools near the device's last known location. Typing sends throttled
 * name queries whose results replace the list. Tapping a row returns that HDSchool as a RESULT_OK
 * result and closes the screen. Both request paths share the loading panel through showLoading and
 * hideLoading, and they share one adapter that initListView creates lazily.
 */
package com.zenbetra.meetin.me;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.MeetInLocationManager;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.http.MIGsonRequest;
import com.zenbetra.meetin.http.model.HDData;
import com.zenbetra.meetin.http.model.HDSchool;
import com.zenbetra.meetin.service.UrlManager;
import com.zenbetra.meetin.ui.MeetInBaseActivity;
import com.zenbetra.meetin.ui.SearchEditText;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class MySchoolActivity extends MeetInBaseActivity {

    public static final int REQUEST_CODE = 900;
    /**
     * Extra key under which onItemClick puts the chosen HDSchool in the result Intent.
     */
    public static final String ARG_SCHOOL = "school";
    private SearchEditText edtSearch;
    private ListView lvMain;
    private View viewLoading, viewEmpty, viewNoDiatance;
    private TextView tvDot, tvNearBy;
    private SchoolAdapter adapter;
    /**
     * Holds the latest nearby-school request once getNearBySchool has built it.
     */
    private MIGsonRequest<HDData<List<HDSchool>>> request4NearbySchool;

    // search related===============================================
    private static final int SUGGEST_REQUEST_INTERVAL = 500;
    /**
     * Time of the last suggestion request that was sent. Starting at 0 lets the first non-empty
     * edit through at once.
     */
    private long lastSearchTextTime = 0;

    /**
     * The item listener can read adapter without a null check, because rows exist only after
     * initListView has set it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myschool);
        setCustomTitleText(getString(R.string.mySchool));
        setCustomTitleLeftText(getString(R.string.cancle),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        lvMain = (ListView) findViewById(R.id.lvMain);
        viewLoading = findViewById(R.id.viewLoading);
        viewEmpty = findViewById(R.id.viewEmpty);
        viewNoDiatance = findViewById(R.id.viewDistance);
        tvNearBy = (TextView) findViewById(R.id.tvNearBy);
        lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HDSchool school = adapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra(ARG_SCHOOL, school);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        edtSearch = (SearchEditText) findViewById(R.id.edtSearch);
        edtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // throttle suggestion requests
                long now = System.currentTimeMillis();
                // A request goes out only for non-empty text and only if more than 500 ms have
                // passed since the last one. Edits in between are dropped, not deferred. For
                // example, edits at 1000, 1300 and 1600 ms after the last request send at 1000 and
                // at 1600 (600 ms later), but not at 1300.
                if (edtSearch.getText().toString().length() > 0
                        && (now - lastSearchTextTime) > SUGGEST_REQUEST_INTERVAL) {
                    lastSearchTextTime = now;
                    getSuggestSchool(edtSearch.getText().toString());
                }
                // Clearing the text makes sure the adapter exists and empties it, so the list's
                // empty view shows in place of old results.
                if (edtSearch.getText().toString().length() == 0) {
                    initListView();
                    adapter.setList(null);
                }
                // The delete icon is shown only while there is text to delete.
                if (edtSearch.getText().toString().length() > 0) {
                    edtSearch.showDeleteIcon(true);
                } else {
                    edtSearch.showDeleteIcon(false);
                }

            }
        });
        // The nearby list is requested once per creation; the search box replaces it later.
        getNearBySchool();
    }

    /**
     * The plane view is looked up lazily, and both animators are kept so that a later showLoading
     * or hideLoading can cancel them.
     */
    private ImageView ivPlane;
    private ObjectAnimator objectAnimator;
    private ValueAnimator animator;

    /**
     * Hides the empty and no-location panels, then starts two endless animations. The plane bobs
     * 20 px up and back every 500 ms, and the dots cycle over 1800 ms. Each call stops the
     * previous call's animators and starts new ones; hideLoading stops them.
     */
    private void showLoading() {
        hideEmpty();
        if (viewNoDiatance.getVisibility() == View.VISIBLE) {
            viewNoDiatance.setVisibility(View.GONE);
        }
        viewLoading.setVisibility(View.VISIBLE);
        if (ivPlane == null) {
            ivPlane = (ImageView) viewLoading.findViewById(R.id.ivPlane);
        }
        if (tvDot == null) {
            tvDot = (TextView) viewLoading.findViewById(R.id.tvDot);
        }

        // Both animators are created together, so a non-null objectAnimator means animator is also
        // set.
        if (objectAnimator != null) {
            objectAnimator.cancel();
            animator.cancel();
        }
        // With a single value, the animation runs from the current translationY to -20, and
        // REVERSE then brings it back.
        objectAnimator = ObjectAnimator.ofFloat(ivPlane, "translationY", -20);
        objectAnimator.setDuration(500);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        objectAnimator.start();

        // The update listener maps animated value 1 to one dot, 2 to two dots, and 3 or 4 to three
        // dots.
        animator = ValueAnimator.ofInt(1, 4);
        animator.setDuration(1800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object value = animation.getAnimatedValue();
                // The animated value is read through its string form to get an int.
                int i = Integer.parseInt(value.toString());
                if (i == 1) {
                    tvDot.setText(".");
                } else if (i == 2) {
                    tvDot.setText("..");
                } else {
                    tvDot.setText("...");
                }
            }
        });
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.start();
    }

    /**
     * Precondition: showLoading has run before, because both animators are cancelled here without
     * a null check.
     */
    private void hideLoading() {
        viewLoading.setVisibility(View.GONE);
        objectAnimator.cancel();
        animator.cancel();
    }

    private void hideEmpty() {
        if (viewEmpty.getVisibility() != View.GONE) {
            viewEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the loading panel with the no-location panel; no request is sent in this case.
     */
    private void showNoDistance() {
        hideLoading();
        viewNoDiatance.setVisibility(View.VISIBLE);
    }

    private void getNearBySchool() {
        showLoading();
        Location location = MeetInLocationManager.getLastLocation(this);
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        // A latitude or longitude of exactly 0 counts as "no location fix", and the method stops
        // before building a URL.
        if (lat == 0 || lng == 0) {
            showNoDistance();
            return;
        }
        String url = UrlManager.getNearbySchool(lat, lng);
        // The anonymous TypeToken subclass keeps the full generic type so Gson can build
        // HDData<List<HDSchool>>.
        Type dataType = new TypeToken<HDData<List<HDSchool>>>() {
        }.getType();
        request4NearbySchool = new MIGsonRequest<HDData<List<HDSchool>>>(url, dataType,
                new Response.Listener<HDData<List<HDSchool>>>() {

                    @Override
                    public void onResponse(HDData<List<HDSchool>> hdData) {
                        // The adapter is created on every outcome, so the empty view can appear.
                        // The list is filled, and the "nearby" label shown, only when the code is
                        // 0 and the data is non-null.
                        hideLoading();
                        initListView();
                        if (hdData.getCode() == 0) {
                            List<HDSchool> list = hdData.getData();
                            if (list != null) {
                                tvNearBy.setVisibility(View.VISIBLE);
                                adapter.setList(list);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the list keeps whatever it held; if it is empty, the empty
                        // view shows.
                        hideLoading();
                        initListView();
                    }
                });
        MeetInApplication.getRequestQueue().add(request4NearbySchool);

    }

    /**
     * Idempotent: only the first call attaches viewEmpty as the empty view and sets the adapter.
     * Later calls do nothing.
     */
    private final void initListView() {
        if (adapter == null) {
            lvMain.setEmptyView(viewEmpty);
            adapter = new SchoolAdapter(this);
            lvMain.setAdapter(adapter);
        }
    }

    /**
     * Each call sends an independent request and none is cancelled. Whichever response arrives
     * last fills the list.
     */
    private void getSuggestSchool(String input) {
        showLoading();
        String url = UrlManager.getQuerySchool(input);
        Type dataType = new TypeToken<HDData<List<HDSchool>>>() {
        }.getType();
        MIGsonRequest<HDData<List<HDSchool>>> request = new MIGsonRequest<HDData<List<HDSchool>>>(
                url, dataType, new Response.Listener<HDData<List<HDSchool>>>() {

                    @Override
                    public void onResponse(HDData<List<HDSchool>> hdData) {

                        initListView();
                        hideLoading();
                        if (hdData.getCode() == 0) {
                            List<HDSchool> list = hdData.getData();
                            if (list != null) {
                                // textview gone
                                if (tvNearBy.getVisibility() != View.GONE) {
                                    tvNearBy.setVisibility(View.GONE);

                                }
                                // Suggestion results replace the whole list, nearby entries
                                // included.
                                adapter.setList(list);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        initListView();
                        hideLoading();
                    }
                });
        MeetInApplication.getRequestQueue().add(request);
    }

}
