/*
 * Shows the profile of the user passed in the mUser extra: a header, a line with gender,
 * constellation and height, a signature, a school/work line and a photo grid. On start it fetches
 * the profile with Volley and appends the returned pictures to the grid. A picked camera or album
 * image is compressed and uploaded in the background, and the upload's progress comes through
 * uploadReceiver, filtered by the stored uploadId. After a successful upload a cell is appended,
 * and the URL is posted to the add-picture endpoint to learn the picture's server id. Event-bus
 * handlers remove deleted pictures and refresh fields, and the bus and receiver live from onCreate
 * to onDestroy.
 */
package com.zenbetra.meetin.me;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenbetra.meetin.MeetInActivityNavigation;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.http.MIGsonRequest;
import com.zenbetra.meetin.http.model.HDData;
import com.zenbetra.meetin.http.model.HDProfile;
import com.zenbetra.meetin.http.model.HDResUploadResult;
import com.zenbetra.meetin.model.MPicture;
import com.zenbetra.meetin.model.MUser;
import com.zenbetra.meetin.model.MUserDatail;
import com.zenbetra.meetin.pic.PicManager;
import com.zenbetra.meetin.service.UrlManager;
import com.zenbetra.meetin.ui.LoadingDialogWithProgress;
import com.zenbetra.meetin.ui.MeetInBaseActivity;
import com.zenbetra.meetin.ui.MeetInHeadView;
import com.zenbetra.meetin.ui.UglyGridView;
import com.zenbetra.meetin.uploadservice.AbstractUploadServiceReceiver;
import com.zenbetra.meetin.utils.CommonMethod;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_myprofile)
public class MyProfileActivity extends MeetInBaseActivity {

	/**
	 * Must be non-null when init builds the add cell and starts the profile request, because those
	 * steps read it without the check used for the title.
	 */
	@Extra
	MUser mUser;

	@ViewById(R.id.userHeader)
	MeetInHeadView userHeader;
	@ViewById(R.id.tvGender)
	TextView tvGender;
	@ViewById(R.id.tvSign)
	TextView tvSign;
	@ViewById(R.id.tvInfo)
	TextView tvInfo;
	@ViewById(R.id.rlTop)
	View header;

	@ViewById(R.id.gvPicture)
	UglyGridView gridView;
	/**
	 * Backing list of the adapter: index 0 holds the ADD cell created in init, which the
	 * headImgURL handler reads, and picture cells follow in the order they were added.
	 */
	private MyPhotoAdapter adapter;
	private List<MyPhotoEntity> listPhoto;
	@ViewById(R.id.pbLoading)
	ProgressBar pbLoading;
	/**
	 * Id of the latest upload started by uploadPic; receiver callbacks with any other id are
	 * ignored, so a newer pick makes callbacks of an earlier upload drop out.
	 */
	private String uploadId;
	/**
	 * Replaced on each upload and closed by uploadFail or by a matching onCompleted with status
	 * 200.
	 */
	private LoadingDialogWithProgress uploadingDialog;

