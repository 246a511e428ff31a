/*
 * Backs a photo grid of MyPhotoEntity items, where each item is either a picture or the add-photo
 * tile. The item's own type value selects between two cell layouts: the add tile needs no data,
 * and a picture cell loads a smaller variant of the photo's URL. The adapter is itself the click
 * listener of every cell. Tapping the add tile opens PicManager's image source popup, from the
 * fragment if one was given or else from the context as an Activity, and keeps the camera path for
 * the host to read through getCameraOutPutFilePath. Tapping a picture opens the big picture viewer
 * at that photo.
 */
package com.zenbetra.meetin.me;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenbetra.meetin.MeetInActivityNavigation;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.pic.PicManager;
import com.zenbetra.meetin.utils.CommonMethod;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Title: MyPhotoAdapter
 * <p>
 * Description: show my photo
 * </p>
 * 
 */
public class MyPhotoAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Must be an Activity when no fragment is given, because onClick casts it to open the image
     * popup.
     */
    private Context context;
    private List<MyPhotoEntity> listPhoto;
    private boolean isMySelf = false;
    private Fragment fragment;
    /**
     * Set by the add-tile click, and the host reads it back when the camera result arrives.
     */
    private String cameraOutPutFilePath;

    public MyPhotoAdapter(List<MyPhotoEntity> listPhoto, Context context, boolean isMySelf, Fragment mFragment) {
        this.listPhoto = listPhoto;
        this.context = context;
        this.isMySelf = isMySelf;
        this.fragment = mFragment;
    }

    @Override
    public int getCount() {
        // A null list counts as empty here, but the other methods index into the list directly.
        return listPhoto == null ? 0 : listPhoto.size();
    }

    @Override
    public MyPhotoEntity getItem(int position) {
        return listPhoto.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Entity types are MyPhotoEntity.Type.ADD (0) and PIC (1), which fit the two view types
        // declared below and keep recycled views matched to their layout.
        return listPhoto.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The add tile carries no data and no holder, so a new one returns right after getting
            // its click listener, and a recycled one is returned as it is.
            if (getItemViewType(position) == MyPhotoEntity.Type.ADD) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_profile_add, parent, false);
                convertView.setOnClickListener(this);
                return convertView;
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_profile, parent, false);
                holder = new ViewHolder();
                holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
                holder.ivPic.setOnClickListener(this);
                convertView.setTag(holder);
            }
        } else {
            if (getItemViewType(position) == MyPhotoEntity.Type.ADD) {// not to
                                                                      // set add
                                                                      // view
                return convertView;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
        }
        // The position stored as the tag is read back in onClick to find the tapped photo.
        holder.ivPic.setTag(position);
        final MyPhotoEntity myPhotoEntity = listPhoto.get(position);
        // Every "profile" in the URL becomes "profile_200x200", so a path like a/profile/b.jpg
        // loads a/profile_200x200/b.jpg for the thumbnail.
        String url = myPhotoEntity.getPicture().getUrl().replace("profile", "profile_200x200");
        ImageLoader.getInstance().displayImage(url, holder.ivPic);
        myPhotoEntity.getPicture().getUrl();
        return convertView;
    }


    private class ViewHolder {
        public ImageView ivPic;
    }
    
    public String getCameraOutPutFilePath(){
    	return cameraOutPutFilePath;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llAdd:
                //先判断是否已经达到9张上限
                // The list counts this add tile too, so nine photos make ten entries.
                if (listPhoto.size()>9) {
                    CommonMethod.showToast(context.getString(R.string.profile_image_full));
                } else {
                    if(fragment!=null){
                        cameraOutPutFilePath =  PicManager.showImageUploadPopwindow(fragment);
                    }else{
                        cameraOutPutFilePath = PicManager.showImageUploadPopwindow((Activity) context);
                    }
                }
                break;

            case R.id.ivPic:
                // When the first entry is the add tile, the viewer gets the list without it and
                // the index is shifted by one, so position 3 opens photo 2. Only the first entry
                // is checked for the add type.
                int position = Integer.parseInt(v.getTag().toString());
                MyPhotoEntity myPhotoEntity = listPhoto.get(0);
                
                if (myPhotoEntity.getType() == MyPhotoEntity.Type.ADD){
                    ArrayList<MyPhotoEntity> list = new ArrayList<MyPhotoEntity>();
                    list.addAll(listPhoto.subList(1, listPhoto.size()));
                    MeetInActivityNavigation.startBigPictureActivity(
                            MyPhotoAdapter.this.context, list, position-1, this.isMySelf);
                } else {
                    MeetInActivityNavigation.startBigPictureActivity(
                            MyPhotoAdapter.this.context, (ArrayList) listPhoto, position, this.isMySelf);
                }
                break;
           
        }
    }
}
