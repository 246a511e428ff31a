/*
 * Collects a new user's profile: head image, nickname, gender, birthday and school, and posts it
 * to the server. Picking a head image runs in a chain of activity results: camera or album, then
 * crop, then a background upload whose progress comes back through a broadcast receiver filtered
 * by uploadId. The uploaded image URL is stored in headUrl. Birthday selection also derives a
 * constellation, and gender plus constellation drive the submit button's label and visibility
 * through showButton. Submitting checks the required fields in a fixed order, asks for
 * confirmation, then sends the edit request; on success the local user is updated and the home
 * screen replaces this one.
 */
package com.zenbetra.meetin.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenbetra.meetin.MeetInActivityNavigation;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.MeetInLocationManager;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.http.MIGsonRequest;
import com.zenbetra.meetin.http.SyncRouteRequest;
import com.zenbetra.meetin.http.model.HDData;
import com.zenbetra.meetin.http.model.HDResUploadResult;
import com.zenbetra.meetin.http.model.HDSchool;
import com.zenbetra.meetin.me.MySchoolActivity;
import com.zenbetra.meetin.model.MUser;
import com.zenbetra.meetin.pic.PicManager;
import com.zenbetra.meetin.service.UrlManager;
import com.zenbetra.meetin.ui.LoadingDialog;
import com.zenbetra.meetin.ui.LoadingDialogWithProgress;
import com.zenbetra.meetin.ui.MeetInBaseActivityNoTitle;
import com.zenbetra.meetin.ui.RoundedImageView;
import com.zenbetra.meetin.uploadservice.AbstractUploadServiceReceiver;
import com.zenbetra.meetin.utils.CommonMethod;
import com.zenbetra.meetin.utils.SystemOperation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_inputinfo)
public class InputInfoActivity extends MeetInBaseActivityNoTitle {

    private String TAG = InputInfoActivity.class.getSimpleName();

    public static final String ARG_USER = "user";

    @ViewById(R.id.rvHead)
    RoundedImageView rvHead;
    @ViewById(R.id.edtNickname)
    EditText edtNickname;
    @ViewById(R.id.rgGroup)
    RadioGroup radioGroup;
    @ViewById(R.id.rbMale)
    RadioButton rbMale;
    @ViewById(R.id.rbFemale)
    RadioButton rbFemale;
    @ViewById(R.id.tvBirthday)
    TextView tvBirthday;
    @ViewById(R.id.tvSchwork)
    TextView tvSchwork;
    @ViewById(R.id.btnSubmit)
    Button btnSubmit;

    /**
     * Kept across activity recreation because the camera app may run while this activity is
     * destroyed; onActivityResult builds the file Uri to crop from this path.
     */
    @InstanceState
    String cameraOutPutFilePath = null;
    private LoadingDialogWithProgress uploadingDialog = null;

    private String nickName;
    private String headUrl;
    private int gender = -1;//0女，1男
    /**
     * Index returned by date2Constellation; stays -1 until a birthday is picked, and showButton
     * reads -1 as "not chosen".
     */
    private int constellation = -1;
    private String birthday;
    /**
     * -1 until a school comes back from the school screen; clickSubmit refuses to submit while it
     * is -1.
     */
    private int schoolID = -1;
    private String strConstellation;

    /**
     * 向服务器提交个人信息的dialog
     */
    private LoadingDialog loadingDialog;

    /**
     * Kept in a field so cancelling the loading dialog can cancel the request that is in flight.
     */
    private MIGsonRequest<HDData<MUser>> request = null;

    /**
     * Optional user passed by the launching intent; init uses it to prefill nickname, gender and
     * head image.
     */
    @Extra
    MUser user;
    private MeetInLocationManager mixinLocationManager = null;


