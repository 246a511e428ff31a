/*
 * Lets the signed-in user view and edit their own profile: head image, nickname, school or work,
 * height and signature, with gender, constellation and mobile shown read-only. Rows are filled
 * from the shared MeetInApplication.getMyInfo() object, and tapping a row opens a picker, an
 * editor activity or a height wheel popup. Accepted changes come back through onActivityResult,
 * the upload receiver or the popup's save button. Each one sets modified and records a server
 * field name and value in valuesMap. When the screen pauses with changes, the map is posted on the
 * event bus, the info is saved to shared preferences and updateUserInfo POSTs the map. A head
 * image goes from camera or album through CropActivity to the upload service, whose callbacks are
 * matched by uploadID.
 */
package com.zenbetra.meetin.me;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenbetra.meetin.MeetInActivityNavigation;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.MeetInSharedPreferences;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.http.MIGsonRequest;
import com.zenbetra.meetin.http.model.HDData;
import com.zenbetra.meetin.http.model.HDRegSms;
import com.zenbetra.meetin.http.model.HDResUploadResult;
import com.zenbetra.meetin.http.model.HDSchool;
import com.zenbetra.meetin.login.CropActivity;
import com.zenbetra.meetin.model.MUser;
import com.zenbetra.meetin.model.MyInfo;
import com.zenbetra.meetin.pic.PicManager;
import com.zenbetra.meetin.service.UrlManager;
import com.zenbetra.meetin.ui.LoadingDialogWithProgress;
import com.zenbetra.meetin.ui.MeetInBaseActivity;
import com.zenbetra.meetin.uploadservice.AbstractUploadServiceReceiver;
import com.zenbetra.meetin.utils.CircleDisplay;
import com.zenbetra.meetin.utils.CommonMethod;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.WheelViewAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_my_info_edit)
public class MyInfoEditActivity extends MeetInBaseActivity {

    private static final String TAG  = "MyInfoEditActivity";
    
    @ViewById
    ImageView head;
    /**
     * Each row view below has tip, content and right_arrow children, looked up by id in init() and
     * afterViews().
     */
    @ViewById
    View cons;
    @ViewById
    View schwork;
    @ViewById
    View height;
    @ViewById
    View signature;
    @ViewById
    View nick;
    @ViewById
    View sex;
    @ViewById
    View phone;
    
    /**
     * Looked up in init() and rewritten by the height popup's save button, so the new height shows
     * at once.
     */
    TextView heightTextView;

	/**
	 * Shared by init() and the upload completion callback, so the head is drawn as a circle both
	 * times and the image is cached in memory and on disk.
	 */
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.displayer(new CircleDisplay())
			.build();
    
    /**
     * The camera writes to this path, and onActivityResult reads it back to start the crop step.
     * It is kept in the instance state, as the screen may be recreated while the camera runs, and
     * reset to null once an upload completes or fails.
     */
    @InstanceState
    String cameraOutPutFilePath;
    
    /**
     * Holds the id that PicManager returned for the current head upload, and the receiver ignores
     * callbacks for any other id. While it is null, uploadId.equals(null) is false, so every
     * callback is ignored.
     */
    String uploadID = null;
    /**
     * Set by every accepted edit, and it drives both setResult(RESULT_OK) on exit and the save
     * work in onPause. It goes back to false only when a server response leaves valuesMap empty.
     */
    boolean modified = false;
    /**
     * Pending changes keyed by server field name: headImgURL, nickName, signature, schoolID and
     * height. A second edit of the same field overwrites the first, so only the latest value is
     * sent.
     */
    private Map<String, String> valuesMap = new HashMap<String, String>();
    
    /**
     * Created anew by each uploadPic call and closed by the receiver's error or completion
     * callback.
     */
    private LoadingDialogWithProgress uploadingDialog = null;
    
