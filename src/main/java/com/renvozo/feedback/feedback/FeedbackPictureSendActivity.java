/*
 * Previews a chosen picture and lets the user send either a full-size copy or a compressed copy.
 * On creation, LoadPictureTask works in the background. An image wider or taller than maxSize is
 * first downscaled and rewritten as a JPEG under feedbackDir, replacing originalPath. A
 * BitmapUtils load with 1280 limits is then saved at JPEG quality 70 to compressedPath. On
 * success, the compressed file is shown, sampled to screen size and rotated by EXIF, and the
 * checkbox shows the size of originalPath. Sending copies the checked file to a new timestamped
 * name in tmpSendDir and returns that path. Going back from an album photo returns a reselect flag
 * instead.
 */
package com.renvozo.feedback.feedback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.feedback.util.RateLimiter;
import com.renvozo.feedback.util.StoragePaths;
import com.renvozo.feedback.widget.dialog.LoadingDialogFragment;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.util.ui.activity.BaseFragmentActivity;
import com.renvozo.library.uxkit.util.statusbar.StatusBarHelper;
import com.mt.mtxx.mtxx.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FeedbackPictureSendActivity extends BaseFragmentActivity implements View.OnClickListener {

    public static final String feedbackDir = StoragePaths.tempDir + "/.feedback";
    public static final String tmpSendDir = feedbackDir + "/.tmpsend";
    /**
     * Intent keys and photo-source values shared with FeedbackPictureSelectActivity, which sends
     * the path and source and reads the send path and reselect flag.
     */
    public static final String INTENT_PATH_PARAMETER = "ori_path";
    public static final String INTENT_SEND_PATH_PARAMETER = "send_path";
    public static final String INTENT_PHOTO_FROM = "photo_from";
    public static final String NEED_TO_RESELECT_FROM_ALBUM = "need_to_reselect_from_album";
    public static final String PHOTO_FROM_ALBUM = "photo_from_album";
    public static final String PHOTO_FROM_CAMERA = "photo_from_camera";
    /**
     * A single fixed file, overwritten by each load.
     */
    private String compressedPath = StoragePaths.cacheDir + "/compressed.feedback";
    private String originalPath = null;
    private String photoFrom = null;
    private ImageView picView;
    private Button sendButton;
    private TextView backText;
    private CheckBox originalCheck;
    /**
     * Set true only after the task has written its own downscaled file into originalPath.
     * onDestroy deletes only in that case, so the incoming source file is never deleted here.
     */
    private boolean ownsOriginal = false;
    /**
     * Side limit in pixels. Beyond it the original is downscaled before anything else.
     */
    private final int maxSize = 2500; //大图最大边长

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_app__feedback_picture_send_activity);
        StatusBarHelper.setImmersive(getWindow());
        originalPath = getIntent().getStringExtra(INTENT_PATH_PARAMETER);
        photoFrom = getIntent().getStringExtra(INTENT_PHOTO_FROM);
        initViews();
        // Started after initViews because handleResult and loadPicture use originalCheck.
        new LoadPictureTask().execute(new String[]{originalPath});

    }

    private void initViews() {
        backText = (TextView) findViewById(R.id.tv_back);
        backText.setOnClickListener(this);
        // Album photos get a back label and other sources get an empty one. With no source given,
        // the layout's text stays.
        if (!TextUtils.isEmpty(photoFrom)) {
            if (photoFrom.equals(PHOTO_FROM_ALBUM)) {
                backText.setText(R.string.meitu_app__feedback_system_camera_album);
            } else {
                backText.setText("");
            }
        }
        sendButton = (Button) findViewById(R.id.btn_send_pic);
        sendButton.setOnClickListener(this);
        originalCheck = (CheckBox) findViewById(R.id.cbtn_orig_pic);
        originalCheck.setText(getString(R.string.feedback_original_image));
        // On Wi-Fi the original is preselected for sending.
        if (NetworkUtils.isWifi(this)) {
            originalCheck.setChecked(true);
        }
    }

    /**
     * The loading dialog is shown in the constructor, on the creating thread, before execute, and
     * dismissed in handleResult on the main thread.
     */
    private class LoadPictureTask extends AsyncTask {

        LoadingDialogFragment progressDialog;

        LoadPictureTask() {
            progressDialog = LoadingDialogFragment.
                    newInstance(getString(R.string.meitu_app__feedback_loadingpic));
            progressDialog.show(getSupportFragmentManager(), "CommonProgressDialogFragment");
        }

        /**
         * The file to compress next. It switches to the downscaled copy when one is written.
         */
        String path;

        protected Boolean compressPicture(String... params) {
            boolean success = false;
            path = params[0];
            // Example: a 4000x3000 image exceeds 2500 and is downscaled and rewritten, while a
            // 2000x1500 image goes straight to the compression step.
            if (isOversized(path)) {
                Bitmap bitmap = BitmapUtils.loadBitmap(path, maxSize, maxSize);
                if (!BitmapUtils.isAvailable(bitmap)) {
                    return false;
                }
                boolean scaleOk = true;
                // The loaded bitmap can still exceed the limit on either side, so it is scaled
                // again to fit within maxSize before saving.
                if (bitmap.getWidth() > maxSize || bitmap.getHeight() > maxSize) {
                    bitmap = BitmapUtils.scale(bitmap, (float) maxSize, (float) maxSize, true, true);
                    scaleOk = BitmapUtils.isAvailable(bitmap);
                }
                if (!scaleOk) return false;

                //保存大图
                try {
                    //创建目录
                    File dir = new File(feedbackDir);
                    if (!dir.exists())
                        dir.mkdirs();
                    //文件名
                    originalPath = feedbackDir + "/ORG_" + maxSize + "X_" +
                            +System.currentTimeMillis() + ".feedback";
                    //创建文件
                    File tempOriPhotoFile = new File(originalPath);
                    if (!tempOriPhotoFile.exists())
                        tempOriPhotoFile.createNewFile();
                    FileOutputStream fileOutputStream = new FileOutputStream(tempOriPhotoFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    // From here the compression step and the size label use the downscaled file.
                    path = originalPath;
                    ownsOriginal = true;
                    BitmapUtils.recycle(bitmap);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            Bitmap bitmap;
            // This second stage always runs, on either the untouched original or the downscaled
            // copy.
            bitmap = BitmapUtils.loadBitmap(path, 1280, 1280);
            if (BitmapUtils.isAvailable(bitmap)) {
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(new File(compressedPath));
                    // success becomes true only after this write finishes, so any failure produces
                    // the read-fail toast and closes the screen.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    BitmapUtils.recycle(bitmap);
                    success = true;
                } catch (FileNotFoundException e) {
                    Debug.logException(e);

                } catch (IOException e) {
                    Debug.logException(e);
                }
            }
            return success;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute receives a String[] as its varargs array, so this cast holds.
            return compressPicture((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((Boolean) o);
        }

        protected void handleResult(Boolean success) {
            super.onPostExecute(success);
            try {
                // A failed dismiss is logged so that the result is still handled.
                progressDialog.dismiss();
            } catch (Exception e) {
                Debug.logException(e);
            }
            if (success) {
                loadPicture(compressedPath);
            } else {
                ToastUtils.show(FeedbackPictureSendActivity.this,
                        FeedbackPictureSendActivity.this.getString(R.string.meitu_app__feedback_picture_read_fail));
                finish();
            }
        }

    }

    /**
     * Shows the picture at pictureFilePath sampled to screen size, then relabels the checkbox with
     * the size of originalPath, which is the downscaled copy when one was made.
     */
    private void loadPicture(String pictureFilePath) {
        File picFile = new File(pictureFilePath);
        if (picFile.exists()) {
            picView = (ImageView) findViewById(R.id.img_pic_selected);
            // 显示图片
            Point size = getScreenSize(this);
            Bitmap bitmap = decodeSampledBitmap(picFile.getAbsolutePath(), size.x, size.y);
            if (bitmap == null) {
                finish();
            } else {
                picView.setImageBitmap(bitmap);
                originalCheck.setText(getSizeLabel(originalPath));
            }
        } else {
            ToastUtils.show(this,
                    getString(R.string.meitu_app__feedback_picture_read_fail));
            finish();
        }
    }

    public static Point getScreenSize(Context mContext) {
        DisplayMetrics metrics = new DisplayMetrics();

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /**
     * A bounds-only decode first reads the image size. The sample size is the integer ratio of the
     * longer side to its limit. Example: 3000x2000 with a 1080 width limit gives 3000/1080 = 2.77,
     * so 2.
     */
    public static Bitmap decodeSampledBitmap(String filePath,
                                             float mMaxWidth, float mMaxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Calculate inSampleSize
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;

        if (options.outWidth >= options.outHeight && options.outWidth > mMaxWidth) {
            options.inSampleSize = (int) (options.outWidth / mMaxWidth);

        } else if (options.outWidth < options.outHeight && options.outHeight > mMaxHeight) {
            options.inSampleSize = (int) (options.outHeight / mMaxHeight);
        }
        if (options.inSampleSize <= 0) {
            options.inSampleSize = 1; // 防止其值小于或等于0
        }

        Bitmap curBitmap = BitmapFactory.decodeFile(filePath, options);

        try {
            ExifInterface exif = new ExifInterface(filePath);
            if (exif != null) {
                // Only the three pure rotations change degree. Any other orientation value leaves
                // the bitmap as decoded.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                int degree = 0;
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
                // 按 EXIF 方向旋转图片
                if (degree != 0) {
                    Matrix m = new Matrix();
                    m.postRotate(degree);

                    // Builds a rotated copy with filtering. Width and height swap for 90 and 270.
                    curBitmap = Bitmap.createBitmap(curBitmap, 0, 0, curBitmap.getWidth(),
                            curBitmap.getHeight(), m, true);
                }
            }
        } catch (IOException e) {
            Debug.logException(e);
        }
        return curBitmap;
    }

    @Override
    public void onClick(View v) {
        // Drops the click when RateLimiter.isThrottled(300) reports true, so repeated taps do not
        // send or go back twice.
        if (RateLimiter.isThrottled(300)) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_back:
                goBack();
                break;
            case R.id.btn_send_pic:
                sendPicture();
                break;
        }
    }

    /**
     * Copies to a new file rather than returning originalPath or compressedPath directly. The
     * downscaled original may be deleted in onDestroy, and compressedPath is overwritten on the
     * next load.
     */
    private void sendPicture() {
        Intent data = new Intent();
        data.putExtra(NEED_TO_RESELECT_FROM_ALBUM, false);
        File dir = new File(tmpSendDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String tmpSendPath = tmpSendDir + "/" + System.currentTimeMillis() + ".feedback";
        File tmpFile = new File(tmpSendPath);
        // Removes any file already at this timestamped name before copying.
        if (tmpFile.exists()) {
            FileUtils.deleteFile(tmpFile);
        }
        try {
            // Checked sends originalPath, which is the downscaled copy for oversized images.
            // Unchecked sends the quality-70 file.
            if (originalCheck.isChecked()) {
                Debug.log("Test", "====>copy original picture ：" + originalPath);
                FileUtils.copyFile(new File(originalPath), new File(tmpSendPath));
            } else {
                Debug.log("Test", "====>copy compress picture ：" + compressedPath);
                FileUtils.copyFile(new File(compressedPath), new File(tmpSendPath));
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On a failed copy, the partial file is removed, a toast is shown, and the screen
            // stays open.
            FileUtils.deleteFile(tmpFile);
            ToastUtils.show(this, getString(R.string.meitu_app__feedback_picture_read_fail));
            return;
        }
        // Together with the false reselect flag, this is the intent FeedbackPictureSelectActivity
        // forwards to its caller.
        data.putExtra(INTENT_SEND_PATH_PARAMETER, tmpSendPath);
        setResult(RESULT_OK, data);
        finish();
    }

    private void reselectFromAlbum() {
        Intent data = new Intent();
        data.putExtra(NEED_TO_RESELECT_FROM_ALBUM, true);
        setResult(RESULT_OK, data);
        finish();
    }

    private void goBack() {
        // Album photos return to the picker through the reselect flag. Camera photos just close,
        // leaving a canceled result.
        if (PHOTO_FROM_ALBUM.equals(photoFrom)) {
            reselectFromAlbum();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDown = false;
        switch (keyCode) {
            // The back key is consumed and routed to goBack, so it behaves like the back label.
            case KeyEvent.KEYCODE_BACK:
                goBack();
                isDown = true;
                break;
            default:
                isDown = super.onKeyDown(keyCode, event);
        }
        return isDown;
    }

    /**
     * Decodes bounds only. If the file cannot be decoded, the dimensions stay at their defaults
     * and this returns false.
     */
    private boolean isOversized(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return options.outWidth > maxSize || options.outHeight > maxSize;
    }

    /**
     * Over 1 MB, the size is shown in MB to one decimal: 2.34 MB becomes round(23.4) / 10 = 2.3,
     * giving "2.3M". Otherwise it is shown in whole KB: 512000 bytes gives "500k". A missing file
     * gives "0k".
     */
    private String getSizeLabel(String filePath) {
        boolean isKSize = true;
        float size = 0;
        File file = new File(filePath);
        if (file.exists()) {
            size = file.length() / 1024f / 1024f;
            if (size - 1 > 0) {
                isKSize = false;
                size = (float) Math.round(size * 10) / 10;
            } else {
                size = (float) Math.round(file.length() / 1024f);
            }
        }
        return getString(R.string.feedback_original_image)
                + " "
                + (isKSize ? (int) size + "k" : size + "M");
    }

    @Override
    protected void onDestroy() {
        // Deletes only the downscaled file this activity wrote, and clears the flag so the
        // deletion is not repeated.
        if (ownsOriginal) {
            FileUtils.deleteFile(originalPath);
            ownsOriginal = false;
        }
        super.onDestroy();
    }
}
