/*
 * Shows a non-cancelable choice dialog on creation and, from the user's pick, starts the system
 * image picker, or a camera capture into cameraPath, with startActivityForResult. onActivityResult
 * turns the returned album image into a file path in up to three ways: UriUtils first, then the
 * raw URI path, then a MediaStore lookup by document id. It passes that path to
 * FeedbackPictureSendActivity through openSendPage. When the send page returns, this activity
 * either restarts album selection or forwards the send page's intent to its own caller with
 * RESULT_OK. A non-OK result always ends the activity, and most unopenable paths show a toast and
 * finish.
 */
package com.renvozo.feedback.feedback;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.renvozo.feedback.util.StoragePaths;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.o.StorageUtil;
import com.renvozo.library.util.file.UriUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.util.ui.activity.BaseFragmentActivity;
import com.renvozo.library.uxkit.dialog.ItemsDialog;
import com.renvozo.library.uxkit.util.statusbar.StatusBarHelper;
import com.mt.mtxx.mtxx.R;

import java.io.File;

/**
 * 图库或摄像
 */
public class FeedbackPictureSelectActivity extends BaseFragmentActivity {

    private final String tag = FeedbackPictureSelectActivity.class.getSimpleName();

    /**
     * Request codes that onActivityResult switches on, one for each activity this screen launches.
     */
    public static final int SELECT_FROM_CAMERA = 100;
    public static final int SELECT_FROM_ALBUM = 102;
    public static final int SELECT_FROM_SEND = 103;
    /**
     * Camera output file. openSendPage overwrites this field with whatever path it opens, so it
     * can later hold an album path as well.
     */
    private String cameraPath = StoragePaths.cacheDir + "cameraPhoto.feedback";
    private ItemsDialog dialog;
    private String[] items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setImmersive(getWindow());
        buildDialog();
        dialog.show();
    }

    private void buildDialog() {
        // items holds only the album entry, so position 0 in the click listener is the only
        // position this list offers.
        items = new String[]{ getString(R.string.meitu_app__feedback_select_from_album) };
        dialog = new ItemsDialog.Builder(this)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setItems(items)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Cancel reports RESULT_CANCELED to the caller before closing.
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        }
                )
                .setOnItemClickListener(new ItemsDialog.Builder.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (position == 0) {
                            selectFromAlbum();
                        } else if (position == 1) {
                            selectFromCamera();
                        }
                    }
                })
                .create();
    }

    private void selectFromAlbum() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, SELECT_FROM_ALBUM);
        } catch (Exception e) {
            // If the launch throws, for example because no app handles the intent, the screen
            // closes instead of leaving the dialog without a picker.
            Debug.log(tag, "feedback selectFromAlbum error :" + e);
            finish();
        }
    }

    private void selectFromCamera() {
        try {
            // Capture runs only while external storage is mounted. Otherwise the activity finishes
            // without a toast.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(),
                            getPackageName() + "" + ".fileProvider",
                            new File(cameraPath)));
                } else {
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
                }

                startActivityForResult(cameraIntent, SELECT_FROM_CAMERA);
            } else {
                finish();
            }
        } catch (Exception e) {
            Debug.log(tag, "feedback selectFromCamera error :" + e);
            finish();
        }
    }

    @Override
    @TargetApi(19)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancels from the picker, the camera or the send page all end here, leaving the default
        // canceled result for the caller.
        if (resultCode != Activity.RESULT_OK) {
            finish();
            return;
        }

        switch (requestCode) {
            case SELECT_FROM_CAMERA: // 通过相机拍照
                // The camera writes to cameraPath, so that file is opened, and the returned intent
                // is not read.
                openSendPage(cameraPath, FeedbackPictureSendActivity.PHOTO_FROM_CAMERA);
                break;
            case SELECT_FROM_ALBUM: // 通过相册选择已有图片
            {
                if (data == null) {
                    break;
                }
                // First attempt: if UriUtils gives a non-empty path, that path alone decides
                // between opening the send page and showing a toast and finishing.
                String realPathFromURI = UriUtils.getPath(this, data.getData());
                if (!TextUtils.isEmpty(realPathFromURI)) {
                    if (!openSendPage(realPathFromURI, FeedbackPictureSendActivity.PHOTO_FROM_ALBUM)) {
                        ToastUtils.show(this,
                                getString(R.string.meitu_app__feedback_select_from_album));
                        finish();
                    }
                    return;
                }

                Uri uri = data.getData();
                if (uri != null) {
                    System.gc();
                    String realPath = uri.getPath();
                    if (!openSendPage(realPath, FeedbackPictureSendActivity.PHOTO_FROM_ALBUM)) {
                        // Third attempt, on KitKat and later for document URIs: the image is
                        // looked up in MediaStore by the number after the colon in the document
                        // id.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                                && DocumentsContract.isDocumentUri(this, data.getData())) {
                            String wholeID = DocumentsContract.getDocumentId(data.getData());
                            String id = wholeID.split(":")[1];

                            String[] column = {MediaStore.Images.Media.DATA};
                            String sel = MediaStore.Images.Media._ID + "=?";

                            Cursor cursor = getContentResolver().
                                    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            column, sel, new String[]{id}, null);

                            // The DATA column holds the image's file path on storage.
                            int columnIndex = cursor.getColumnIndex(column[0]);

                            // If no MediaStore row matches the id, the user gets a toast and the
                            // activity closes.
                            if (cursor.moveToFirst()) {
                                String imageRealPath = cursor.getString(columnIndex);
                                if (!openSendPage(imageRealPath,
                                        FeedbackPictureSendActivity.PHOTO_FROM_ALBUM)) {
                                    ToastUtils.show(this,
                                            getString(R.string.meitu_app__feedback_select_from_album));
                                    finish();
                                }
                            } else {
                                ToastUtils.show(this,
                                        getString(R.string.meitu_app__feedback_select_from_album));
                                finish();
                            }
                            // The cursor is closed after either branch.
                            cursor.close();
                        } else {
                            ToastUtils.show(this,
                                    getString(R.string.meitu_app__feedback_select_from_album));
                            finish();
                            return;
                        }
                    }
                }

                break;
            }
            case SELECT_FROM_SEND: // 进入图片发送确认页返回
                if (data == null) {
                    break;
                }
                // The send page's back action on an album photo sets this flag, which reopens the
                // picker and keeps this activity alive. Otherwise the send page's intent, holding
                // the send path, becomes this activity's result.
                boolean reSelect = data.getBooleanExtra(FeedbackPictureSendActivity.NEED_TO_RESELECT_FROM_ALBUM, false);
                if (reSelect) {
                    selectFromAlbum();
                } else {
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
                break;
        }
    }

    /**
     * Returns true only when storage is available and picPath names an existing file. Callers
     * handle false, mostly with a toast and finish.
     */
    private boolean openSendPage(String picPath, String photoFrom) {
        boolean isOpen = false;
        if (StorageUtil.isStorageAvailable()) {
            if (picPath != null && !TextUtils.isEmpty(picPath)) {
                File file = new File(picPath);
                if (file.exists()) {
                    // Records the opened path in cameraPath.
                    cameraPath = picPath;
                    Intent intent = new Intent(this, FeedbackPictureSendActivity.class);
                    intent.putExtra(FeedbackPictureSendActivity.INTENT_PATH_PARAMETER, picPath);
                    intent.putExtra(FeedbackPictureSendActivity.INTENT_PHOTO_FROM, photoFrom);
                    startActivityForResult(intent, SELECT_FROM_SEND);
                    isOpen = true;
                }
            }
        }
        return isOpen;
    }
}
