/*
 * Crops a picture by letting the user drag it under a fixed clip frame, then capturing the part of
 * the screen the frame covers. onCreate reads the crop type extra and sets the static frame size:
 * full screen width, with a height of three quarters of it for RECTANGLE and equal to it
 * otherwise. It also sets the static cricle flag, loads the image from a path extra, scales it to
 * cover the frame and centers it by scrolling. onTouch moves the image matrix with the finger and,
 * on release, scrolls back by any overshoot past the limit fields. The select button grabs the
 * decor view's drawing cache, cuts out the frame area and either returns it in the result intent
 * or saves it to the requested path.
 */
package com.zenbetra.meetin.login;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenbetra.meetin.R;
import com.zenbetra.meetin.ui.MeetInBaseActivity;

public class CropActivityOther extends MeetInBaseActivity implements
        View.OnTouchListener, View.OnClickListener {


    private static final String TAG = "CropActivity ";

    /**
     * Extra key to save to.
     */
    public static final String KEY_OUT_PATH = "save-path";

    /**
     * Extra key to input image path.
     */
    public static final String KEY_IN_PATH = "image-path";

    /**
     * 裁剪图片的类别
     */
    public final static String CROP_TYPE_KEY = "crop_type_key";

    /**
     * The value string is compared with the CROP_TYPE_KEY extra. A missing or unknown value is
     * handled like SQUARE: a square frame with cricle false.
     */
    public enum CropType {
        SQUARE("SQUARE"), RECTANGLE("RECTANGLE"), CIRCLE("CIRCLE");

        private String value;

        private CropType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }

    private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG;
    private String mSavePath;

    private Bitmap mBitmap;

    /**
     * matrix is what the ImageView shows. savedMatrix is a snapshot taken on ACTION_DOWN, so each
     * move applies the total offset from the press point instead of adding up small steps.
     */
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();

    private ImageView srcPic;
    private ClipView clipview;

    private ContentResolver mContentResolver;

    //下部按钮
    private Button btn_select;

    private int mode = NONE;
    /**
     * Filled by getBarHeight just before capture, to shift the crop down past the window's top
     * bars.
     */
    private int statusBarHeight = 0;
    private int titleBarHeight = 0;

    private String cropType;

    public static int ACTION_CROP = 0x000001b4;

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private PointF start = new PointF();

    // 边界检查
    private float limitTopY;
    /**
     * limitTopY is how far the image can still move down before its top edge reaches the frame,
     * and limitBottomY is the matching negative room upward. For example, bitmap height 1200 and
     * frame 720 give 240 and -240.
     */
    private float limitBottomY;
    private float limitLeftX;
    private float limitRightX;

    private boolean fromCloudPhotos = false;

    public static boolean cricle = false;// 是否能够画圆，不是天生的，是由用户选择后决定的

    /**
     * Scroll offset that centers the bitmap on the screen, set once in onCreate.
     */
    private int dx, dy;

    /**
     * 裁剪框的宽
     */
    public static float clipViewWidth = 0;

    /**
     * 裁剪框的高
     */
    public static float clipViewHeight = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        cropType = extras.getString(CROP_TYPE_KEY);

        // 放在setContentView之前
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (cropType != null
                && cropType.equals(CropType.RECTANGLE.getValue())) {
            // Example: a 1080 pixel wide screen gives a 1080x810 frame for RECTANGLE and 1080x1080
            // for other types.
            clipViewWidth = dm.widthPixels;
            clipViewHeight = (clipViewWidth * 3 / 4);
            cricle = false;
        } else {
            clipViewWidth = dm.widthPixels;
            clipViewHeight = (clipViewWidth);
            if (cropType != null && cropType.equals(CropType.CIRCLE.getValue())) {
                cricle = true;
            } else {
                cricle = false;
            }
        }


        setContentView(R.layout.activity_crop_other);

        mContentResolver = getContentResolver();


        showStorageToast(this);
        if (extras != null) {
            // The image is loaded only when there is no "uri" extra. If there is one, mBitmap
            // stays null and the activity closes below.
            if (!extras.containsKey("uri")) {
                String mImagePath = extras.getString(KEY_IN_PATH);
                mSavePath = extras.getString(KEY_OUT_PATH);

                mBitmap = ImageUtils.getRightDegreeBitmap(mImagePath);
                mBitmap = zoomBitmapToFitScreen(mBitmap, cropType);
            }
        }

        // Without a bitmap the activity finishes without calling setResult, so the caller receives
        // RESULT_CANCELED.
        if (mBitmap == null) {
            finish();
        } else {

            srcPic = (ImageView) findViewById(R.id.view__activity_cropimage__image);
            srcPic.setOnTouchListener(this);
            srcPic.setImageBitmap(mBitmap);

            limitTopY = (mBitmap.getHeight() - clipViewHeight) / 2;
            limitBottomY = -limitTopY;
            limitLeftX = (mBitmap.getWidth() - clipViewWidth) / 2;
            limitRightX = -limitLeftX;
            // Scrolling by half the size difference between bitmap and screen centers the image.
            dx = (mBitmap.getWidth() - dm.widthPixels) / 2;
            dy = (mBitmap.getHeight() - dm.heightPixels) / 2;
            srcPic.scrollBy(dx, dy);

            btn_select = (Button) findViewById(R.id.btn_select);
            btn_select.setVisibility(View.VISIBLE);
            btn_select.setOnClickListener(this);
            findViewById(R.id.btn_cancle).setOnClickListener(this);

            clipview = (ClipView) findViewById(R.id.view__activity_cropimage__clipview);
            // Each time the clip view draws, the button bar's height is set to the value from
            // clipview.getBottomHeight.
            clipview.setOnDrawListener(new ClipView.OnDrawListener() {

                @Override
                public void draw() {
                    final View ll_btn_father = findViewById(R.id.ll_btn_father);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_btn_father
                            .getLayoutParams();
                    params.height = (int) clipview.getBottomHeight();
                    findViewById(R.id.ll_btn_father).setLayoutParams(params);

                }
            });

        }

    }

    /**
     * Relies on the static frame size, so onCreate must set clipViewWidth and clipViewHeight
     * before calling it.
     */
    private static Bitmap zoomBitmapToFitScreen(Bitmap bitmap, String cropType) {
        if (bitmap == null) {
            return null;
        }
        if (cropType != null && cropType.equals(CropType.RECTANGLE.getValue())) {

        } else if (cropType != null) {
            if (cropType.equals(CropType.CIRCLE.getValue())) {// 如果是圆，图片需要按照正方形处理
            }
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float ww, hh;
        float scaleWidth, scaleHeight;
        // Picks the larger of the two ratios so the image covers the frame in both directions with
        // one uniform scale. Example: frame 1080x1080 and bitmap 2000x1000 give 1.08 against 0.54,
        // so the bitmap is scaled by 1.08 to 2160x1080.
        if ((clipViewHeight / h) >= (clipViewWidth / w)) {// 如果按照宽度缩放,而图片的高超出了显示的宽,那么我们就left,right为中心，按照中心点来缩放
            ww = clipViewHeight * w / h;
            scaleWidth = ww / w;
            scaleHeight = clipViewHeight / h;
        } else {// 否则，就是按照高度为标准缩放
            hh = clipViewWidth * h / w;
            scaleWidth = clipViewWidth / w;
            scaleHeight = hh / h;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        // The source is recycled only when createBitmap returned a new object.
        if (newbmp != null && newbmp != bitmap) {
            bitmap.recycle(); // 回收bitmap
        }
        return newbmp;
    }


    public static void showStorageToast(Activity activity) {
        showStorageToast(activity, calculatePicturesRemaining());
    }


    /**
     * Returns how many 400,000-byte pictures fit in free external storage. For example, 2,000,000
     * free bytes give 5. The block count is cast to float before multiplying, so the product
     * cannot overflow int. If StatFs fails, it returns CANNOT_STAT_ERROR.
     */
    public static int calculatePicturesRemaining() {
        int LOW_STORAGE_THRESHOLD = 400000;
        try {
            String storageDirectory;

            storageDirectory = Environment.getExternalStorageDirectory()
                    .toString();
            StatFs stat = new StatFs(storageDirectory);

            float remaining = ((float) stat.getAvailableBlocks() * stat
                    .getBlockSize())
                    / LOW_STORAGE_THRESHOLD;

            return (int) remaining;
        } catch (Exception ex) {
            return CANNOT_STAT_ERROR;
        }
    }


    private static final int CANNOT_STAT_ERROR = -2;
    private static final int NO_STORAGE_ERROR = -1;

    /**
     * Both CANNOT_STAT_ERROR and 0 fall into the remaining < 1 branch and show "Not enough space".
     */
    public static void showStorageToast(Activity activity, int remaining) {
        String noStorageText = null;
        if (remaining == NO_STORAGE_ERROR) {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_CHECKING.equals(state)) {
                noStorageText = "Preparing card";
            } else {
                noStorageText = "No storage card";
            }
        } else if (remaining < 1) {
            noStorageText = "Not enough space";
        }
        if (noStorageText != null) {
            Toast.makeText(activity, noStorageText, Toast.LENGTH_LONG).show();
        }
    }

    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;

        // ACTION_MASK strips the pointer index bits, so the cases match on the action alone.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // 主点按下
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;

                break;

            case MotionEvent.ACTION_UP:
                // Total drag since ACTION_DOWN. Each limit shrinks by the drag, and any part of
                // the drag beyond a limit is collected in xx or yy.
                float y = event.getY() - start.y;
                float x = event.getX() - start.x;
                if (mode == DRAG) {
                    float xx = 0, yy = 0;// 对图片的边界检查，看看是否已经到达了边界
                    if (y > 0) {
                        if (y > limitTopY) {
                            // Example: limitTopY 240 and a 300 pixel drag down give yy 60,
                            // limitTopY 0 and limitBottomY -480. The image top then sits on the
                            // frame edge.
                            yy = y - limitTopY;
                            limitBottomY = limitBottomY - limitTopY;
                            limitTopY = 0;

                        } else {
                            limitTopY = limitTopY - y;
                            limitBottomY = limitBottomY - y;
                        }
                    }
                    if (y < 0) {
                        if (y < limitBottomY) {
                            yy = y - limitBottomY;
                            limitTopY = limitTopY - limitBottomY;
                            limitBottomY = 0;
                        } else {
                            limitTopY = limitTopY - y;
                            limitBottomY = limitBottomY - y;
                        }
                    }

                    if (x > 0) {
                        if (x > limitLeftX) {
                            xx = x - limitLeftX;
                            limitRightX = limitRightX - limitLeftX;
                            limitLeftX = 0;

                        } else {
                            limitRightX = limitRightX - x;
                            limitLeftX = limitLeftX - x;
                        }
                    }
                    if (x < 0) {
                        if (x < limitRightX) {
                            xx = x - limitRightX;
                            limitLeftX = limitLeftX - limitRightX;
                            limitRightX = 0;
                        } else {
                            limitRightX = limitRightX - x;
                            limitLeftX = limitLeftX - x;
                        }
                    }
                    // Scrolling by the overshoot cancels the part of the translation that went
                    // past the frame. In the example above, a 300 translation plus a 60 scroll
                    // leaves a net move of 240.
                    srcPic.scrollBy((int) xx, (int) yy);
                }

                // 不break，继续按移动处理
            case MotionEvent.ACTION_MOVE:

                if (mode == DRAG) {

                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY()
                            - start.y);
                } else if (mode == ZOOM) {}

                break;
        }

        // The matrix is applied on every event, including actions no case handles, and every event
        // is consumed.
        view.setImageMatrix(matrix);
        return true;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancle:
                finish();
                break;
            case R.id.btn_select:

                // The crop is taken before branching, so both the returned result and the saved
                // file come from the same capture.
                Bitmap fianBitmap = getBitmap();
                if (mSavePath == null) {
                    if (fromCloudPhotos) {
                        Bundle addtoCloud = new Bundle();
                        addtoCloud.putInt("photox",
                                (int) (limitLeftX * this.scaleX));
                        addtoCloud.putInt("photoy",
                                (int) (limitTopY * this.scaleY));
                        addtoCloud.putInt("photowidth",
                                (int) (clipViewWidth * this.scaleX));
                        addtoCloud.putInt("photoheight",
                                (int) (clipViewHeight * this.scaleY));
                        setResult(RESULT_OK, new Intent().putExtras(addtoCloud));
                    } else {
                        Bundle myExtras = new Bundle();
                        // With no save path, the cropped bitmap itself is put into the result
                        // intent as "data", with action "inline-data".
                        myExtras.putParcelable("data", fianBitmap);
                        setResult(RESULT_OK, (new Intent()).setAction("inline-data")
                                .putExtras(myExtras));
                    }
                    finish();
                } else {
                    // With a save path, saveOutput writes the file, sets the result, recycles the
                    // bitmap and finishes.
                    saveOutput(fianBitmap);
                }

                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
    }

    private void saveOutput(Bitmap croppedImage) {
        if (mSavePath != null) {
            // Quality 100 is passed to ImageUtils.saveBitmap, and RESULT_OK is set only when a
            // save path exists.
            ImageUtils.saveBitmap(mSavePath, croppedImage, 100);
            setResult(RESULT_OK);
        }

        croppedImage.recycle();
        finish();
    }

    private static float scaleX = 1.0f;
    private static float scaleY = 1.0f;

    private Bitmap getBitmap() {
        // Bar heights must be measured first because the screenshot covers the whole window,
        // including the status and title areas above the frame.
        getBarHeight();
        Bitmap screenShoot = takeScreenShot();

        int w = clipview.getWidth();
        int h = clipview.getHeight();

        // The frame is centered in the clip view and shifted down by the bars. Example: clip view
        // 1080x1600, frame 1080x810 and 60 pixels of bars give a cut at x 0, y 455.
        Bitmap result = Bitmap.createBitmap(screenShoot,
                (int) (w - clipViewWidth) / 2, (int) ((h - clipViewHeight)
                        / 2 + titleBarHeight + statusBarHeight),
                (int) clipViewWidth, (int) clipViewHeight);
        if (result != null && result != screenShoot) {
            screenShoot.recycle();
            screenShoot = result;
        }

        // Scales down only when the capture is wider than the frame, so the result is at most
        // clipViewWidth by clipViewHeight.
        if (screenShoot.getWidth() > clipViewWidth) {
            Bitmap old = screenShoot;
            screenShoot = Bitmap.createScaledBitmap(screenShoot,
                    (int) clipViewWidth, (int) clipViewHeight, true);
            if (screenShoot != null && screenShoot != old) {
                old.recycle();
            }
        }

        return screenShoot;

    }

    private void getBarHeight() {

        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is taken as the status bar height. The title bar
        // height is the content view's top minus that value.
        statusBarHeight = frame.top;

        int contenttop = getWindow().findViewById(Window.ID_ANDROID_CONTENT)
                .getTop();
        titleBarHeight = contenttop - statusBarHeight;

        Log.v(TAG, "statusBarHeight = " + statusBarHeight
                + ", titleBarHeight = " + titleBarHeight);
    }

    private Bitmap takeScreenShot() {
        View view = getWindow().getDecorView();
        // Builds the drawing cache of the whole decor view and returns it as the screenshot
        // bitmap.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        return view.getDrawingCache();

    }

}
