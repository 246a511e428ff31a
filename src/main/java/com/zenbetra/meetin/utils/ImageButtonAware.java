/*
 * Adapts the image loader's ViewAware so that loaded drawables and bitmaps become the image of an
 * ImageButton.
 */
package com.zenbetra.meetin.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;

import com.nostra13.universalimageloader.core.imageaware.ViewAware;

public class ImageButtonAware extends ViewAware {

	public ImageButtonAware(View imageView) {
		super(imageView);
	}

	@Override
	protected void setImageDrawableInto(Drawable drawable, View view) {
		// Views that are not ImageButtons are left unchanged, with no error.
		if(view instanceof ImageButton){
			ImageButton button = (ImageButton)view;
			button.setImageDrawable(drawable);
		}
	}
	
	@Override
	protected void setImageBitmapInto(Bitmap bitmap, View view) {
		// Uses the same type check as the drawable path.
		if(view instanceof ImageButton){
			ImageButton button = (ImageButton)view;
			button.setImageBitmap(bitmap);
		}
	}

}
