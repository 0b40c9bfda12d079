/*
 * Lets the user frame a picked image inside a paper-shaped crop view and upload it. On confirm,
 * the cropped image is written to a file, and NetRunnable on a worker thread gets a pin code,
 * uploads the file and fetches the QR code. It posts an UpLoadFileAndGetQRcode event back, which
 * onEventMainThread handles on the main thread. On success, UploadPictureSuccessActivity starts
 * with the pin, free count and free flag. After a failure, the pin data is kept in
 * mServerDataPinCodeResponseReuse so that the next attempt can reuse it before its deadline.
 * mIsUploading blocks repeat uploads and makes late events be ignored. launch and getRealFilePath
 * turn a picked image Uri into the file path this screen reads.
 */
package com.renvozo.ibon;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.ibon.bean.ServerDataPinCode;
import com.renvozo.ibon.bean.ServerResponse;
import com.renvozo.ibon.utils.CommonToast;
import com.renvozo.ibon.utils.CropImageView;
import com.renvozo.ibon.utils.SevenElevenOperationUtils;
import com.renvozo.ibon.utils.ThreadPoolUtils;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.prefs.SharedPreferencesUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UploadToServerAcitivity extends Activity implements View.OnClickListener {

    private static final String TAG = "UploadToServerAcitivity";
    private CropImageView mCivContent;
    private String mImagePath;
    private Button mBtnConfirm;
    private ImageButton mBtnBack;
    private Bitmap mBitmap;
    private ServerDataPinCode mServerDataPinCodeResponse;
    /**
     * Pin data from the last failed attempt, passed to the next NetRunnable; it is cleared once an
     * upload succeeds.
     */
    private ServerDataPinCode mServerDataPinCodeResponseReuse = null;
    /**
     * True from the start of an upload until its result event is handled or the activity is
     * destroyed.
     */
    private boolean mIsUploading;
    /**
     * False when the picked file could not be decoded; confirm then does nothing.
     */
    private boolean mIsPictureAvailable;
    private View mEmptyView1, mEmptyView2, mEmptyView3, mEmptyView4;
    private RelativeLayout mRlIbonPaper;
    private TextView mTvTips0, mTvTips1, mTvTips2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.upload_image_to_ibon_activity);

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
        } else {
            mImagePath = bundle.getString("imagePath");
            mCivContent = (CropImageView) findViewById(R.id.civ_picture_content);
            mRlIbonPaper = (RelativeLayout) findViewById(R.id.rl_ibon_paper);

            mBtnConfirm = (Button) findViewById(R.id.btn_upload_confirm);
            mBtnConfirm.setOnClickListener(this);

            mBtnBack = (ImageButton) findViewById(R.id.btn_ibon_back_button);
            mBtnBack.setOnClickListener(this);

            mEmptyView1 = findViewById(R.id.empty_view_1);
            mEmptyView2 = findViewById(R.id.empty_view_2);
            mEmptyView3 = findViewById(R.id.empty_view_3);
            mEmptyView4 = findViewById(R.id.empty_view_4);

            mTvTips0 = (TextView) findViewById(R.id.tv_ibon_tip0);
            mTvTips1 = (TextView) findViewById(R.id.tv_ibon_tip1);
            mTvTips2 = (TextView) findViewById(R.id.tv_ibon_tip2);

            // Images larger than 1500px on either side are loaded scaled, which keeps the bitmap's
            // size bounded.
            int[] widthAndHeight = BitmapUtils.getImageSize(mImagePath);
            int maxLength = 1500;
            if (widthAndHeight[0] > maxLength || widthAndHeight[1] > maxLength) {
                mBitmap = BitmapUtils.loadScaledBitmap(mImagePath, maxLength, maxLength);
            } else {
                mBitmap = BitmapUtils.loadBitmap(mImagePath);
            }
            if (BitmapUtils.isAvailable(mBitmap)) {
                mIsPictureAvailable = true;

                ViewGroup.LayoutParams lpPaper = mRlIbonPaper.getLayoutParams();
                ViewGroup.LayoutParams lpCiv = mCivContent.getLayoutParams();

                Debug.logDebug(TAG, "bmp h:w" + mBitmap.getHeight() + " " + mBitmap.getWidth());
                // Only an image more than one pixel taller than it is wide gets the portrait
                // frame; for example, 1000 wide by 1001 high takes the landscape branch, and 1000
                // by 1002 takes the portrait one.
                if (mBitmap.getHeight() - mBitmap.getWidth() > 1) {
                    lpPaper.width = DensityUtil.dip2px(MYConfig.getApplication(), 231);
                    lpPaper.height = DensityUtil.dip2px(MYConfig.getApplication(), 348);

                    lpCiv.width = DensityUtil.dip2px(MYConfig.getApplication(), 218);
                    lpCiv.height = DensityUtil.dip2px(MYConfig.getApplication(), 335);

                    mRlIbonPaper.setLayoutParams(lpPaper);
                    mCivContent.setLayoutParams(lpCiv);
                } else {
                    // The landscape frame shows the four empty spacer views, which the portrait
                    // frame leaves alone.
                    mEmptyView1.setVisibility(View.VISIBLE);
                    mEmptyView2.setVisibility(View.VISIBLE);
                    mEmptyView3.setVisibility(View.VISIBLE);
                    mEmptyView4.setVisibility(View.VISIBLE);

                    lpPaper.width = DensityUtil.dip2px(MYConfig.getApplication(), 323);
                    lpPaper.height = DensityUtil.dip2px(MYConfig.getApplication(), 221);

                    lpCiv.width = DensityUtil.dip2px(MYConfig.getApplication(), 315);
                    lpCiv.height = DensityUtil.dip2px(MYConfig.getApplication(), 208);

                    mRlIbonPaper.setLayoutParams(lpPaper);
                    mCivContent.setLayoutParams(lpCiv);
                }

                mCivContent.setIsFitViewCenter(true);
                mCivContent.setBitmap(mBitmap, false);

            } else {
                mIsPictureAvailable = false;
                CommonToast.show(R.string.seven_eleven_picture_unavailable);
            }

            CommonToast.show("雙指可縮放及移動圖片哦",Gravity.BOTTOM, DensityUtil.dip2px(MYConfig.getApplication(), 150));

            initData();
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Confirm is enabled only while the activity is in the foreground, so a tap cannot start
        // an upload while it is paused.
        mBtnConfirm.setEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBtnConfirm.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag makes onEventMainThread ignore any result that arrives late.
        mIsUploading = false;
        BitmapUtils.recycle(mBitmap);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ibon_back_button) {
            goBackToAlbum();
        } else if (v.getId() == R.id.btn_upload_confirm) {
            // The crop view decides whether the current framing may be uploaded; if it is not
            // ready, the tap is dropped without a message.
            if (mCivContent == null || !mCivContent.isCanUpload()) {
                return;
            }
            //是否有网络
            if (!NetworkUtils.isNetworkAvailable(UploadToServerAcitivity.this)) {
                CommonToast.show(R.string.seven_eleven_upload_net_problem);
            }
            //上传
            else if (mIsPictureAvailable) {
                uploadPictureToIbon();
            }

        }
    }

    private void uploadPictureToIbon() {
        if (mIsUploading) {
            CommonToast.show(R.string.seven_eleven_is_uploading);
        } else {
            mIsUploading = true;
            mBtnConfirm.setText(getResources().getString(R.string.seven_eleven_is_uploading_1));
            // Puts the crop view into its uploading state while the upload runs; it is put back to
            // false on every path that ends the upload.
            mCivContent.setStatus(true);
            // The crop is written to a file first, and the worker thread uploads that file.
            String fileToUpload = mCivContent.saveImageToSdCard();
            if (FileUtils.isFileExist(fileToUpload)) {
                // The Future is kept so that the back key can cancel the task.
                future = ThreadPoolUtils.submitAsync(new NetRunnable(UploadToServerAcitivity.this, fileToUpload, mServerDataPinCodeResponseReuse));
            } else {
                // If the cropped file was not written, the button and crop view go back to idle
                // without any network call.
                mIsUploading = false;
                mBtnConfirm.setText(getResources().getString(R.string.seven_eleven_confirm_upload));
                mCivContent.setStatus(false);
            }
        }
    }

    private static class UpLoadFileAndGetQRcode {
        /**
         * Filled even when the upload fails, so the activity can keep the pin for reuse.
         */
        public ServerDataPinCode mServerDataPinCode;
        public boolean isSuccess = false;
    }

    private static class NetRunnable implements Runnable {

        /**
         * A weak reference keeps a queued or running task from holding the activity alive, and the
         * result is only posted while the activity is still referenced.
         */
        private WeakReference<Activity> mActivityRef;
        private String mPicturePath;
        private ServerDataPinCode mServerDataPinCodeResused = null;

        public NetRunnable(Activity activity, String picturePath, ServerDataPinCode serverDataPinCode) {
            mActivityRef = new WeakReference<Activity>(activity);
            mPicturePath = picturePath;
            mServerDataPinCodeResused = serverDataPinCode;
        }

        /**
         * 根据时间判断是否能知道重用取密码的结果
         */
        private boolean isPinCodeShouldReused() {
            boolean reused = false;
            if (mServerDataPinCodeResused != null && !TextUtils.isEmpty(mServerDataPinCodeResused.getPincode()) && !TextUtils.isEmpty(mServerDataPinCodeResused.getDeadline())) {
                try {
                    // The deadline is read as epoch milliseconds. For example, a deadline 5000 ms
                    // ahead of the current time allows reuse, while one equal to it does not. A
                    // value that is not a number is treated as not reusable.
                    long deadline = Long.parseLong(mServerDataPinCodeResused.getDeadline());
                    long current = System.currentTimeMillis();
                    reused = deadline > current;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return reused;
        }

        @Override
        public void run() {
            ServerResponse<ServerDataPinCode> serverResponse;
            UpLoadFileAndGetQRcode upLoadFileAndGetQRcode = new UpLoadFileAndGetQRcode();
            if (isPinCodeShouldReused()) {
                // A reusable pin is wrapped in a new response, so the code below treats it like a
                // server reply.
                serverResponse = new ServerResponse<ServerDataPinCode>();
                serverResponse.setData(mServerDataPinCodeResused);
            } else {
                // The worker thread blocks here on the request for a fresh pin.
                serverResponse = SevenElevenOperationUtils.getPinCodeFromOurServerSync();
            }

            // The pin data is recorded before the upload steps, so it is passed on even when one
            // of those steps fails.
            upLoadFileAndGetQRcode.mServerDataPinCode = serverResponse == null ? null : serverResponse.getData();

            // Each step runs only if the one before it succeeded: the file upload needs a
            // successful pin response, and the QR fetch needs a completed upload.
            if (serverResponse != null
                    && serverResponse.isSuccess()
                    && SevenElevenOperationUtils.uploadPictureFileSync(serverResponse.getData(), mPicturePath)
                    && SevenElevenOperationUtils.getQRCode(serverResponse.getData().getPincode())) {
                upLoadFileAndGetQRcode.isSuccess = true;
            }
            if (mActivityRef != null && mActivityRef.get() != null) {
                EventBus.getDefault().post(upLoadFileAndGetQRcode);
            }
        }
    }

    private Future future;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Cancelling with interrupt stops a pending or running upload when the user leaves
            // with the back key.
            if (future != null && !future.isCancelled()) {
                future.cancel(true);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initData() {
        // Each tip comes from the "mt_ibon_text" preferences and falls back to the bundled string
        // resource when no value is stored.
        String tip0 = SharedPreferencesUtils.getString("mt_ibon_text", "ibon_upload_title", getString(R.string.seven_eleven_tip_0));
        mTvTips0.setText(tip0);

        String tip1 = SharedPreferencesUtils.getString("mt_ibon_text", "ibon_upload_subtitle", getString(R.string.seven_eleven_tip_1));
        mTvTips1.setText(tip1);

        String tip2 = SharedPreferencesUtils.getString("mt_ibon_text", "ibon_upload_content", getString(R.string.seven_eleven_tip_2_2));
        mTvTips2.setText(tip2);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UpLoadFileAndGetQRcode upLoadFileAndGetQRcode) {
        // Results are dropped after onDestroy has cleared mIsUploading, or while the activity is
        // closing.
        if (isFinishing() || !mIsUploading) {
            return;
        }
        mIsUploading = false;
        mBtnConfirm.setText(getResources().getString(R.string.seven_eleven_confirm_upload));
        mCivContent.setStatus(false);
        mServerDataPinCodeResponse = upLoadFileAndGetQRcode == null ? null : upLoadFileAndGetQRcode.mServerDataPinCode;
        // The pin is kept by default for reuse on the next attempt and cleared just below when the
        // upload succeeds, so that later uploads ask for a new pin.
        mServerDataPinCodeResponseReuse = mServerDataPinCodeResponse;
        if (upLoadFileAndGetQRcode != null && upLoadFileAndGetQRcode.isSuccess && mServerDataPinCodeResponse != null) {
            mServerDataPinCodeResponseReuse = null;
            Intent intent = new Intent(UploadToServerAcitivity.this, UploadPictureSuccessActivity.class);
            intent.putExtra(UploadPictureSuccessActivity.KEY_PIN_CODE, mServerDataPinCodeResponse.getPincode());
            intent.putExtra(UploadPictureSuccessActivity.KEY_FREE_NUM, mServerDataPinCodeResponse.getFree_num());
            intent.putExtra(UploadPictureSuccessActivity.KEY_PRINT_FREE, mServerDataPinCodeResponse.is_free());
            startActivity(intent);

        } else {
            Debug.logInfo(TAG, "图片上传失败");
            if (NetworkUtils.isNetworkAvailable(UploadToServerAcitivity.this)) {
                CommonToast.show(R.string.seven_eleven_upload_failed_net_problem);
            } else {
                CommonToast.show(R.string.seven_eleven_upload_failed_net_problem);
            }
        }
    }

    private void goBackToAlbum() {
        finish();
    }

    public static void launch(Activity activity, Intent data) {
        if (data != null) {
            // The picked Uri is turned into a file path, because onCreate loads the image by path
            // from the "imagePath" extra.
            String imagePath = UploadToServerAcitivity.getRealFilePath(activity, data.getData());
            Bundle bundle = new Bundle();
            bundle.putString("imagePath", imagePath);
            Intent intent = new Intent(activity, UploadToServerAcitivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    public static String getRealFilePath(Context context, Uri uri) {
        if (null == uri) {
            return null;
        }
        final String scheme = uri.getScheme();
        String data = null;
        // A Uri with no scheme, or a file Uri, already carries the path; a content Uri is looked
        // up in the MediaStore DATA column of its first row; any other scheme, a missing column or
        // an empty cursor gives null.
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // The cursor is closed whether or not a row or column was found.
                cursor.close();
            }
        }
        return data;
    }
}
