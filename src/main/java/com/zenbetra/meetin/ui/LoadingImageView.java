/*
 * Image view with a loading overlay: a white, center-cropped ImageView fills the frame and the
 * message_pic layout is inflated on top of it, holding a front panel and a RoundProgressBar.
 * Callers set the bitmap, feed progress, and hide the front panel through setFrontViewVisibility
 * once loading is done.
 */
package com.zenbetra.meetin.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenbetra.meetin.R;

public class LoadingImageView extends FrameLayout
{
	private ImageView ivPic;
	
	private View frontView;
	
	private RoundProgressBar pbLoading;
	
	public LoadingImageView(Context context) {
		super(context);
		this.init(context);
	}
	
	public LoadingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}
	
	public LoadingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}
	
	private void init(Context context)
	{
		this.ivPic = new ImageView(context);
		this.ivPic.setBackgroundColor(Color.WHITE);
		this.ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Added first so the inflated overlay is drawn above it.
		this.addView(ivPic, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		
		// attachToRoot is true, so the layout's views become children of this frame and can be
		// found by id right after.
		LayoutInflater.from(context).inflate(R.layout.message_pic, this, true);
		this.frontView = this.findViewById(R.id.llFront);
		this.pbLoading = (RoundProgressBar) this.findViewById(R.id.pbLoading);
	}
	
	public void setFrontViewVisibility(int visibility)
	{
		this.frontView.setVisibility(visibility);
	}
	
	public void setImageBitmap(Bitmap bitmap){
		this.ivPic.setImageBitmap(bitmap);
	}
	
	public void updateProgress(int index){
		this.pbLoading.setProgress(index);
	}
	public ImageView getImageView(){
		return ivPic;
	}
}