    /**
     * The location manager started here is stopped in onDestroy; the sync route request is queued
     * once per creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MeetInApplication.getRequestQueue().add(SyncRouteRequest.getGsonRequest());
        mixinLocationManager = new MeetInLocationManager(getApplicationContext());
        mixinLocationManager.start();
    }

    @AfterViews
    void init() {
        // Any checked id other than rbFemale counts as male (1).
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbFemale) {
                    gender = 0;
                } else {
                    gender = 1;
                }
                showButton();
            }
        });

        if (user != null) {
            if (user.getNickName() != null) {
                edtNickname.setText(user.getNickName());
            }
            // gender is set before the radio button is checked; checking it fires the listener
            // above, which writes the same value again.
            if (user.getGender() != -1) {
                gender = user.getGender();
                showButton();
                if (gender == 0) {
                    rbFemale.setChecked(true);
                } else {
                    rbMale.setChecked(true);
                }
            }
            // The prefilled image is only displayed and does not set headUrl, so clickSubmit still
            // asks for an upload.
            if (user.getHeadImgURL() != null) {
                ImageLoader.getInstance().displayImage(user.getHeadImgURL(), rvHead);
            }
        }

    }

    @Click(R.id.rvHead)
    void clickHead() {
        SystemOperation.hideSoftInput(this, edtNickname.getWindowToken());
        // PicManager returns the path the camera should write to; onActivityResult needs it when
        // REQUEST_CODE_CAMERA comes back.
        cameraOutPutFilePath = PicManager.showImageUploadPopwindow(this);
    }

    @Click(R.id.tvBirthday)
    void clickConstellation() {
        Log.d(TAG, "click clickConstellation");
        SystemOperation.hideSoftInput(this, edtNickname.getWindowToken());
        // The chosen date is delivered to getCanlendarResult, which sets birthday and
        // constellation.
        WheelDatePicker.showWheelDatePicker(this, getCanlendarResult);
    }

    @Click(R.id.btnSubmit)
    void clickSubmit() {
        // Fields are checked in this order: head, nickname, birthday, school, gender. Only the
        // first missing one is reported, and the confirm dialog opens only when all five are set.
        if (headUrl == null) {
            CommonMethod.showToast(getResources().getString(R.string.upload_head_tip));
        } else if (TextUtils.isEmpty(nickName)) {
            CommonMethod.showToast(getResources().getString(R.string.finish_input) + getResources().getString(R.string.nickname));
        } else if (birthday == null) {
            CommonMethod.showToast(getResources().getString(R.string.finish_input) + getResources().getString(R.string.birthday));
        } else if (schoolID == -1) {
            CommonMethod.showToast(getResources().getString(R.string.finish_input) + getResources().getString(R.string.info_schwork));
        } else if (gender == -1) {
            CommonMethod.showToast(getResources().getString(R.string.finish_input) + getResources().getString(R.string.info_sex));
        } else {
            showConfirmDialog();
        }
    }

    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.initUserInfoNotice);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                submitInfo();
            }
        });
        builder.setNegativeButton(R.string.modify, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Runs after the user confirms. It shows a cancellable dialog and posts all collected fields;
     * the dialog is closed on both the success and error paths.
     */
    private void submitInfo() {
        loadingDialog = new LoadingDialog(this, getString(R.string.saving));
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (request != null) {
                    request.cancel();
                }
            }
        });

        loadingDialog.showLoading();
        String url = UrlManager.getEditUser();
        Type type = new TypeToken<HDData<MUser>>() {
        }.getType();
        request = new MIGsonRequest<HDData<MUser>>(Request.Method.POST, url, type, new Response.Listener<HDData<MUser>>() {
            @Override
            public void onResponse(HDData<MUser> response) {
                loadingDialog.closeLoading();
                if (!TextUtils.isEmpty(response.getDesc())) {
                    CommonMethod.showToast(response.getDesc());
                }
                // Only code 0 leaves the screen. When the server sends no user data, a local MUser
                // is built from the submitted values. Any other code only shows the server's
                // description and keeps the form open.
                if (response.getCode() == 0) {
                    MUser musr = response.getData();
                    if (musr == null) {
                        musr = new MUser();
                        musr.setId(MeetInApplication.getuId());
                        musr.setGender(gender);
                        musr.setHeadImgURL(headUrl);
                        musr.setNickName(nickName);
                    }
                    CommonMethod.updateLocalUser(musr, constellation);
                    MeetInActivityNavigation.startHomeActivity(InputInfoActivity.this);
                    InputInfoActivity.this.finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                loadingDialog.closeLoading();
                CommonMethod.showToast(getString(R.string.net_error));
            }
        });
        // Everything is sent as form strings; for example, gender 1 becomes "1". Birthday is
        // required before submit, and picking it always sets constellation, so a real index is
        // sent.
        request.addBody("nickName", nickName);
        request.addBody("headImgURL", headUrl);
        request.addBody("gender", String.valueOf(gender));
        request.addBody("constellation", String.valueOf(constellation));
        request.addBody("birthday", birthday);
        request.addBody("schoolID", String.valueOf(schoolID));
        MeetInApplication.getRequestQueue().add(request);
    }

    @AfterTextChange(R.id.edtNickname)
    void nicknameChange() {
        nickName = edtNickname.getText().toString();
        showButton();
    }

    @Click(R.id.tvSchwork)
    void onSchoolClick() {
        MeetInActivityNavigation.startSchoolActivity(this,MySchoolActivity.REQUEST_CODE);
    }

    /**
     * Called once a school is picked; the id has already been stored by onActivityResult.
     */
    void schworkChange(String school) {
        tvSchwork.setText(school);
        showButton();
    }


    /**
     * Formats the picked date as yyyy-MM-dd; for example, 21 March 1995 becomes "1995-03-21". It
     * also stores the constellation's index for the request and its name for the button label.
     */
    private WheelDatePicker.GetCalendarResult getCanlendarResult = new WheelDatePicker.GetCalendarResult() {

        @Override
        public void getCanlendar(Calendar calendar) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            birthday = formatter.format(calendar.getTime());
            Log.d(TAG, "dateString:" + birthday);
            tvBirthday.setText(birthday);
            CommonMethod.Constellation constellation = CommonMethod.date2Constellation(calendar);
            InputInfoActivity.this.constellation = constellation.getIndex();
            strConstellation = constellation.getName();
            showButton();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored, so an abandoned pick leaves the previous values
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // Camera results carry no data, so the saved output path is turned into a file Uri for
            // the crop screen. Album results pass their content Uri straight through.
            if (requestCode == PicManager.REQUEST_CODE_CAMERA) {
                Uri uri = Uri.fromFile(new File(cameraOutPutFilePath));
                Intent intent = new Intent(this, CropActivity.class);
                intent.setData(uri);
                startActivityForResult(intent, CropActivity.ACTION_CROP);
            } else if (requestCode == PicManager.REQUEST_CODE_ALBUM) {
                if (data != null) {
                    Intent intent = new Intent(this, CropActivity.class);
                    intent.setData(data.getData());
                    startActivityForResult(intent, CropActivity.ACTION_CROP);
                }
            } else if (requestCode == CropActivity.ACTION_CROP) {
                // The crop screen returns the cropped file under the "path" extra, which starts
                // the upload.
                if (data != null) {
                    initUploadHeadImage(data);
                }
            } else if (requestCode == MySchoolActivity.REQUEST_CODE) {//学校返回
                if (data != null) {
                    HDSchool school = data.getParcelableExtra("school");
                    if (school != null) {
                        // The school id is taken only when the returned school has a name, so the
                        // id and the displayed text change together.
                        if (school.getName() != null) {
                            schoolID = school.getId();
                            schworkChange(school.getName());
                        }
                    }
                }
            }
        }
    }

    /**
     * 裁剪完毕的图片路径
     */
    private String pathToUpload;
    /**
     * Id returned when the upload starts; the receiver ignores events whose id differs, since
     * broadcasts can belong to other uploads.
     */
    private String uploadId;

    /**
     * Stores the cropped path so uploadSuccess can decode it for the preview, and shows a progress
     * dialog that the receiver updates and closes.
     */
    private void initUploadHeadImage(Intent data) {
        pathToUpload = data.getStringExtra("path");
        uploadingDialog = new LoadingDialogWithProgress(this, getString(R.string.uploading));
        uploadingDialog.showLoading();
        uploadId = PicManager.startUploadImageWithoutCompress(MeetInApplication.getContext(), pathToUpload, 0);
    }


    private final AbstractUploadServiceReceiver uploadReceiver = new AbstractUploadServiceReceiver() {
        @Override
        public void onProgress(String uploadId, int progress) {
            if (uploadId.equals(InputInfoActivity.this.uploadId)) {
                Log.i(TAG, "The progress of the upload with ID "
                        + uploadId + " is: " + progress);
                uploadingDialog.setProgress(progress);
            }
        }

        @Override
        public void onError(String uploadId, Exception exception) {
            if (uploadId.equals(InputInfoActivity.this.uploadId)) {
                String message = "Error in upload with ID: " + uploadId + ". "
                        + exception.getLocalizedMessage();
                Log.e(TAG, message, exception);
                uploadFail();
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onCompleted(String uploadId, int serverResponseCode,
                                String serverResponseMessage) {
            // Success needs a matching id and HTTP 200. The response body is then parsed as JSON
            // into HDData<HDResUploadResult>, and only code 0 counts as a successful upload.
            if (uploadId.equals(InputInfoActivity.this.uploadId) && serverResponseCode == 200) {
                uploadingDialog.closeLoading();
                Log.d(TAG, "onCompleted:" + uploadId + "  serverResponseCode:" + serverResponseCode + " serverResponseMessage:" + serverResponseMessage);

                String message = "Upload with ID " + uploadId + " is completed: "
                        + serverResponseCode + ", " + serverResponseMessage;
                Log.i(TAG, message);
                Type type = new TypeToken<HDData<HDResUploadResult>>() {
                }.getType();
                Gson gson = new Gson();
                HDData<HDResUploadResult> res = gson.fromJson(serverResponseMessage, type);
                if (res != null) {
                    if (res.getCode() == 0) {
                        uploadSuccess(res);
                    } else {
                        if (!TextUtils.isEmpty(res.getDesc())) {
                            CommonMethod.showToast(res.getDesc());
                        }
                    }
                } else {
                    CommonMethod.showToast(getString(R.string.net_error));
                }
            } else {
                // On a non-200 response for this upload the dialog is closed; the error toast is
                // shown for any completion that reaches this branch, whatever its id.
                if (uploadId.equals(InputInfoActivity.this.uploadId)) {
                    uploadFail();
                }
                CommonMethod.showToast(getString(R.string.net_error));
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only while resumed, so upload events that arrive while paused
        // are not handled and the progress dialog is not updated or closed.
        uploadReceiver.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        uploadReceiver.unregister(this);
    }

    private final void uploadFail() {
        uploadingDialog.closeLoading();
    }

    /**
     * Shows the cropped file as the head image. headUrl is set only when the response carries
     * data, so submit stays blocked without it.
     */
    private final void uploadSuccess(HDData<HDResUploadResult> res) {
        Bitmap bitmap = BitmapFactory.decodeFile(pathToUpload);
        rvHead.setImageBitmap(bitmap);
        if (res.getData() != null) {
            headUrl = res.getData().getImgURL();
        }
        showButton();

    }

    /**
     * The button is hidden until gender or constellation is known. For example, gender 0 with no
     * birthday gives "我是女生", and a birthday alone gives "我是" followed by the constellation name.
     */
    private void showButton() {
        if(constellation==-1&&gender==-1){
            btnSubmit.setVisibility(View.GONE);
        }else{
            String text="";
            if(constellation==-1){
                text="我是"+(gender==0?"女生":"男生");
            }else if(gender==-1){
                text="我是"+strConstellation;
            }else{
                text="我是"+strConstellation+(gender==0?"女生":"男生");
            }
            btnSubmit.setText(text);
            btnSubmit.setVisibility(View.VISIBLE);

        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards the case where onCreate did not reach the point where the manager is created.
        if(mixinLocationManager!=null){
            mixinLocationManager.stop();
        }
    }

}