    @AfterViews
    void afterViews() {
        
        // Rows are filled before the listeners are attached. Sex, constellation and mobile get no
        // click listener here, so their arrows are hidden to mark them read-only.
        init();
        
        View sexArrow = sex.findViewById(R.id.right_arrow);
        sexArrow.setVisibility(View.GONE);
        
        View consArrow = cons.findViewById(R.id.right_arrow);
        consArrow.setVisibility(View.GONE);
        
        View mobileArrow = phone.findViewById(R.id.right_arrow);
        mobileArrow.setVisibility(View.GONE);
        
        head.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup returns the path the camera will write to, and onActivityResult needs
                // it to hand the photo to CropActivity.
                cameraOutPutFilePath = PicManager.showImageUploadPopwindow(MyInfoEditActivity.this);
            }
           
        });
        
        nick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MyInfoEditActivity.this, ModifyInfoActivity_.class);
                // The same index comes back in the result and selects the "nickName" field.
                intent.putExtra(ModifyInfoActivity.ARG_INDEX, ModifyInfoActivity.INDEX_NICK);
                intent.putExtra(ModifyInfoActivity.ARG_CONTENT, MeetInApplication.getMyInfo().getmUser().getNickName());
                startActivityForResult(intent, ModifyInfoActivity.REQUEST_CODE);
               
            }
            
        });

        schwork.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request code is matched in onActivityResult to read the chosen school.
				MeetInActivityNavigation.startSchoolActivity(MyInfoEditActivity.this, MySchoolActivity.REQUEST_CODE);
			}
            
        });
        
        signature.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MyInfoEditActivity.this, ModifyInfoActivity_.class);
                // The index maps to "signature" on return.
                intent.putExtra(ModifyInfoActivity.ARG_INDEX, ModifyInfoActivity.INDEX_SIGNATURE);
                intent.putExtra(ModifyInfoActivity.ARG_CONTENT, MeetInApplication.getMyInfo().getmUser().getSignature());
                startActivityForResult(intent, ModifyInfoActivity.REQUEST_CODE);
                
            }
            
        });
        
        // Height is picked in place from a popup wheel rather than in a separate activity.
        height.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                showHeightWheelView();
                
            }
        });
    }
    
	/**
	 * Sets the title and back button and writes every row's label and value from the shared info.
	 * It runs again after a nickname, signature or school result, so the rows show whatever that
	 * info holds at that moment.
	 */
	private void init() {
	    
	    setCustomTitleText(getResources().getString(R.string.info_edit_title));

        setCustomTitleLeftButton(R.drawable.leftarrow, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeActivity();
            }

        });
	    
        MyInfo myInfo = MeetInApplication.getMyInfo();
        
        // The image is only requested when a URL exists, so the layout's own head image stays when
        // none is stored.
        if (myInfo.getmUser().getHeadImgURL() != null) {
            ImageLoader.getInstance().displayImage(
                    myInfo.getmUser().getHeadImgURL(), head,
                    displayOptions);
        }
        
        TextView tip = (TextView) nick.findViewById(R.id.tip);
        tip.setText(getResources().getString(R.string.info_nick));
        TextView nickTextView = (TextView) nick.findViewById(R.id.content);
        nickTextView.setText(myInfo.getmUser().getNickName());
        
        TextView tip1 = (TextView) phone.findViewById(R.id.tip);
        tip1.setText(getResources().getString(R.string.info_phone));
        TextView phoenView = (TextView) phone.findViewById(R.id.content);
        phoenView.setText(myInfo.getmDetil().getMobile());
       
        TextView tip2 = (TextView) sex.findViewById(R.id.tip);
        tip2.setText(getResources().getString(R.string.info_sex));
        TextView sexTextView = (TextView) sex.findViewById(R.id.content);
        
        // Gender 0 shows female and 1 shows male; any other value, for example 2 or -1, shows
        // unknown.
        if (myInfo.getmUser().getGender() == 0) {
            
        	sexTextView.setText(getResources().getString(R.string.female));
        } else if (myInfo.getmUser().getGender() == 1) {
            
        	sexTextView.setText(getResources().getString(R.string.male));
        } else {
            
        	sexTextView.setText(getResources().getString(R.string.unknow));
        }
        
        TextView tip3 = (TextView) cons.findViewById(R.id.tip);
        tip3.setText(getResources().getString(R.string.info_xing));
        TextView consTextView = (TextView) cons.findViewById(R.id.content);
        // The stored constellation value is turned into display text by
        // CommonMethod.getConstellation.
        consTextView.setText(CommonMethod.getConstellation(myInfo.getmDetil().getConstellation()));
        
        TextView tip4 = (TextView) schwork.findViewById(R.id.tip);
        tip4.setText(getResources().getString(R.string.info_schwork));
        TextView schworkTextView = (TextView) schwork.findViewById(R.id.content);
        schworkTextView.setText(myInfo.getmDetil().getSchwork());
        
        TextView tip5 = (TextView) height.findViewById(R.id.tip);
        tip5.setText(getResources().getString(R.string.info_height));
        heightTextView = (TextView) height.findViewById(R.id.content);
        
        int storedHeight = myInfo.getmDetil().getHeight();
        // A height of 0 or less counts as unset, and the content text is left as it was: the
        // layout's text on the first call, the earlier text on later ones.
        if (storedHeight > 0) {
            
            heightTextView.setText(
                    String.valueOf(storedHeight) + MeetInApplication.getContext().getResources().getString(R.string.cm));
        }
       
        TextView tip6 = (TextView) signature.findViewById(R.id.tip);
        tip6.setText(getResources().getString(R.string.info_signature));
        TextView signatureTextView = (TextView) signature.findViewById(R.id.content);
        signatureTextView.setText(myInfo.getmUser().getSignature());
	}
	
    /**
     * Gets upload service callbacks while registered, from onCreate to onDestroy, so an upload
     * that finishes while the screen is in the background is still seen.
     */
    private final AbstractUploadServiceReceiver uploadReceiver = new AbstractUploadServiceReceiver() {

        @Override
        public void onProgress(String uploadId, int progress) {
            // uploadPic created uploadingDialog before it started the upload of this id.
            if (uploadId.equals(MyInfoEditActivity.this.uploadID)) {
                uploadingDialog.setProgress(progress);
            }
        }

        @Override
        public void onError(String uploadId, Exception exception) {
            // A failed upload clears the camera path and closes the dialog. valuesMap and modified
            // stay as they were, so the old head image remains the one on record.
            if (uploadId.equals(MyInfoEditActivity.this.uploadID)) {
                cameraOutPutFilePath = null;
                uploadingDialog.closeLoading();
                Toast.makeText(MyInfoEditActivity.this, MyInfoEditActivity.this.getResources().getString(R.string.upload_fail), Toast.LENGTH_LONG).show();
            } 
        }

        @Override
        public void onCompleted(String uploadId, int serverResponseCode,
                String serverResponseMessage) {

            if (uploadId.equals(MyInfoEditActivity.this.uploadID)) {
                Log.d(TAG, "onComplete:" + serverResponseMessage);
                cameraOutPutFilePath = null;
                uploadingDialog.closeLoading();
                
                // Gson needs a TypeToken because the generic HDData<HDResUploadResult> type is
                // erased at runtime and a plain class literal would lose the inner type.
                Type classType = new TypeToken<HDData<HDResUploadResult>>() {}.getType();
                Gson gson = new Gson();

                HDData<HDResUploadResult> result = gson.fromJson(serverResponseMessage, classType);

                String headUrl = result.getData().getImgURL();
           
                // Only a non-empty URL is applied. It updates the shared user, marks the screen
                // modified and records headImgURL, so the next pause sends it to the server.
                if (headUrl != null && headUrl.length() > 0) {
                    
                    MeetInApplication.getMyInfo().getmUser().setHeadImgURL(result.getData().getImgURL());
                    modified = true;
                    valuesMap.put("headImgURL", headUrl);
                    
                    ImageLoader.getInstance().displayImage(headUrl, head, displayOptions);
                }
            }

        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so callbacks still arrive while the
		// screen is paused or stopped.
		uploadReceiver.register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uploadReceiver.unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		// With changes pending, listeners on the bus get the valuesMap object itself, the whole
		// info is persisted locally, and then the server update is sent. Since modified stays true
		// until a response clears the map, each later pause repeats all three steps.
		if (modified) {
			MeetInApplication.getEventBus().post(valuesMap);
			MeetInSharedPreferences.setMyInfo(MeetInApplication.getContext(), MeetInApplication.getMyInfo());
			updateUserInfo();
		}
	}
	
	/**
	 * Used by the title's back button. The result is set to RESULT_OK only when something changed,
	 * otherwise the caller gets the default cancelled result.
	 */
	private void closeActivity() {
	    
        if (modified) {
            
            setResult(RESULT_OK);
        }

        this.finish();
    }
	
	@Override
    public void onBackPressed() {
        // the result has to be set before finish() runs in super.onBackPressed()
        if (modified) {
            
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. A cancelled camera, album, crop or edit step does
        // nothing, and cameraOutPutFilePath keeps its value.
        if (resultCode == RESULT_OK) {
            if (requestCode == PicManager.REQUEST_CODE_CAMERA) {
                // cameraOutPutFilePath was set by the head click and restored through
                // @InstanceState if the screen was recreated meanwhile.
                Uri uri = Uri.fromFile(new File(cameraOutPutFilePath));
                Intent intent = new Intent(this, CropActivity.class);
                intent.setData(uri);
                // Camera and album images both go through CropActivity under ACTION_CROP. Its
                // result carries the cropped file path in "path".
                startActivityForResult(intent, CropActivity.ACTION_CROP);
            } else if (requestCode == PicManager.REQUEST_CODE_ALBUM) {
                // The album result's data URI points to the picked image, which is passed on to
                // the same crop step as a camera photo.
                if (data != null) {
                	Intent intent = new Intent(this, CropActivity.class);
                	intent.setData(data.getData());
                	startActivityForResult(intent, CropActivity.ACTION_CROP);
                }
            } else if (requestCode == CropActivity.ACTION_CROP) {
                if (data != null) {
                    // The cropped result starts the upload. Without data there is no path, so
                    // nothing is uploaded.
                    uploadPic(data);
                }
            } else if (requestCode == ModifyInfoActivity.REQUEST_CODE) {
                if (RESULT_OK == resultCode) {
                    
                    // init() redraws the rows from the shared info. The returned index picks the
                    // server field, and an index other than nickname or signature, such as the
                    // default -1, sets modified without adding to the map.
                    init();
                    modified = true;
                    
                    int index = data.getIntExtra(ModifyInfoActivity.ARG_INDEX, -1);
                    String content = data.getStringExtra(ModifyInfoActivity.ARG_CONTENT);
                    if (index == ModifyInfoActivity.INDEX_NICK) {
                    
                        valuesMap.put("nickName", content);
                    } else if (index == ModifyInfoActivity.INDEX_SIGNATURE) {
                    	
                        valuesMap.put("signature", content);
                    } 
                    
                }
            } else if (requestCode == MySchoolActivity.REQUEST_CODE) {
            	if (data != null) {
            		HDSchool item = data.getParcelableExtra(MySchoolActivity.ARG_SCHOOL);
            		// Only a school with a name is applied. The row shows the name, while the
            		// server gets the school's id as a string under schoolID.
            		if (item != null && item.getName() != null) {
            			MeetInApplication.getMyInfo().getmDetil().setSchwork(item.getName());
            			modified = true;
            			init();
            			valuesMap.put("schoolID", String.valueOf(item.getId()));
            		}
            	}
            }
        }
    }
    
    /**
     * Takes the cropped file path from the "path" extra, shows a progress dialog and starts an
     * uncompressed HEADIMAGE upload. The returned id is what the receiver's callbacks compare
     * against.
     */
    private final void uploadPic(Intent picdata) {
        
        String newFilePath = picdata.getStringExtra("path");
        Log.d(TAG, "uploadPic:" + newFilePath);
        
        uploadingDialog = new LoadingDialogWithProgress(MyInfoEditActivity.this, getString(R.string.uploading));
        uploadingDialog.showLoading();

        uploadID = PicManager.startUploadImageWithoutCompress(MeetInApplication.getContext(), newFilePath, PicManager.Type.HEADIMAGE);
    }
    
    private void updateUserInfo() {
        
    	// With nothing pending, no request is made, although modified may still be true.
    	if (valuesMap.size() == 0) {
    		return;
    	}
    	
        // Sends the pending map as a POST body through the shared Volley queue. The listeners run
        // later, so valuesMap and modified change only after this method returns.
        String url = UrlManager.getEditUser();

        // Example: sent holds {height=170}, and while the request is in flight the user saves 175.
        // The entry height=175 is not equal to height=170, so it survives removeAll and modified
        // stays true.
        Type classType = new TypeToken<HDData<HDRegSms>>() {}.getType();
        // The fields as sent. Edits made before the answer arrives stay pending.
        final Map<String, String> sent = new HashMap<String, String>(valuesMap);

        MIGsonRequest<HDData<MUser>> request = new MIGsonRequest<HDData<MUser>>(
                Request.Method.POST, url, classType, new Response.Listener<HDData<MUser>>() {

                    @Override
                    public void onResponse(HDData<MUser> response) {

                    	// Only a successful response clears the pending changes it carried. On
                    	// error they remain for the next pause.
                    	valuesMap.entrySet().removeAll(sent.entrySet());
                    	modified = !valuesMap.isEmpty();
                    }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only a toast is shown. The pending entries and modified are
                // untouched, so the next pause sends them again.
                error.printStackTrace();
                CommonMethod.showToast(MyInfoEditActivity.this.getString(R.string.net_error));
            }
        });

        // The body is built from valuesMap at this moment, which holds the same entries as sent.
        request.addBody(valuesMap);
        MeetInApplication.getRequestQueue().add(request);
    }

    /**
     * Builds a new popup on every tap. The wheel covers 60 to 250 cm, and it starts at 160 for
     * gender 0 and at 170 otherwise, not at the stored height. For example, getIndex(160) gives
     * index 100.
     */
    private void showHeightWheelView() {
        
        View heightSelectView = LayoutInflater.from(this).inflate(R.layout.user_height_layout, null, false);
        final PopupWindow mPopupWindow = new PopupWindow(heightSelectView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WheelView heightWheelView = (WheelView) heightSelectView.findViewById(R.id.heightWheel);
        heightWheelView.setViewAdapter(new HeightWheelViewAdapter());
        heightWheelView.setWheelBackground(R.color.transparent);
        heightWheelView.setWheelForeground(R.color.transparent);
        heightWheelView.setDrawShadows(false);
        
        if (MeetInApplication.getMyInfo().getmUser().getGender() == 0) {
            
            heightWheelView.setCurrentItem(HeightWheelViewAdapter.getIndex(160));
        } else {
            
            heightWheelView.setCurrentItem(HeightWheelViewAdapter.getIndex(170));
        }
        
        final WheelView wheelView = heightWheelView;
        
        View cancel = heightSelectView.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mPopupWindow.dismiss();
			}
		});
		
        View save = heightSelectView.findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                // The wheel index becomes centimetres, for example index 110 gives 60 + 110 = 170.
                // Only a height that differs from the stored one updates the shared info and the
                // map, but the row text is always rewritten.
                int index = wheelView.getCurrentItem();
                int newHeight = HeightWheelViewAdapter.getHeight(index);
                
                MyInfo myInfo = MeetInApplication.getMyInfo();
                
                if (myInfo.getmDetil().getHeight() != newHeight) {
                    
                    MeetInApplication.getMyInfo().getmDetil().setHeight(newHeight);
                    valuesMap.put("height", String.valueOf(newHeight));
                    modified = true;
                }

                heightTextView.setText(
                        String.valueOf(newHeight) + MeetInApplication.getContext().getResources().getString(R.string.cm));
                
                mPopupWindow.dismiss();
            }
        });
        // The popup is focusable and takes outside touches, with a translucent background
        // drawable, so tapping outside closes it like cancel. It slides in from the bottom of the
        // screen.
        mPopupWindow.update();
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        ColorDrawable cd = new ColorDrawable(Color.parseColor("#80000000"));
        mPopupWindow.setBackgroundDrawable(cd);
        mPopupWindow.setAnimationStyle(R.style.popupWindowAnim);
        mPopupWindow.showAtLocation(heightSelectView, Gravity.BOTTOM, 0, 0);
    }
    
    /**
     * Maps wheel index i to height 60 + i, giving 250 - 60 + 1 = 191 items. Index 0 is 60 cm and
     * index 190 is 250 cm. getIndex does no clamping, so a height of 50 gives -10.
     */
    private static class HeightWheelViewAdapter implements WheelViewAdapter {

        private static final int HEIGHT_MIN = 60;
        private static final int HEIGHT_MAX = 250;
        
        private static final int ITEM_COUNT = HEIGHT_MAX - HEIGHT_MIN + 1;
        
        public static int getHeight(int index) {
            return HEIGHT_MIN + index;
        }
        
        public static int getIndex(int height) {
            
            return height - HEIGHT_MIN;
        }

        /**
         * The item list is fixed, so observers are never notified and need not be kept.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            
        }

        @Override
        public int getItemsCount() {
            
            return ITEM_COUNT;
        }

        /**
         * A recycled convertView only has its text reset. A new one is inflated with the
         * application context, as this static class holds no activity.
         */
        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            
            int height = HEIGHT_MIN + index;
            
            String content = String.valueOf(height);
            
            if (convertView == null) {
                
                View view = LayoutInflater.from(MeetInApplication.getContext()).inflate(R.layout.user_height_item, parent, false);
                TextView textView =  (TextView) view.findViewById(R.id.height);
                textView.setText(content);
                convertView = view;
            } else {
                TextView textView = (TextView) convertView.findViewById(R.id.height);
                textView.setText(content);
            }
            
            return convertView;
        }

        /**
         * Returns null, so the wheel gets no placeholder view for empty slots.
         */
        @Override
        public View getEmptyItem(View convertView, ViewGroup parent) {
            
            return null;
        }
    }
    
    public enum InfoType {
        
        HEAD, NICKNAME, HEIGHT, SCHWORK, SIGNATURE;
    }
}