	@AfterViews
	void init() {
		header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// onActivityResult has no branch for requestCode2Edit, so a result returned by the
				// edit screen is not handled there.
				MeetInActivityNavigation.startMyInfoEditActivity(MyProfileActivity.this, requestCode2Edit);
			}
		});
		setCustomTitleLeftButton(R.drawable.leftarrow, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setCustomTitleRightButton(R.drawable.setting, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MeetInActivityNavigation.startConfigActivity(MyProfileActivity.this);
			}
		});

		if (mUser != null) {
			setCustomTitleText(mUser.getNickName());
			if (mUser.getHeadImgURL() != null) {
				// String.replace swaps every "head" in the URL, e.g. ".../head/a.jpg" becomes
				// ".../head_160x160/a.jpg".
				String url = mUser.getHeadImgURL().replace("head", "head_160x160");
				userHeader.setHead(url);
				userHeader.setVip(mUser.getVip());
			}
		}

		// the first cell is the "add picture" entry, which also shows the head image
		this.listPhoto = new ArrayList<MyPhotoEntity>();
		MyPhotoEntity entity = new MyPhotoEntity();
		entity.setType(MyPhotoEntity.Type.ADD);
		entity.setHeadUrl(mUser.getHeadImgURL());
		this.listPhoto.add(entity);
		adapter = new MyPhotoAdapter(listPhoto, this, true, null);
		gridView.setAdapter(adapter);

		getDataFromNet(mUser.getId());
	}

	/**
	 * Shows the progress bar until the request is answered or fails. Fetched pictures are
	 * appended after the "add" cell.
	 */
	private void getDataFromNet(int uid) {
		pbLoading.setVisibility(View.VISIBLE);
		String url = UrlManager.getMyProfileUrl();
		// The anonymous TypeToken subclass keeps the generic type HDData<HDProfile>, which erasure
		// would otherwise lose, so the response is parsed into the nested type.
		Type classType = new TypeToken<HDData<HDProfile>>() {
		}.getType();
		MIGsonRequest<HDData<HDProfile>> request = new MIGsonRequest<HDData<HDProfile>>(url, classType,
				new Response.Listener<HDData<HDProfile>>() {

					@Override
					public void onResponse(HDData<HDProfile> response) {
						getDataFromNetSuccess(response);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						pbLoading.setVisibility(View.GONE);
						CommonMethod.showToast(getString(R.string.net_error));
						error.printStackTrace();
					}
				});
		// Volley delivers both listeners on the main thread, so they may touch views directly.
		MeetInApplication.getRequestQueue().add(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "data:"+data);
		if (resultCode == RESULT_OK) {
			// The camera branch takes the output path the adapter kept, not data.
			if (requestCode == PicManager.REQUEST_CODE_CAMERA) {
				uploadPic(adapter.getCameraOutPutFilePath());
			} else if (requestCode == PicManager.REQUEST_CODE_ALBUM) {
				// The album branch reads data without a null check, so it expects the picker to
				// return an Intent.
				Uri uri = data.getData();
				String path = null;
				// A file URI is used as a plain path. Any other URI is resolved through the
				// MediaStore DATA column, and path stays null if that query fails.
				if ("file".equals(uri.getScheme())) {
					path = uri.getPath();
				} else {
					Cursor cursor = null;
					try {
						cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
						if (cursor != null) {
							// Only the first row of the query is read.
							cursor.moveToFirst();
							path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (cursor != null) {
							try {
								cursor.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				uploadPic(path);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered for the activity's whole lifetime so the onEventMainThread handlers and the
		// upload receiver get events while the activity is stopped.
		MeetInApplication.getEventBus().register(this);
		// uploadReceiver is a field initialised at construction, so it already exists when it is
		// registered here.
		uploadReceiver.register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MeetInApplication.getEventBus().unregister(this);
		uploadReceiver.unregister(this);
	}

	/**
	 * The dialog is shown before the upload starts, so progress callbacks find it. If
	 * compressImage throws IOException, no dialog appears and uploadId keeps its old value.
	 */
	private final void uploadPic(String filePath) {
		Log.d(TAG, "uploadPic:"+filePath);
		try {
			String newFilePath = CommonMethod.compressImage(filePath, 80);
			uploadingDialog = new LoadingDialogWithProgress(MyProfileActivity.this, getString(R.string.uploading));
			uploadingDialog.showLoading();
			uploadId = PicManager.startUploadImageWithoutCompress(MeetInApplication.getContext(), newFilePath, PicManager.Type.PROFILEIMAGE);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void getDataFromNetSuccess(HDData<HDProfile> response) {
		pbLoading.setVisibility(View.GONE);
		// Code 0 is the only success; any other code shows the network error toast and leaves the
		// view as it was.
		if (response.getCode() == 0) {
			HDProfile profile = response.getData();
			MUser user = profile.getUser();
			// Made visible even when the signature is empty, so the layout's own text stays.
			tvSign.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(user.getSignature())) {
				tvSign.setText(user.getSignature());
			}
			MUserDatail userDetail = profile.getUserDetail();

			StringBuilder sb = new StringBuilder();
			// Every part ends in "|", and gender always adds one, so the builder is never empty
			// when the last char is deleted. For example, gender 1, constellation 3 and height 175
			// give "♂|<constellation 3>|175". A height of 0 or -1 and a constellation of -1 count
			// as unset.
			if (user.getGender() == 0) {// woman
				sb.append("♀").append("|");
			} else {// man
				sb.append("♂").append("|");
			}
			if (userDetail != null) {
				if (userDetail.getConstellation() != -1) {
					sb.append(CommonMethod.getConstellation(userDetail.getConstellation())).append("|");
				}
				if (userDetail.getHeight() != 0 && userDetail.getHeight() != -1) {
					sb.append(userDetail.getHeight()).append("|");
				}
			}
			// drop the trailing separator
			sb.deleteCharAt(sb.length() - 1);
			tvGender.setVisibility(View.VISIBLE);
			tvGender.setText(sb.toString());
			if (userDetail != null && !TextUtils.isEmpty(userDetail.getSchwork())) {
				tvInfo.setVisibility(View.VISIBLE);
				tvInfo.setText(userDetail.getSchwork());
			}

			// Pictures are appended after the ADD cell; the adapter is refreshed only when at
			// least one picture arrived.
			List<MPicture> userPictures = profile.getJsonUserImage();
			if (userPictures != null && userPictures.size() > 0) {
				for (MPicture picture : userPictures) {
					MyPhotoEntity entity = new MyPhotoEntity();
					entity.setType(MyPhotoEntity.Type.PIC);
					entity.setPicture(picture);
					listPhoto.add(entity);
				}
				adapter.notifyDataSetChanged();
			}
		} else {
			CommonMethod.showToast(getString(R.string.net_error));
		}
	}

	/**
	 * Reached only for the current uploadId, which uploadPic sets after creating the dialog, so
	 * uploadingDialog is set.
	 */
	private final void uploadFail() {
		uploadingDialog.closeLoading();
		CommonMethod.showToast(getString(R.string.upload_fail));
	}

	/**
	 * The new cell shows at once with only its URL; its id stays unset until addPicture's response
	 * copies it, and until then a DeletePicFile event cannot match it.
	 */
	private final void uploadSuccess(HDData<HDResUploadResult> result) {
		if (result.getCode() == 0 && result.getData() != null) {
			MyPhotoEntity entity = new MyPhotoEntity();
			entity.setType(MyPhotoEntity.Type.PIC);
			MPicture picture = new MPicture();
			picture.setUrl(result.getData().getImgURL());
			entity.setPicture(picture);
			listPhoto.add(entity);
			adapter.notifyDataSetChanged();
			addPicture(entity);
		}
	}

	/**
	 * Posts the URL as "images"; the response holds a picture list, and the entry with the same
	 * URL gives its id to the picture object already in listPhoto, so the grid cell gets the id
	 * too. On error only the stack trace is printed, and the picture keeps no id.
	 */
	private void addPicture(final MyPhotoEntity entity) {
		String url = UrlManager.getAddPictureUrl();
		Type classType = new TypeToken<HDData<List<MPicture>>>() {
		}.getType();
		MIGsonRequest<HDData<List<MPicture>>> request = new MIGsonRequest<HDData<List<MPicture>>>(Method.POST, url, classType,
				new Response.Listener<HDData<List<MPicture>>>() {

					@Override
					public void onResponse(HDData<List<MPicture>> response) {
						if (response.getCode() == 0) {
							List<MPicture> list = response.getData();
							// take over the server-side id of the picture just added
							MPicture oldPic = entity.getPicture();
							Iterator<MPicture> iterator = list.iterator();
							while (iterator.hasNext()) {
								MPicture pic = iterator.next();
								if (pic.getUrl().equals(oldPic.getUrl())) {
									oldPic.setId(pic.getId());
									break;
								}
							}

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});
		request.addBody("images", entity.getPicture().getUrl());
		MeetInApplication.getRequestQueue().add(request);
	}

	/**
	 * Removes the first cell whose picture id equals the event's id. The break ends the for-each
	 * right after the removal, because continuing over the changed list would throw
	 * ConcurrentModificationException.
	 */
	public void onEventMainThread(DeletePicFile picFile) {
		for (MyPhotoEntity entity : listPhoto) {
			if (entity.getPicture() != null) {
				if (picFile.getId().equals(entity.getPicture().getId())) {
					listPhoto.remove(entity);
					break;
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Applies only the keys present in the map, but the gender, constellation and height line and
	 * the school/work line are rebuilt on every event.
	 */
	public void onEventMainThread(Map<String, String> map) {
		if (map.containsKey("nickName")) {
			setCustomTitleText(map.get("nickName"));
		}
		if (map.containsKey("headImgURL")) {
			String url = map.get("headImgURL");
			if (url != null) {
				// The ADD cell at index 0 also shows the head image, so it gets the full-size URL
				// before the header's URL is rewritten to the 160x160 path.
				MyPhotoEntity myPhotoEntity = listPhoto.get(0);
				myPhotoEntity.setHeadUrl(url);
				adapter.notifyDataSetChanged();
				url = url.replace("head", "head_160x160");
				userHeader.setHead(url);
			}
		}
		if (map.containsKey("signature")) {
			String sign = map.get("signature");
			if (!TextUtils.isEmpty(sign)) {
				tvSign.setText(sign);
			}
		}

		// Built from the application's cached user info, not from the profile fetched in
		// getDataFromNet.
		MUserDatail userDetail = MeetInApplication.getMyInfo().getmDetil();
		MUser user = MeetInApplication.getMyInfo().getmUser();
		StringBuilder sb = new StringBuilder();
		if (user.getGender() == 0) {// woman
			sb.append("♀").append("|");
		} else {// man
			sb.append("♂").append("|");
		}
		if (userDetail != null) {
			if (userDetail.getConstellation() != -1) {
				sb.append(CommonMethod.getConstellation(userDetail.getConstellation())).append("|");
			}
			if (userDetail.getHeight() != 0 && userDetail.getHeight() != -1) {
				sb.append(userDetail.getHeight()).append("|");
			}
		}
		// drop the trailing separator
		sb.deleteCharAt(sb.length() - 1);
		tvGender.setVisibility(View.VISIBLE);
		tvGender.setText(sb.toString());
		if (userDetail != null && !TextUtils.isEmpty(userDetail.getSchwork())) {
			tvInfo.setVisibility(View.VISIBLE);
			tvInfo.setText(userDetail.getSchwork());
		}
	}

	private int requestCode2Edit = 350;
	private String TAG = MyProfileActivity.class.getSimpleName();

	/**
	 * Callbacks carry the id of any upload; each handler acts only when the id equals the stored
	 * uploadId.
	 */
	private final AbstractUploadServiceReceiver uploadReceiver = new AbstractUploadServiceReceiver() {

		@Override
		public void onProgress(String uploadId, int progress) {
			if (uploadId.equals(MyProfileActivity.this.uploadId)) {
				Log.i(TAG, "The progress of the upload with ID " + uploadId + " is: " + progress);
				uploadingDialog.setProgress(progress);
			}
		}

		@Override
		public void onError(String uploadId, Exception exception) {
			if (uploadId.equals(MyProfileActivity.this.uploadId)) {
				final String message = "Error in upload with ID: " + uploadId + ". " + exception.getLocalizedMessage();
				Log.e(TAG, message, exception);
				uploadFail();
			}
		}

		@Override
		public void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage) {
			// A 200 response closes the dialog and is parsed as HDData<HDResUploadResult>; any other
			// status of this upload is a failure. uploadSuccess ignores a result whose code is not
			// 0 or whose data is null.
			if (uploadId.equals(MyProfileActivity.this.uploadId) && serverResponseCode == 200) {
				uploadingDialog.closeLoading();
				final String message = "Upload with ID " + uploadId + " is completed: " + serverResponseCode + ", " + serverResponseMessage;
				Log.i(TAG, message);
				Type type = new TypeToken<HDData<HDResUploadResult>>() {
				}.getType();
				Gson gson = new Gson();
				// serverResponseMessage is treated as the JSON body of the upload response.
				HDData<HDResUploadResult> result = gson.fromJson(serverResponseMessage, type);
				uploadSuccess(result);
			} else if (uploadId.equals(MyProfileActivity.this.uploadId)) {
				uploadFail();
			}
		}
	};
}
