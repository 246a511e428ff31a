/*
 * Shows one stored suggest-liked record for the session passed in as an extra, and lets the user
 * accept or reject it, reporting the outcome to the caller through the activity result. init sets
 * the title bar, then getDataFromDB reads the record off the UI thread and hands it to
 * dealWithDataFromDB on the UI thread, which either finishes at once or fills the views and keeps
 * the record in suggestLikedModel. The like and dislike buttons each post the record's uid and fly
 * to the server, and a code of 0 finishes with RESULT_OK plus a boolean saying which choice was
 * made. The loading dialog and the pending request are held in fields, so cancelling the dialog
 * cancels that request.
 */
package com.zenbetra.meetin.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenbetra.meetin.MeetInActivityNavigation;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.database.DataBaseManager;
import com.zenbetra.meetin.database.model.SessionModel;
import com.zenbetra.meetin.database.model.SuggestLikedModel;
import com.zenbetra.meetin.http.MIGsonRequest;
import com.zenbetra.meetin.http.model.HDData;
import com.zenbetra.meetin.http.model.HDLike2;
import com.zenbetra.meetin.model.MUser;
import com.zenbetra.meetin.service.UrlManager;
import com.zenbetra.meetin.ui.LoadingDialog;
import com.zenbetra.meetin.ui.MeetInBaseActivity;
import com.zenbetra.meetin.ui.RoundedImageView;
import com.zenbetra.meetin.utils.CommonMethod;
import com.zenbetra.meetin.utils.NetworkUtils;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_confirm_friend)
public class ConfirmFriendActivity extends MeetInBaseActivity {
    /**
     * Tag used when logging the event thumbnail URL.
     */
    private String TAG = ConfirmFriendActivity.class.getSimpleName();
    /**
     * Key for the incoming SessionModel extra; the other keys name extras on the result intent, so
     * the caller must read them with these same constants.
     */
    public final static String KEY_SESSIONMODEL = "key_sessionmodel";
    public final static String KEY_LIKEORUNLIKE = "key_likeorunlike";
    public final static String KEY_SUGGEST = "key_suggest";
    /**
     * Result extra holding HDLike2.getFriDate() after a successful like; it is left out when the
     * response carries no data.
     */
    public final static String KEY_CREATEIME = "key_creatime";
    public final static String KEY_ID = "key_id";
    /**
     * Set to true on a RESULT_CANCELED result when no record exists for the session's suggest-like
     * id, which is sent alongside under KEY_ID.
     */
    public final static String KEY_ISNULL = "key_isnull";
    /**
     * Set to true on a RESULT_CANCELED result when the like call returns a non-zero code.
     */
    public final static String KEY_ISERROR = "key_iserror";

    /**
     * Injected from the launching intent; init reads it without a null check, so the activity must
     * be started with this extra.
     */
    @Extra(KEY_SESSIONMODEL)
    SessionModel sessionModel;
    @ViewById(R.id.rvHead)
    RoundedImageView rvHead;
    @ViewById(R.id.ivActiviesBg)
    ImageView ivActiviesBg;
    /**
     * Root container whose background is replaced by the large event picture once that picture
     * finishes loading.
     */
    @ViewById(R.id.llContainer)
    View viewRoot;
    @ViewById(R.id.viewSuggestRoot)
    View viewSuggestRoot;
    @ViewById(R.id.tvDistance)
    TextView tvDistance;
    @ViewById(R.id.ivGender)
    ImageView ivGender;
    @ViewById(R.id.tvTypeName)
    TextView tvTypeName;
    @ViewById(R.id.tvDesc)
    TextView tvDesc;
    @ViewById(R.id.tvInfo)
    TextView tvInfo;
    @ViewById(R.id.tvMessage)
    TextView tvMessage;
    @ViewById(R.id.ivLike)
    ImageView ivLike;
    @ViewById(R.id.ivDislike)
    ImageView ivDislike;
    /**
     * Record read from the database; it stays null until dealWithDataFromDB accepts one, and
     * clickHead does nothing while it is null.
     */
    private SuggestLikedModel suggestLikedModel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Click(R.id.rvHead)
    void clickHead() {
        if (suggestLikedModel != null) {
            // Builds a partial user from the record's id, nickname, gender and avatar, and passes
            // the record's fly value along to the profile screen.
            MUser user = new MUser();
            user.setId(suggestLikedModel.getuId());
            user.setNickName(suggestLikedModel.getNickName());
            user.setGender(suggestLikedModel.getGender());
            user.setHeadImgURL(suggestLikedModel.getHeadImgURL());
            MeetInActivityNavigation.startOtherProfileActivity(this, user, suggestLikedModel.getFly());
        }
    }

