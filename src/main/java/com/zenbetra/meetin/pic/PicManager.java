/*
 * Lets a screen pick a photo from the gallery or the camera, then uploads it through
 * UploadService. showImageUploadPopwindow opens a bottom popup and wires its buttons to the album
 * or camera pickers. It returns at once the file path the camera will write to, for the caller to
 * use when the matching request code comes back. startUploadImage compresses a file and hands it
 * to startUploadImageWithoutCompress, which picks the endpoint from a Type constant, attaches the
 * default headers, starts the upload and returns its id. Both pickers exist in an Activity form
 * and a support Fragment form, so the result reaches whichever one called.
 */
package com.zenbetra.meetin.pic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.service.UrlManager;
import com.zenbetra.meetin.uploadservice.UploadRequest;
import com.zenbetra.meetin.uploadservice.UploadService;
import com.zenbetra.meetin.utils.CommonMethod;
import com.zenbetra.meetin.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PicManager {
	/**
	 * Callers compare onActivityResult request codes against these two values.
	 */
	public static int REQUEST_CODE_CAMERA = 312;
	public static int REQUEST_CODE_ALBUM = 313;
	public static String PIC_DIR_PATH;
	public static String PIC_DIR_PATH_CACHE;

	static {
		// Resolved once when the class loads; if either lookup throws IOException, the trace is
		// printed and that path stays null.
		try {
			PIC_DIR_PATH = StorageUtils.getAvailableDir(MeetInApplication.getContext());
			PIC_DIR_PATH_CACHE = StorageUtils.getAvailableCacheDir(MeetInApplication.getContext());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * These values select the upload endpoint in startUploadImageWithoutCompress; any other value
	 * matches no branch.
	 */
	public static final class Type {
		public static final int HEADIMAGE = 0;
		public static final int PROFILEIMAGE = 1;
		public static final int CHATIMAGE = 2;
	}

	/***************************** Activity选择图片 *********************************/
	public static String showImageUploadPopwindow(final Activity activity) {
		// The camera target name is fixed before any button is tapped, so the returned path only
		// matters if the user picks Camera; the random UUID keeps successive captures from
		// overwriting each other.
		final String cameraOutPutFilePath = PIC_DIR_PATH + "/" + UUID.randomUUID().toString() + ".jpg";
		View popupWindowView = LayoutInflater.from(activity).inflate(R.layout.common_image_upload, null);
		final PopupWindow mPopupWindow = new PopupWindow(popupWindowView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Button pop_album_take_pic = (Button) popupWindowView.findViewById(R.id.btnAlbum);
		Button pop_camera_take_pic = (Button) popupWindowView.findViewById(R.id.btnCamera);
		Button pop_cancel_take_pic = (Button) popupWindowView.findViewById(R.id.btnCancel);
		pop_cancel_take_pic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});

		pop_album_take_pic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				pickImage_from_Album(activity, REQUEST_CODE_ALBUM);
			}
		});

		pop_camera_take_pic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				pickImage_from_Camera(activity, REQUEST_CODE_CAMERA, cameraOutPutFilePath);
			}
		});

		ColorDrawable cd = new ColorDrawable(Color.parseColor("#00000000"));
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		// Setting a background drawable together with focusable and outside-touchable lets a tap
		// outside the popup or the back key dismiss it.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(cd);
		mPopupWindow.setAnimationStyle(R.style.popupWindowAnim);
		// The popup's own view is passed as the parent, and Gravity.BOTTOM with zero offsets pins
		// the popup to the bottom edge.
		mPopupWindow.showAtLocation(popupWindowView, Gravity.BOTTOM, 0, 0);
		return cameraOutPutFilePath;
	}

	/***************************** Fragment选择图片 *********************************/
	public static String showImageUploadPopwindow(final Fragment fragment) {
		final String cameraOutPutFilePath = PIC_DIR_PATH + "/" + UUID.randomUUID().toString() + ".jpg";

		// Inflates with the host activity's context but launches the pickers through the fragment,
		// so their results arrive in the fragment's onActivityResult.
		View popupWindowView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.common_image_upload, null);
		final PopupWindow mPopupWindow = new PopupWindow(popupWindowView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Button pop_album_take_pic = (Button) popupWindowView.findViewById(R.id.btnAlbum);
		Button pop_camera_take_pic = (Button) popupWindowView.findViewById(R.id.btnCamera);
		Button pop_cancel_take_pic = (Button) popupWindowView.findViewById(R.id.btnCancel);
		pop_cancel_take_pic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});

		pop_album_take_pic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				pickImage_from_Album(fragment, REQUEST_CODE_ALBUM);
			}
		});

		pop_camera_take_pic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				pickImage_from_Camera(fragment, REQUEST_CODE_CAMERA, cameraOutPutFilePath);
			}
		});

		ColorDrawable cd = new ColorDrawable(Color.parseColor("#00000000"));
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(cd);
		mPopupWindow.setAnimationStyle(R.style.popupWindowAnim);
		mPopupWindow.showAtLocation(popupWindowView, Gravity.BOTTOM, 0, 0);
		return cameraOutPutFilePath;
	}

	public static void pickImage_from_Album(Activity activity, int requestCode) {
		Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
		intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intentFromGallery, requestCode);
	}

	public static void pickImage_from_Camera(Activity activity, int requestCode, String outPutFilePaht) {
		Intent intentFromCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera save the full image to this file, so the image is read
		// from the saved path rather than from the result Intent.
		intentFromCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outPutFilePaht)));
		activity.startActivityForResult(intentFromCamera, requestCode);
	}

	public static void pickImage_from_Album(Fragment fagment, int requestCode) {
		Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
		intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		fagment.startActivityForResult(intentFromGallery, requestCode);
	}

	public static void pickImage_from_Camera(Fragment fagment, int requestCode, String outPutFilePaht) {
		Intent intentFromCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intentFromCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outPutFilePaht)));
		fagment.startActivityForResult(intentFromCamera, requestCode);
	}

	// 无压缩图片上传
	public static String startUploadImageWithoutCompress(Context context, String picFilePath, int type) {
		// A fresh UUID names this upload and is returned as its handle.
		String uploadId = UUID.randomUUID().toString();
		String strUrl = "";
		// HEADIMAGE, PROFILEIMAGE and CHATIMAGE each map to their own UrlManager endpoint; any
		// other type leaves strUrl at its initial value.
		if (type == Type.HEADIMAGE) {
			strUrl = UrlManager.getUploadHeadUrl();
		} else if (type == Type.PROFILEIMAGE) {
			strUrl = UrlManager.getUploadProfileUrl();
		} else if (type == Type.CHATIMAGE) {
			strUrl = UrlManager.getUploadMessagePicUrl();
		}
		UploadRequest request = new UploadRequest(context, uploadId, strUrl);
		// The part is labelled picFile and typed image/jpeg whatever the file's real format.
		request.addFileToUpload(picFilePath, "picFile", "picFile", "image/jpeg");
		
		Map<String, String> defaultHttpHeader = UrlManager.getDefaultHttpHeader();
		Set<String> keySet = defaultHttpHeader.keySet();
		// Copies each entry of UrlManager's default header map onto the request.
		for(String key : keySet){
			request.addHeader(key, defaultHttpHeader.get(key));
		}
		try {
			UploadService.startUpload(request);
		} catch (Exception exc) {

		}
		// The id is returned even if startUpload threw.
		return uploadId;
	}
	
	// 上传图片
	public static String startUploadImage(Context context, String picFilePath, int type) {
		String uploadId = null;
		try {
			// Compresses first, then uploads the file at the path compressImage returns rather
			// than the original file.
			String newFilePath = CommonMethod.compressImage(picFilePath, 100);
			uploadId = startUploadImageWithoutCompress(context, newFilePath, type);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null when compression threw IOException, since no upload was started; otherwise the
		// upload id.
		return uploadId;
	}
}
