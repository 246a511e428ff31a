/*
 * Starts two image loads into separate views from URLs in the launching intent: the thumbnail
 * first, then the original with a listener. When the original finishes, the spinner goes either
 * way, and the thumbnail goes only on success. Any tap on the root view finishes the activity.
 */
package com.zenbetra.meetin.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenbetra.meetin.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Shows one picture full screen. The thumbnail (which may be null) shows under it until the
 * original has loaded. A tap closes the screen.
 */
public class SingleBigPictureActivity extends MeetInBaseActivityNoTitle {

    /**
     * The launching intent must carry both URLs as string extras under exactly these key strings;
     * an absent extra is read as null.
     */
    private static final String KEY_ORIGINAL_URL = "key_original_url";
    private static final String KEY_THUMBNAIL_URL = "key_thumbailnail_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_big_picture);
        final ImageView ivThumbnail = (ImageView) findViewById(R.id.ivThumbnail);
        final View pbLoading = findViewById(R.id.pbLoading);
        findViewById(R.id.flRoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageLoader.getInstance().displayImage(getIntent().getStringExtra(KEY_THUMBNAIL_URL), ivThumbnail);
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra(KEY_ORIGINAL_URL),
                (ImageView) findViewById(R.id.ivOriginal), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        pbLoading.setVisibility(View.GONE);
                        // Hiding the thumbnail only on success leaves it showing after a failed
                        // load, so the screen still has the smaller picture.
                        ivThumbnail.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        pbLoading.setVisibility(View.GONE);
                    }
                });
    }
}