    /**
     * Runs after view injection, so the title bar can be set before the database load starts.
     */
    @AfterViews
    void init() {
        setCustomTitleText(sessionModel.getTitle());
        setCustomTitleLeftButton(R.drawable.leftarrow, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getDataFromDB(sessionModel.getSuggestLikeId());
    }

    /**
     * Runs off the UI thread so the database read does not block it; the result is passed on to a
     * UI-thread method, because only that thread may touch views.
     */
    @Background
    void getDataFromDB(int id) {
        SuggestLikedModel model = DataBaseManager.getSuggestLiked(id);
        dealWithDataFromDB(model);
    }

    @UiThread
    void dealWithDataFromDB(SuggestLikedModel model) {

        // Without a record the activity finishes straight away with RESULT_CANCELED, KEY_ISNULL
        // and the id, so the caller knows which session had nothing behind it.
        if (model == null) {
            Intent intent = new Intent();
            intent.putExtra(KEY_ISNULL, true);
            intent.putExtra(KEY_ID, sessionModel.getSuggestLikeId());

            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        } else if (model != null) {
            suggestLikedModel = model;
            viewSuggestRoot.setVisibility(View.VISIBLE);
            tvTypeName.setText(getString(R.string.go_together));
            tvDesc.setText(model.getTitle());
            // Exactly 0 and anything above 30 both fall back to the city name, or hide the label
            // when the city is empty; in between, the distance is shown to one decimal, e.g. 12.34
            // becomes "12.3km" and 30 becomes "30.0km".
            double distance = CommonMethod.getDistance(this, model.getLat(), model.getLng());
            DecimalFormat df = new DecimalFormat("####0.0");
            if (distance == 0) {
                if (!TextUtils.isEmpty(model.getCity())) {
                    tvDistance.setText(model.getCity());
                    tvDistance.setVisibility(View.VISIBLE);
                } else
                    tvDistance.setVisibility(View.GONE);
            } else if (distance <= 30) {
                tvDistance.setVisibility(View.VISIBLE);
                tvDistance.setText(df.format(distance) + "km");
            } else {
                if (!TextUtils.isEmpty(model.getCity())) {
                    tvDistance.setText(model.getCity());
                    tvDistance.setVisibility(View.VISIBLE);
                } else
                    tvDistance.setVisibility(View.GONE);
            }
            // Info line of pipe-separated fields: nickname, age and constellation are always
            // present, height only when it is neither 0 nor -1, and school/work only when
            // non-empty, e.g. "nick|25|sign|170".
            StringBuilder sb = new StringBuilder();
            sb.append(model.getNickName()).append("|");

            // Age is the current year minus the birth year, ignoring month and day, so before the
            // birthday it reads one year above the true age.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(model.getBirthday());
            int birth = calendar.get(Calendar.YEAR);
            sb.append(Calendar.getInstance().get(Calendar.YEAR) - birth).append("|");
            sb.append(CommonMethod.getConstellation(model.getConstellation())).append("|");
            if (model.getHeight() != 0 && model.getHeight() != -1)
                sb.append(model.getHeight()).append("|");
            if (!TextUtils.isEmpty(model.getSchwork()))
                sb.append(model.getSchwork()).append("|");
            // Drops the trailing pipe; at least three fields are always appended, so the builder
            // is never empty here.
            sb.deleteCharAt(sb.length() - 1);
            tvInfo.setText(sb.toString());
            if (TextUtils.isEmpty(model.getTypeTips())) {
                tvMessage.setVisibility(View.GONE);
            } else {
                tvMessage.setText(model.getTypeTips());
                tvMessage.setVisibility(View.VISIBLE);
            }
            if (model.getGender() == MUser.SEX_FEMAIL)
                ivGender.setImageResource(R.drawable.matches_femaleico);
            else
                ivGender.setImageResource(R.drawable.matches_maleico);
            // Swaps every occurrence of "head" in the URL to request the 160x160 avatar variant.
            String url = model.getHeadImgURL().replace("head", "head_160x160");
            ImageLoader.getInstance().displayImage(url, rvHead);
            String eventThumbUrl = UrlManager.getEventThumbUrl(model.getaId(), model.getAversion(), model.getPicIdx());
            Log.d(TAG, "eventThumbUrl:" + eventThumbUrl);
            ImageLoader.getInstance().displayImage(eventThumbUrl, ivActiviesBg);
            // The large picture is loaded without a target view and applied in onLoadingComplete;
            // the other callbacks are empty, so a failed or cancelled load leaves the background
            // unchanged.
            String bgurl = UrlManager.getEventLargePic(model.getaId(), model.getAversion(), model.getPicIdx());
            ImageLoader.getInstance().loadImage(bgurl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    viewRoot.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
    }

    /**
     * Both buttons share this handler; when there is no network only a toast is shown and nothing
     * is sent.
     */
    @Click({R.id.ivLike, R.id.ivDislike})
    void clickButton(View view) {
        if (NetworkUtils.isNet(ConfirmFriendActivity.this)) {
            if (view.getId() == R.id.ivLike)
                like(suggestLikedModel);
            else
                dislike(suggestLikedModel);
        } else {
            CommonMethod.showToast(getString(R.string.net_error));
        }
    }

    /**
     * Held in fields so each cancel listener can reach the request it must cancel; every like or
     * dislike call replaces them.
     */
    private LoadingDialog loadingDialog;
    private MIGsonRequest<HDData<HDLike2>> likeRequest = null;
    private MIGsonRequest<HDData<String>> unLikeRequest = null;

    /**
     * Shows a cancellable loading dialog, then POSTs the record's uid and fly to the like2 URL and
     * parses the reply as HDData<HDLike2>.
     */
    private void like(final SuggestLikedModel model) {
        loadingDialog = new LoadingDialog(ConfirmFriendActivity.this, getString(R.string.loading));
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (likeRequest != null) {
                    likeRequest.cancel();
                }
            }
        });
        loadingDialog.showLoading();
        String requestUrl = UrlManager.getLike2Url();
        // The anonymous TypeToken subclass keeps the full generic type at runtime, so Gson can
        // build HDData<HDLike2> rather than a raw type.
        Type type = new TypeToken<HDData<HDLike2>>() {
        }.getType();
        likeRequest = new MIGsonRequest<HDData<HDLike2>>(
                Request.Method.POST,
                requestUrl,
                type, new Response.Listener<HDData<HDLike2>>() {

            @Override
            public void onResponse(HDData<HDLike2> data) {
                loadingDialog.closeLoading();
                // Code 0 is success: the result carries true under KEY_LIKEORUNLIKE and the
                // record, so the caller can act on the accepted suggestion.
                if (data.getCode() == 0) {
                    Intent intent = new Intent();
                    intent.putExtra(KEY_LIKEORUNLIKE, true);
                    intent.putExtra(KEY_SUGGEST, suggestLikedModel);
                    HDLike2 like2 = data.getData();
                    if (like2 != null)
                        intent.putExtra(KEY_CREATEIME, like2.getFriDate());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    // On a non-zero code the server's description, if any, is shown, and the
                    // activity still finishes, with RESULT_CANCELED and KEY_ISERROR.
                    if (!TextUtils.isEmpty(data.getDesc()))
                        CommonMethod.showToast(data.getDesc());
                    Intent intent = new Intent();
                    intent.putExtra(KEY_ISERROR, true);
                    intent.putExtra(KEY_SUGGEST, suggestLikedModel);
                    setResult(Activity.RESULT_CANCELED, intent);
                    finish();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a transport error the activity stays open with no result set, so the user can
                // press the button again.
                loadingDialog.closeLoading();
                CommonMethod.showToast(getString(R.string.net_error));
                error.printStackTrace();
            }
        });

        // uid is sent as a string through concatenation; fly is passed on as the record holds it.
        likeRequest.addBody("uid", model.getuId() + "");
        likeRequest.addBody("fly", model.getFly());

        MeetInApplication.getRequestQueue().add(likeRequest);

    }

    /**
     * Mirrors like, but the reply is parsed as HDData<String>, the description toast is shown for
     * any code, and a non-zero code leaves the activity open without setting a result.
     */
    private void dislike(SuggestLikedModel model) {
        loadingDialog = new LoadingDialog(ConfirmFriendActivity.this, getString(R.string.loading));
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (unLikeRequest != null) {
                    unLikeRequest.cancel();
                }
            }
        });
        loadingDialog.showLoading();
        String requestUrl = UrlManager.getUnLike2Url();
        Type type = new TypeToken<HDData<String>>() {
        }.getType();
        unLikeRequest = new MIGsonRequest<HDData<String>>(
                Request.Method.POST,
                requestUrl,
                type, new Response.Listener<HDData<String>>() {

            @Override
            public void onResponse(HDData<String> data) {
                loadingDialog.closeLoading();
                if (!TextUtils.isEmpty(data.getDesc()))
                    CommonMethod.showToast(data.getDesc());
                if (data.getCode() == 0) {
                    Intent intent = new Intent();
                    // false under KEY_LIKEORUNLIKE tells the caller that the suggestion was
                    // rejected rather than accepted.
                    intent.putExtra(KEY_LIKEORUNLIKE, false);
                    intent.putExtra(KEY_SUGGEST, suggestLikedModel);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.closeLoading();
                CommonMethod.showToast(getString(R.string.net_error));
                error.printStackTrace();
            }
        });

        unLikeRequest.addBody("uid", model.getuId() + "");
        unLikeRequest.addBody("fly", model.getFly());

        MeetInApplication.getRequestQueue().add(unLikeRequest);
    }
}
