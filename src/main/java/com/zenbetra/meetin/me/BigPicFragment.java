/*
 * Shows one photo from its URL with a progress bar while it loads. A long press opens a bottom
 * popup offering delete for the user's own photos or save-to-album for others'. Delete asks for
 * confirmation, then sends a POST naming the picture id under a loading dialog; on success it
 * posts a DeletePicFile event with that id and finishes the hosting activity. The photo entity and
 * the is-mine flag come from fragment arguments or saved state under the same two keys, and the
 * loaded bitmap is kept for saving.
 */
package com.zenbetra.meetin.me;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.http.MIGsonRequest;
import com.zenbetra.meetin.http.model.HDData;
import com.zenbetra.meetin.model.MPicture;
import com.zenbetra.meetin.pic.PicManager;
import com.zenbetra.meetin.service.UrlManager;
import com.zenbetra.meetin.ui.LoadingDialog;
import com.zenbetra.meetin.utils.CommonMethod;
import com.zenbetra.meetin.utils.StorageUtils;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.reflect.Type;
import java.util.List;
import java.util.UUID;

public class BigPicFragment extends Fragment {

	private MyPhotoEntity entity;
	private ProgressBar pbLoading;
	private String TAG = BigPicFragment.class.getSimpleName();
	private boolean isMyself;
	private Bitmap bitmap = null;
	private LoadingDialog loadingDailog = null;
	/**
	 * Kept as a field so the loading dialog's cancel listener can cancel the in-flight delete.
	 */
	private MIGsonRequest<HDData<List<MPicture>>> deleteRequest = null;

	/**
	 * Factory used by BigPicAdapter; the values go into the arguments bundle so they survive the
	 * framework recreating the fragment with its no-argument constructor.
	 */
	public static BigPicFragment getInstance(MyPhotoEntity entity,boolean isMySelf) {
		BigPicFragment fragment = new BigPicFragment();
		Bundle args = new Bundle();
		args.putParcelable("picEntity", entity);
		args.putBoolean("isMyself", isMySelf);
		fragment.setArguments(args);
		return fragment;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state is preferred when it holds an entity; otherwise the arguments are used, and
		// with neither, entity stays null.
		if (savedInstanceState != null && savedInstanceState.getParcelable("picEntity") != null) {
			entity = savedInstanceState.getParcelable("picEntity");
			isMyself = savedInstanceState.getBoolean("isMyself");
		} else {
			Bundle bundle = getArguments();
			if (bundle != null) {
				entity = bundle.getParcelable("picEntity");
				isMyself = bundle.getBoolean("isMyself");
			}

		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("picEntity", entity);
		outState.putBoolean("isMyself", isMyself);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_bigpic, container, false);
		pbLoading = (ProgressBar) v.findViewById(R.id.pbLoading);

		ImageView ivMain = (ImageView) v.findViewById(R.id.ivMain);
		ivMain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		ivMain.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showLongPressMenu();
				return false;
			}
		});

		// The listener shows the progress bar while loading, hides it on every outcome, and stores
		// the bitmap only on success.
		ImageLoader.getInstance().displayImage(entity.getPicture().getUrl(), ivMain, null, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				pbLoading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				pbLoading.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				pbLoading.setVisibility(View.GONE);
				// Until this runs, bitmap is null and saveToAlbum does nothing.
				bitmap = loadedImage;
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				pbLoading.setVisibility(View.GONE);
			}
		});

		return v;
	}

	private void deleteConfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.delete_picture) + "?");
		// The positive button is labelled cancel and only closes the dialog; the negative button,
		// labelled with the delete text, is the one that deletes.
		builder.setPositiveButton(R.string.cancle, null);
		builder.setNegativeButton(getString(R.string.delete_picture) + "?", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deletePicture();
			}
		});
		builder.show();
	}

	private void deletePicture() {
		// Nothing is sent, and no dialog is shown, for a picture without an id.
		if (!TextUtils.isEmpty(entity.getPicture().getId())) {
			loadingDailog = new LoadingDialog(getActivity(), getString(R.string.deleting));
			loadingDailog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// deleteRequest is assigned later in this method, but on the same thread
					// before the dialog can be cancelled, so it is set by the time this runs.
					deleteRequest.cancel();

				}
			});

			loadingDailog.showLoading();

			String url = UrlManager.getDeleteProfileUrl();
			Type classType = new TypeToken<HDData<List<MPicture>>>() {
			}.getType();
			deleteRequest = new MIGsonRequest<HDData<List<MPicture>>>(Method.POST, url, classType,
					new Response.Listener<HDData<List<MPicture>>>() {

						@Override
						public void onResponse(HDData<List<MPicture>> response) {
							loadingDailog.closeLoading();
							if (!TextUtils.isEmpty(response.getDesc())) {
								CommonMethod.showToast(response.getDesc());
							}
							// The event goes out before finish(), while BigPicActivity is still
							// registered, so the deleted photo leaves its list.
							DeletePicFile picFile = new DeletePicFile();
							picFile.setId(entity.getPicture().getId());
							MeetInApplication.getEventBus().post(picFile);
							getActivity().finish();
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							loadingDailog.closeLoading();
							// On failure the dialog closes and the screen stays open, so the user
							// can retry.
							CommonMethod.showToast(getString(R.string.net_error));
							error.printStackTrace();
						}
					});
			deleteRequest.addBody("images", entity.getPicture().getId());
			MeetInApplication.getRequestQueue().add(deleteRequest);
		}
	}

	private void saveToAlbum() {
		if (bitmap != null) {
			// A random UUID file name keeps saves from overwriting each other.
			StorageUtils.saveBitmap(getActivity(), bitmap, UUID.randomUUID().toString() + ".jpg", PicManager.PIC_DIR_PATH);
			CommonMethod.showToast("文件已经保存到" + PicManager.PIC_DIR_PATH);
		}
	}

	private void showLongPressMenu() {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.common_pop_view_with_two, null);
		final PopupWindow mPopupWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		Button firstBtn = (Button) v.findViewById(R.id.btnFirst);
		// The first button's text and its action below both follow isMyself: delete for the user's
		// own photo, save otherwise.
		if (isMyself) {
			firstBtn.setText(getString(R.string.delete_picture));
		} else {
			firstBtn.setText(R.string.saveToAlbum);
		}

		Button secondBtn = (Button) v.findViewById(R.id.btnSecond);
		firstBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is dismissed before acting so it is gone when the confirmation dialog
				// appears.
				mPopupWindow.dismiss();
				if (isMyself) {
					deleteConfirm();
				} else {
					saveToAlbum();
				}
			}
		});
		secondBtn.setText(R.string.cancle);
		secondBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();

			}
		});

		ColorDrawable cd = new ColorDrawable(Color.parseColor("#00000000"));

		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		// Focusable plus outside-touchable, with a background set, lets a tap outside or the back
		// key close the popup.
		mPopupWindow.setOutsideTouchable(true);

		mPopupWindow.setBackgroundDrawable(cd);
		mPopupWindow.setAnimationStyle(R.style.popupWindowAnim);
		mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

}
