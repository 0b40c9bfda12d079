/*
 * Shows the result of a successful upload: a price line, a ten-digit pin code drawn as digit
 * images, and the QR code image saved earlier for that pin. A button saves a screenshot of the
 * window on a worker thread, which posts a SavePictureResult through EventBus; onEventMainThread
 * receives it on the main thread and shows a toast. The flags mIsScreenShotProcessing and
 * isSuccessful link these steps: the first blocks repeat taps and the back key while a save runs,
 * and the second turns later taps into a plain toast. The pin code, free count and free flag come
 * from the launching intent or from saved state.
 */
package com.renvozo.ibon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.ibon.utils.CommonToast;
import com.renvozo.ibon.utils.ImageUtil;
import com.renvozo.ibon.utils.SevenElevenOperationUtils;
import com.renvozo.ibon.utils.ThreadPoolUtils;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.library.util.device.DensityUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UploadPictureSuccessActivity extends Activity implements View.OnClickListener {

	public static final String KEY_PIN_CODE = "KEY_PIN_CODE";
	public static final String KEY_FREE_NUM = "KEY_FREE_NUM";
	public static final String KEY_PRINT_FREE = "KEY_PRINT_FREE";

	private TextView mPriceTv;
	private ImageView mQrCodeIv;
	private ImageView[] mPinCodeTv;

	/**
	 * Set just before the drawing cache is captured and cleared in onEventMainThread, so it stays
	 * true for the whole time the worker thread is saving.
	 */
	private boolean mIsScreenShotProcessing = false;//是否正在截图
	private String mPinCodeStr;
	private int mFreeNum;
	private boolean mIsPrintFree;
	private String mQrCodePicturePath;
	private String mScreenShotSavePath;
	/**
	 * Becomes true after the first successful save; after that, screenShot only repeats the
	 * success toast and does not save again.
	 */
	private boolean isSuccessful = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.seven_eleven_upload_success_activity);

		// Restored state is read first, under the same keys the launching intent uses, so a
		// recreated activity shows the same pin and price.
		if (savedInstanceState != null) {
			mPinCodeStr = savedInstanceState.getString(KEY_PIN_CODE);
			mFreeNum = savedInstanceState.getInt(KEY_FREE_NUM, 0);
			mIsPrintFree = savedInstanceState.getBoolean(KEY_PRINT_FREE, false);
		} else if(getIntent() != null) {
			mPinCodeStr = getIntent().getStringExtra(KEY_PIN_CODE);
			mFreeNum = getIntent().getIntExtra(KEY_FREE_NUM,0);
			mIsPrintFree = getIntent().getBooleanExtra(KEY_PRINT_FREE, false);
		}

		// Without a pin, or with free printing but no free prints left, the activity closes before
		// any view is bound or EventBus is registered.
		if (TextUtils.isEmpty(mPinCodeStr)) finish();
		else if (mIsPrintFree && mFreeNum <= 0) finish();
		else {
			mPriceTv = (TextView) findViewById(R.id.upload_success_price_tv);
			mQrCodeIv = (ImageView) findViewById(R.id.upload_success_qrcode_iv);
			// Ten slots, one per pin digit, filled by initPincode.
			mPinCodeTv = new ImageView[10];//pin码的标识
			findViewById(R.id.upload_success_back_iv).setOnClickListener(this);
			findViewById(R.id.upload_success_screenshot_btn).setOnClickListener(this);

			//设置免费洗、付费洗的价格文本
			if (mIsPrintFree) {
				String strTemp = getString(R.string.seven_eleven_upload_success_price_free);
				mPriceTv.setText(Html.fromHtml(String.format(strTemp, mFreeNum)));
			} else {
				// When paying, the text has a variant for zero free prints; neither pay string is
				// formatted with the count.
				String strTemp = mFreeNum == 0 ? getString(R.string.seven_eleven_upload_success_price_pay_no_free) : getString(R.string.seven_eleven_upload_success_price_pay);
				mPriceTv.setText(Html.fromHtml(strTemp));
			}

			//设置pin码
			initPincode();

			//显示二维码
			mQrCodePicturePath = SevenElevenOperationUtils.generateQrCodeSavePath(mPinCodeStr);
			if (FileUtils.isFileExist(mQrCodePicturePath)) {
				// The size is read before decoding so that only images larger than 156dp on a side
				// are downscaled. For example, at a density of 3.0, 156dp is 468px, so a 600x600
				// file is loaded scaled and a 400x400 file is loaded as is.
				int[] widthAndHeight = BitmapUtils.getImageSize(mQrCodePicturePath);
				int maxLength = DensityUtil.dip2px(MYConfig.getApplication(), 156);
				if (widthAndHeight[0] > maxLength || widthAndHeight[1] > maxLength) {
					bitmap = BitmapUtils.loadScaledBitmap(mQrCodePicturePath, maxLength, maxLength);
				} else {
					bitmap = BitmapUtils.loadBitmap(mQrCodePicturePath);
				}
				mQrCodeIv.setImageBitmap(bitmap);
			}

			//准备截图用的存储路径
			mScreenShotSavePath = SevenElevenOperationUtils.generateScreenShotSavePath(mPinCodeStr);

			//注册事件，接收截图存储结果
			EventBus.getDefault().register(this);
		}
	}

	private void initPincode() {
		mPinCodeTv[0] = (ImageView) findViewById(R.id.img_no_0);
		mPinCodeTv[1] = (ImageView) findViewById(R.id.img_no_1);
		mPinCodeTv[2] = (ImageView) findViewById(R.id.img_no_2);
		mPinCodeTv[3] = (ImageView) findViewById(R.id.img_no_3);
		mPinCodeTv[4] = (ImageView) findViewById(R.id.img_no_4);
		mPinCodeTv[5] = (ImageView) findViewById(R.id.img_no_5);
		mPinCodeTv[6] = (ImageView) findViewById(R.id.img_no_6);
		mPinCodeTv[7] = (ImageView) findViewById(R.id.img_no_7);
		mPinCodeTv[8] = (ImageView) findViewById(R.id.img_no_8);
		mPinCodeTv[9] = (ImageView) findViewById(R.id.img_no_9);

		// Slot i takes the character at index i, so the pin must have at least ten characters; a
		// character that is not a digit leaves that slot's image unchanged.
		for (int i = 0; i < mPinCodeTv.length; i++) {
			char pinCodeOfIndex = mPinCodeStr.charAt(i);
			if (pinCodeOfIndex == '0') {
				mPinCodeTv[i].setImageResource(R.drawable.ibon_img_no_0);
			} else if (pinCodeOfIndex == '1') {
				mPinCodeTv[i].setImageResource(R.drawable.ibon_img_no_1);
			} else if (pinCodeOfIndex == '2') {
				mPinCodeTv[i].setImageResource(R.drawable.ibon_img_no_2);
			} else if (pinCodeOfIndex == '3') {
				mPinCodeTv[i].setImageResource(R.drawable.ibon_img_no_3);
			} else if (pinCodeOfIndex == '4') {
				mPinCodeTv[i].setImageResource(R.drawable.ibon_img_no_4);
			} else if (pinCodeOfIndex == '5') {
				mPinCodeTv[i].setImageResource(R.drawable.ibon_img_no_5);
			} else if (pinCodeOfIndex == '6') {
				mPinCodeTv[i].setImageResource(R.drawable.ibon_img_no_6);
			} else if (pinCodeOfIndex == '7') {
				mPinCodeTv[i].setImageResource(R.drawable.ibon_img_no_7);
			} else if (pinCodeOfIndex == '8') {
				mPinCodeTv[i].setImageResource(R.drawable.ibon_img_no_8);
			} else if (pinCodeOfIndex == '9') {
				mPinCodeTv[i].setImageResource(R.drawable.ibon_img_no_9);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.upload_success_back_iv) {
			finish();
		} else if (v.getId() == R.id.upload_success_screenshot_btn) {
			screenShot();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_PIN_CODE, mPinCodeStr);
		outState.putInt(KEY_FREE_NUM, mFreeNum);
		outState.putBoolean(KEY_PRINT_FREE, mIsPrintFree);
	}

	/**
	 * Holds the QR bitmap loaded in onCreate so that onDestroy can recycle it; the local variable
	 * of the same name in screenShot is a separate drawing-cache bitmap.
	 */
	Bitmap bitmap;

	/**
	 * 将1234567890这样的pin码转换成1234   5678   90
	 */
	private static String generalFormatPinCode(String originalPinCode) {
		if (TextUtils.isEmpty(originalPinCode)) return "";
		// Three spaces are added after every group of four characters, so a length that is a
		// multiple of four ends with trailing spaces, for example "12345678" becomes "1234   5678
		// ".
		return originalPinCode.replaceAll("(.{4})", "$1   ");
	}

	/**
	 * 截图部分
	 */
	public void screenShot() {
		if (mIsScreenShotProcessing) {//正在截图
			return;
		}
		if (isSuccessful) {
			CommonToast.show(R.string.seven_eleven_upload_success_save_success);
			return;
		}
		// A failure is still posted as an event, so the user gets the same failure toast from
		// onEventMainThread as when the save itself fails.
		if (isFinishing() || TextUtils.isEmpty(mScreenShotSavePath)) {
			//Activity在准备退出，或者存储路径未准备好
			SavePictureResult result = new SavePictureResult();
			result.isSuccess = false;
			EventBus.getDefault().post(result);
			return;
		}
		// The flag is set before capture; if capture throws, control falls through to the failure
		// post below, and onEventMainThread then clears the flag.
		mIsScreenShotProcessing = true;
		try {
			// 获取当前Activity中的content对应的View
			View decorView = getWindow().getDecorView();
			decorView.setDrawingCacheEnabled(true);
			decorView.buildDrawingCache();
			// 获取对应的Bitmap对象
			Bitmap bitmap = decorView.getDrawingCache();
			//存储
			ThreadPoolUtils.runAsync(new SavePictureAndFlushMediaDataRunnable(decorView, bitmap, mScreenShotSavePath));
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
		SavePictureResult result = new SavePictureResult();
		result.isSuccess = false;
		EventBus.getDefault().post(result);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(SavePictureResult result) {
		// A closing activity does not show toasts; the processing flag is also left as it is in
		// that case.
		if (isFinishing()) return;
		int messageResId;
		if (result != null && result.isSuccess) {
			Debug.logInfo("hwz_screenShot", "截图成功");
			messageResId = R.string.seven_eleven_upload_success_save_success;
			isSuccessful = true;
		} else {
			Debug.logInfo("hwz_screenShot", "截图失败");
			messageResId = R.string.seven_eleven_upload_success_save_failure;
		}
		// The toast is shown 150dp above the bottom edge.
		CommonToast.show(getString(messageResId), Gravity.BOTTOM, DensityUtil.dip2px(MYConfig.getApplication(), 150));
		mIsScreenShotProcessing = false;
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while a save runs, so the activity is not closed while the worker thread
		// still holds its drawing cache.
		if (!mIsScreenShotProcessing) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		BitmapUtils.recycle(bitmap);
	}

	/**
	 * 截图存储结果
	 */
	private static class SavePictureResult{
		public boolean isSuccess;
	}
	private static class SavePictureAndFlushMediaDataRunnable implements Runnable {

		private View mView;
		private Bitmap mBitmap;
		private String mSavePath;

		public SavePictureAndFlushMediaDataRunnable(View view, Bitmap bitmap, String savePath) {
			mView = view;
			mBitmap = bitmap;
			mSavePath = savePath;
		}

		@Override
		public void run() {
			SavePictureResult result = new SavePictureResult();
			if (BitmapUtils.isAvailable(mBitmap) && !TextUtils.isEmpty(mSavePath)) {
				//判断文件是否已存在
				File file = new File(mSavePath);
				// The file's existence is checked before the save overwrites it, so flushPhoto can
				// tell a new file from a replaced one.
				boolean fileExisted = file.exists();
				result.isSuccess = BitmapUtils.saveBitmap(mBitmap, mSavePath, Bitmap.CompressFormat.JPEG);
				ImageUtil.flushPhoto(mSavePath, MYConfig.getApplication(), fileExisted);
				// The drawing cache belongs to the view, so it is released and recycled on the
				// view's UI thread, and only after the bitmap has been written.
				mView.post(new Runnable() {
					@Override
					public void run() {
						mView.destroyDrawingCache();
						mView.setDrawingCacheEnabled(false);
						BitmapUtils.recycle(mBitmap);
					}
				});
			} else {
				result.isSuccess = false;
			}
			EventBus.getDefault().post(result);
		}
	}

}
