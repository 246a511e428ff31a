/*
 * Fills one page of the face picker grid with face cells. For small faces (type "a"), getCount
 * adds one cell past the items, and getView draws that last cell as a delete key. For large faces,
 * each cell shows the item's bundled GIF as its background. The fragment in FaceViewPagerAdapter
 * supplies the items and handles taps.
 */
package com.zenbetra.meetin.chat.face;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.R;

import pl.droidsonroids.gif.GifDrawable;

public class FaceGridViewAdapter extends ArrayAdapter<FaceItem> {
	private String type;
	
	public FaceGridViewAdapter(Context context, int resource,String typeCode) {
		super(context, resource);
		this.type=typeCode;
	}
	
	@Override
	public int getCount() {
		int count = super.getCount();
        // The extra position is the delete key, which has no FaceItem behind it.
        if(FaceCommon.TYPE_A.equals(type)) {
        	count++;
        }
		return count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is bound again for its new position.
		if(FaceCommon.TYPE_A.equals(type)) {
			if(convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.face_a, parent, false);
			ImageView faceImageView = (ImageView) convertView.findViewById(R.id.faceImage);
			// Positions before the last map to items; the last one is the delete key.
			if(position < getCount() - 1) {
				FaceItem item = getItem(position);
			    int resource=MeetInApplication.getContext().getResources().getIdentifier(item.getDrawableString(), "drawable", MeetInApplication.getContext().getPackageName());
				faceImageView.setImageResource(resource);
			} else if(position == getCount() - 1) {
				faceImageView.setImageResource(R.drawable.inputbox_delete);
			}
		}else{
			if(convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.face_b, parent, false);
			ImageView faceImageView = (ImageView) convertView.findViewById(R.id.faceImage);
			try{
			  FaceItem item=getItem(position);
		      // The GIF resource is named by the type and the item index, such as "b3"; if none is
		      // found, the cell keeps whatever background it had.
		      GifDrawable drawable=FaceCommon.getGifFaceDrawable(type+String.valueOf(item.getIndex()), MeetInApplication.getContext());
		      if(drawable != null)
		      faceImageView.setBackgroundDrawable(drawable);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return convertView;
	}
}
