/*
 * Lets the user pick a square region of the image given as the launching intent's data URI, and
 * returns the path of a JPEG of that region. onCreate sets the title buttons and calls initView.
 * initView starts loadImageAsync, which turns the URI into a file path and decodes a bitmap off
 * the main thread. It also registers a listener that keeps the image bounds and the highlight box
 * position in fields. The right title button runs comfirm on a new thread, which cuts the
 * highlighted area out of previousBitmap, writes it with saveBaiheBitmap and posts the path to
 * handler, which sets the result and finishes.
 */
package com.zenbetra.meetin.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.zenbetra.meetin.R;
import com.zenbetra.meetin.pic.PicManager;
import com.zenbetra.meetin.ui.CropImageView;
import com.zenbetra.meetin.ui.MeetInBaseActivity;
import com.zenbetra.meetin.utils.CommonMethod;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropActivity extends MeetInBaseActivity {
    public  static  final  int ACTION_CROP = 0x00000011;
    public  static   final  int ACTION_CROP_OK = 0x00000012;
    public static final int ACTION_REQUEST_CHOOSE_IMAGE = 0x00000013;
    private final static int BASE = 0x00000010;
    /**
     * Directory that saveBaiheBitmap writes into. It is static and not final, so assigning it
     * changes where every later save goes.
     */
    public static String IMAGE_SDCARD_LOCAL_URI = PicManager.PIC_DIR_PATH;
    /**
     * Message codes that comfirm's worker thread posts to handler.
     */
    private static final int HANDLER_CROP_OK = BASE + 4;
    private static final int HANDLER_CROP_ERR = BASE + 5;
    /**
     * Smallest crop box size, passed to CropImageView.setMinCropSize in initView.
     */
    private static final int MIN_SIZE = 120;
    private CropImageView cropImageView;
    private Intent intent;
    /**
     * Top-left corner of the highlight box as reported by the view. comfirm subtracts layoutLeft
     * and layoutTop from it to get the offset inside previousBitmap.
     */
    private int highLightViewX;
    private int highLightViewY;
    private int layoutLeft;
    private int layoutTop;
    private int layoutRight;
    private int layoutBottom;
    private DisplayMetrics dm;
    /**
     * Decoded source image, set in onPostExecute. It stays null until loading succeeds, and while
     * it is null comfirm does nothing.
     */
    private Bitmap previousBitmap;
    /**
     * Starting crop size, used until the listener reports the first highlight position.
     */
    private int highLightViewWidth = 245;
    private int highLightViewHeight = 245;
    /**
     * Created with no looper argument while the activity is being built, so it is bound to the
     * main thread. handleMessage therefore runs where setResult, finish and Toast may be called.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLER_CROP_OK
                    && null != cropImageView) {
                // The path goes into the same intent that launched the activity, and that intent
                // is returned as the result.
                intent.putExtra("path", ((String) msg.obj));
                Bundle extras = new Bundle();
                intent.putExtras(extras);
               setResult(RESULT_OK,intent);
                finish();
               // The decoded source is recycled only after the result has been handed back, which
               // releases its memory before the activity is destroyed.
               if(previousBitmap!=null && !previousBitmap.isRecycled()  ){
                   previousBitmap.recycle();
                   previousBitmap = null;
                   System.gc();
               }
                cropImageView.clear();
            } else if (msg.what == HANDLER_CROP_ERR) {
                Toast.makeText(CropActivity.this, R.string.crop_image_select_err,
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        setCustomTitleText(getString(R.string.crop_choose_region));
        setCustomTitleLeftButton(R.drawable.leftarrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CropActivity.this.finish();

            }
        });
        setCustomTitleRightText(getString(R.string.choose), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comfirm();
            }
        });

       initView();


    }

    /**
     * 确定
     */
    private final void comfirm(){

        // Cropping and JPEG compression run off the main thread. The result comes back only
        // through handler messages.
        new Thread(){
            @Override
            public void run() {

                if (previousBitmap != null && cropImageView != null) {
                    try {
                        // Example: with the layout at left 0, top 100 and the box at (50, 300)
                        // with size 245, this cuts x 50, y 200, 245 by 245. A region outside the
                        // bitmap throws, and the catch posts HANDLER_CROP_ERR.
                        Bitmap bitmap = Bitmap.createBitmap(previousBitmap, highLightViewX - layoutLeft, highLightViewY - layoutTop, highLightViewWidth, highLightViewHeight, null, false);
                        if (bitmap != null) {
                            // The name is always the same, so each crop overwrites the previous
                            // cropBitmap.jpg.
                            String path = saveBaiheBitmap("cropBitmap", bitmap);
                            Message msg = new Message();
                            msg.what = HANDLER_CROP_OK;
                            msg.obj = path;

                            // Only the file path leaves this thread, so the cropped copy is
                            // recycled once it is written.
                            if(bitmap!=null && !bitmap.isRecycled()){
                                bitmap.recycle();
                            }

                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = HANDLER_CROP_ERR;
                        handler.sendMessage(msg);
                    }
                }

            }
        }.start();
    }

    /**
     * Display metrics are filled before the task starts because doInBackground passes dm to the
     * decoder. Aspect ratio 1.0 keeps the box square, so the width and height sent to createBitmap
     * match.
     */
    private void initView() {
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        intent = getIntent();
        Uri uri = intent.getData();
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        loadImageAsync imageAsync = new loadImageAsync();
        imageAsync.execute(new Uri[]{uri});
        cropImageView.setMinCropSize(MIN_SIZE);
        cropImageView.setAspectRatio(1.0, true);
        cropImageView.setOnLayoutListener(new CropImageView.OnLayoutListener() {
            @Override
            public void onLayoutChanged(boolean changed, int left, int top, int right, int bottom) {
                layoutLeft = left;
                layoutTop = top;
                layoutRight = right;
                layoutBottom = bottom;
            }

            @Override
            public void onHighLightViewPositionChanged(int left, int top, int right, int bottom) {
                highLightViewX = left;
                highLightViewY = top;
                highLightViewWidth = right - left;
                highLightViewHeight = bottom - top;

            }
        });

    }


    /**
     * 保存剪切好的图片
     *
     * @param bitName 图片名称
     * @param mBitmap 图片
     * @return 图片文件的路径
     * @throws IOException 抛出异常
     */
    public static String saveBaiheBitmap(String bitName, Bitmap mBitmap)
            throws IOException {
        // The result of createNewFile is not checked. When the file already exists, the stream
        // below truncates it. A missing directory, a file that cannot be opened for writing or a
        // failed compress throws IOException to the caller.
        File f = new File(IMAGE_SDCARD_LOCAL_URI + "/" + bitName + ".jpg");
        f.createNewFile();
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }
        // Quality 100 is the highest JPEG setting. The stream is flushed and closed before a false
        // return turns into an IOException.
        boolean compressed = mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!compressed) {
            throw new IOException("cannot write " + f.getPath());
        }
        return f.getPath();
    }

    // 异步的生成图片
    class loadImageAsync extends AsyncTask<Uri, Void, Bitmap> {
        /**
         * Non-cancelable spinner that blocks interaction until onPostExecute dismisses it.
         */
        private ProgressDialog mProgress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress = new ProgressDialog(CropActivity.this);
            mProgress.setIndeterminate(true);
            mProgress.setMessage("Loading image...");

            mProgress.setCancelable(false);
            mProgress.show();
        }

        @Override
        protected Bitmap doInBackground(Uri... params) {
            Bitmap bitmap = null;
            // Only the first URI passed to execute is used.
            Uri mUri = params[0];
            String path = null;
            // A content URI is resolved to a file path through MediaStore's DATA column. Other
            // URIs, such as file URIs, use their path directly.
            if ("content".equals(mUri.getScheme())) {
                Cursor cursor = null;
                try {
                    cursor = getContentResolver().query(mUri,
                            new String[]{MediaStore.Images.ImageColumns.DATA},
                            null, null, null);
                    // The return value of moveToFirst is ignored. On an empty cursor getString
                    // throws, the catch logs it, and path stays null.
                    if (cursor != null) {
                        cursor.moveToFirst();
                        path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                    try {
                        if (cursor != null)
                            cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else {
                path = mUri.getPath();
            }
            try {
                // Any decode failure is caught and leaves bitmap null, so onPostExecute gets null.
                bitmap = CommonMethod.compressBitmap(path, dm);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Dismisses the dialog only while its window exists and it is still showing.
            if (mProgress != null && mProgress.getWindow() != null) {
                if (mProgress.isShowing())
                    mProgress.dismiss();
            }
            // On a null result previousBitmap stays null and touch stays off, so the choose button
            // has no effect.
            if (result != null) {
                previousBitmap = result;
                cropImageView.setImageBitmap(result, true, null);
                cropImageView.setTouchAble(true);
            }

        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Called from setContentView, so cropImageView is already set when onCreate reaches
        // initView.
        cropImageView = ((CropImageView) findViewById(R.id.cropImageView));
    }

    /**
     * 根据角度，生成新的图片
     *
     * @param bitmap  源资源
     * @param degrees 角度
     * @return 结果资源
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        // Rotates about the center with filtering. For example, 90 degrees on a 400x300 bitmap
        // yields 300x400. The source is recycled only when a new bitmap was made. Zero degrees, a
        // null bitmap or an OutOfMemoryError return the input as is.
        if (degrees != 0 && bitmap != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) bitmap.getWidth() / 2,
                    (float) bitmap.getHeight() / 2);
            try {
                Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), m, true);
                if (bitmap != b2) {
                    bitmap.recycle();
                    bitmap = b2;
                }
            } catch (OutOfMemoryError ex) {
            }
        }
        return bitmap;
    }

}
