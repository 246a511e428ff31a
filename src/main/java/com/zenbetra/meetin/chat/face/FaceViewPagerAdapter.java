/*
 * Pages the face picker. Each page is a FaceGridViewFragment covering an inclusive range of face
 * indexes for one type. The page count and range sizes come from FaceCommon's per-type tables, and
 * each fragment builds a FaceGridViewAdapter over FaceItems for its range. Taps on faces and on
 * the delete key are posted as events on the application event bus.
 */
package com.zenbetra.meetin.chat.face;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.R;

import java.util.ArrayList;

public class FaceViewPagerAdapter extends FragmentPagerAdapter {
    private String type;
    private int count=0;
    
	public FaceViewPagerAdapter(FragmentManager fm,String type) {
		super(fm);
		this.type=type;
		count=FaceCommon.getPageCount(type);
		//for example 110 faces,20 per page, then there are 6 pages
        
	}

	@Override
	public Fragment getItem(int position) {
		int countInPage = FaceCommon.getNumInPage(type);
		int start = position * countInPage;
		// Ranges are inclusive and clipped to the last face: type "a" page 5 gives start 100 and
		// end min(119, 109) = 109.
		int end = Math.min(start + countInPage - 1, FaceCommon.getFaceCount(type) - 1);
		return FaceGridViewFragment.newInstance(type, start, end);
	}
	
	@Override
	public int getCount() {
		return count;
	}
	
	public static class FaceGridViewFragment extends Fragment
									implements AdapterView.OnItemClickListener {
		private String type;
		private int begin;
		private int end;
		private GridView gridView;
		FaceGridViewAdapter adapter;
		public static FaceGridViewFragment newInstance(String type,int start,int end) {
			return new FaceGridViewFragment(type,start,end);
		}

		/**
		 * For the system, which recreates the page after a restart; the page's range comes back
		 * from its arguments.
		 */
		public FaceGridViewFragment() {
		}

		public FaceGridViewFragment(String type,int start,int end) {
			this.type=type;
			begin = start;
			this.end = end;
			// The range goes into the arguments as well as the fields, so a fragment recreated
			// through the empty constructor gets it back in onCreate.
			Bundle args = new Bundle();
			args.putString("type", type);
			args.putInt("begin", start);
			args.putInt("end", end);
			setArguments(args);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Fields are reloaded from the arguments each time, which covers both freshly built
			// and recreated fragments.
			type = getArguments().getString("type");
			begin = getArguments().getInt("begin");
			end = getArguments().getInt("end");
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View contentView=inflater.inflate(R.layout.face_item, container, false);
			gridView=(GridView) contentView.findViewById(R.id.faceGridView);
			gridView.setNumColumns(FaceCommon.getFaceColumCount(type));
			adapter = new FaceGridViewAdapter(getActivity(), 0, type);
			
			//填充数据
			ArrayList<FaceItem> faces = new ArrayList<FaceItem>();
			// end is inclusive, so a page holds end - begin + 1 faces.
			for(int i=begin; i<=end; i++) {
				FaceItem face = new FaceItem();
				face.setIndex(i);
				face.setType(type);
				faces.add(face);
			}
			
			adapter.addAll(faces);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(this);
			return contentView;
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A tap posts the tapped FaceItem. For type "a" the last cell is the delete key and
			// posts a FaceDelete instead; for other types the last cell is a real face.
			if(position < adapter.getCount() - 1) {
				MeetInApplication.getEventBus().post(adapter.getItem(position));
			} else if(position == adapter.getCount() - 1) {
				if(FaceCommon.TYPE_A.equals(type)){
				MeetInApplication.getEventBus().post(new FaceDelete());
				}else{
					MeetInApplication.getEventBus().post(adapter.getItem(position));
				}
			}
		}
	}

}
