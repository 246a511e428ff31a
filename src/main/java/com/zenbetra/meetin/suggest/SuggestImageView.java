/*
 * An ImageView that keeps a 13:8 width-to-height shape and smooths any bitmap it shows. onMeasure
 * lets ImageView measure first, then replaces the height with width × 8 / 13, so a view 1040 px
 * wide is 640 px tall. Each of the three image setters calls antialias afterwards, which turns on
 * anti-aliasing and bitmap filtering when the new drawable is a BitmapDrawable; other drawables
 * are left unchanged.
 */
package com.zenbetra.meetin.suggest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class SuggestImageView extends ImageView {
	private int height;
	private String TAG = "SuggestImageView";

	public SuggestImageView(Context context) {
		super(context);
		init(context);
	}

	public SuggestImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SuggestImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	void init(Context context) {

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Integer division truncates: a width of 100 gives a height of 61, not 61.5.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() * 8 / 13);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		antialias();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		antialias();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		antialias();
	}

	private void antialias() {
		Drawable drawable = getDrawable();
		Log.d(TAG, "drawable:" + drawable);
		if (drawable instanceof BitmapDrawable) {
			Log.d(TAG, "BitmapDrawable:" + drawable);
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			bitmapDrawable.setAntiAlias(true);
			bitmapDrawable.setFilterBitmap(true);
		}
	}
}
