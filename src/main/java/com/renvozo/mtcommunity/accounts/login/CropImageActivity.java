/*
 * Lets the user crop an avatar from the image at "ori_path". CropAsyncTask loads that image in the
 * background and writes a reduced JPEG to compressedPath. loadImage then decodes that file again,
 * sized to the crop view, and hands it to CropImageView. The activity's touch handler uses
 * touchState to send one-finger moves to drag and two-finger moves to zoom. The confirm button
 * crops to outputSize, saves a JPEG and returns both paths with RESULT_OK. Any failure returns
 * RESULT_CANCELED.
 */
package com.renvozo.mtcommunity.accounts.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.util.o.MemoryUtil;
import com.renvozo.mtcommunity.common.base.CommonCommunityBaseActivity;
import com.renvozo.mtxx.StoragePaths;
import com.renvozo.res.R;

import java.io.File;
import java.io.IOException;

public class CropImageActivity extends CommonCommunityBaseActivity {

    // 10 while dragging with one finger, 11 after a second finger went down
    private int touchState;
    private CropImageView cropView;
    /**
     * The output size defaults to 640 and is passed to cropBitmap.
     */
    private int outputSize;

    private String oriPath = null;
    /**
     * This fixed file is written by the background task, read by loadImage, and returned to the
     * caller as "compressed_path".
     */
    private String compressedPath = StoragePaths.HEADER_DIR + "/compressed.jpg";
    private String savePath = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        ((ImageButton) findViewById(R.id.btn_toolbar_right_navi)).setImageResource(R.drawable.ic_top_enter);
        Bundle extras = getIntent().getExtras();
        outputSize = extras == null ? 640 : extras.getInt("outputSize", 640);


        savePath = getIntent().getStringExtra("save_path");

        oriPath = getIntent().getStringExtra("ori_path");
        initButtons();

        // Constructing the task shows the progress dialog on this thread before the background
        // work starts.
        new CropAsyncTask().execute(oriPath);
    }


    private void initButtons() {
        ((ImageButton) findViewById(R.id.btn_toolbar_right_navi)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // cropView is only set once loadImage has succeeded. A tap before that throws
                    // here and, like a failed save, takes the cancel path.
                    Bitmap bitmap = cropView.cropBitmap(outputSize);

                    // saveBitmap returns null when the write fails, and that takes the cancel path
                    // below.
                    String path = saveBitmap(bitmap);
                    if (path == null) {
                        throw new IOException("Cropped bitmap could not be written");
                    }

                    Intent intent = new Intent();
                    intent.putExtra("save_path", path);
                    intent.putExtra("compressed_path", compressedPath);
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                    ToastUtils.showTextRes(R.string.error_crop_avatar);
                    Intent intent = new Intent();
                    setResult(RESULT_CANCELED, intent);
                    finish();
                    Debug.e(e);
                }
            }
        });

        ((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * The crop view's current size sets the decode target and chooses the overlay: the large frame
     * for widths of 720 or more. If decoding fails the activity closes without a toast; a missing
     * file shows one.
     */
    private void loadImage(String path) {
        File file = new File(path);
        if (file.exists()) {
            cropView = (CropImageView) findViewById(R.id.cimgview);
            int width = findViewById(R.id.cimgview).getWidth();
            int height = findViewById(R.id.cimgview).getHeight();
            Bitmap bitmap = decodeSampledBitmap(file.getAbsolutePath(), width, height);
            if (width >= 720) {
                findViewById(R.id.imgView_foreground).setBackgroundResource(R.drawable.mm_capture_large);
            } else {
                findViewById(R.id.imgView_foreground).setBackgroundResource(R.drawable.mm_capture);
            }
            if (bitmap == null) {
                finish();
            } else {
                cropView.setImage(this, width, height, bitmap);
            }
        } else {
            ToastUtils.showTextRes(R.string.fail2loadpic_error);
            finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (cropView != null) {
                    touchState = 10;
                    cropView.onTouchDown(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_2_DOWN:
                if (cropView != null) {
                    cropView.onPointerDown(event);
                    touchState = 11;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (cropView != null) {
                    if (touchState == 11) {
                        cropView.zoom(event);
                    }
                    if (touchState == 10) {
                        cropView.drag(event);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (cropView != null) {
                    if (touchState == 11) {
                        cropView.finishZoom();
                        touchState = 0;
                    } else if (touchState == 10) {
                        cropView.finishDrag();
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * With no caller path, the crop is saved as clip.jpg in the header directory. On a failed
     * write savePath becomes null, so a retry falls back to clip.jpg again.
     */
    private String saveBitmap(Bitmap bitmap) {
        if (TextUtils.isEmpty(savePath)) {
            savePath = StoragePaths.HEADER_DIR + "/clip.jpg";
        }
        if (!BitmapUtils.saveBitmap(bitmap, savePath, Bitmap.CompressFormat.JPEG)) {
            savePath = null;
        }
        return savePath;
    }

    private class CropAsyncTask extends AsyncTask<String, Boolean, Boolean> {
        String path;

        CropAsyncTask() {
            showProgressDialog();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            path = params[0];
            Bitmap bitmap = BitmapUtils.loadBitmap(path, 960, 960);
            boolean result = false;
            if (BitmapUtils.isAvailable(bitmap)) {
                MemoryUtil.createDirectory(StoragePaths.HEADER_DIR);
                result = BitmapUtils.saveBitmap(bitmap, compressedPath, Bitmap.CompressFormat.JPEG);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            try {
                dismissProgressDialog();
            } catch (Exception e) {
                Debug.e(e);
            }

            // On failure only a toast is shown, and the activity stays open with no image in the
            // crop view.
            if (result) {
                loadImage(compressedPath);
            } else {
                ToastUtils.showTextRes(R.string.fail2loadpic_error);
            }
        }
    }

    /**
     * The sample size comes from the longer side compared with the matching request. Example: a
     * 3000 x 2000 image with reqWidth 720 gives 3000 / 720 = 4.16, truncated to 4. A 1000 x 1500
     * image with reqHeight 1200 gives 1. A result below 1 is raised to 1.
     */
    public static Bitmap decodeSampledBitmap(String path,
            float reqWidth, float reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inJustDecodeBounds = false;

        final int width = options.outWidth;
        final int height = options.outHeight;
        int scale = 1;

        if (width >= height && width > reqWidth) {
            scale = (int) (options.outWidth / reqWidth);
        } else if (width < height && height > reqHeight) {
            scale = (int) (options.outHeight / reqHeight);
        }

        options.inSampleSize = (scale > 0 ? scale : 1);

        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        try {
            ExifInterface exif = new ExifInterface(path);

            int orientationAngle = 0;

            // Only the EXIF rotate-90, rotate-180 and rotate-270 orientations are applied. Any
            // other value, including a missing tag read as 0, leaves the bitmap as decoded.
            if (null != exif) {
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        orientationAngle = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        orientationAngle = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        orientationAngle = 270;
                        break;
                }
            }

            if (orientationAngle != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientationAngle);

                // Rotating builds a new filtered bitmap of the full decoded size, so a 90 or 270
                // turn swaps width and height.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        matrix, true);
            }
        } catch (IOException e) {
            Debug.e(e);
        }

        return bitmap;
    }
}
