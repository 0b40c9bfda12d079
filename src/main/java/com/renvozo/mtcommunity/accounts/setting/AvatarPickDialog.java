/*
 * Bottom-anchored dialog offering album, camera or cancel for picking a new avatar. It must be
 * built with create(activity): the option handlers start activities for result on hostActivity,
 * which the constructors leave unset. Each choice dismisses the dialog first and then starts the
 * album with request code 8 or the camera with request code 20004. The host activity receives the
 * result under that code. The camera writes to a fixed temp file in the external cache directory,
 * which is deleted before each capture.
 */
package com.renvozo.mtcommunity.accounts.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renvozo.album2.ui.AlbumActivity;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.storage.StorageUtils;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.mtxx.config.StorageDirs;
import com.renvozo.resource.R;

import java.io.File;

/**
 * 取图选择对话框
 */

public class AvatarPickDialog extends AlertDialog implements View.OnClickListener {
    /**
     * Set only by create; must be non-null before an option is clicked.
     */
    private Activity hostActivity;

    public AvatarPickDialog(Context context) {
        this(context, R.style.material_dialog);
    }

    public AvatarPickDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Create Dialog.
     */
    public static AvatarPickDialog create(Activity activity) {
        AvatarPickDialog dialog = new AvatarPickDialog(activity);
        dialog.hostActivity = activity;
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.pick_layout_dialog, null);
        Window window = getWindow();
        // Pinned to the bottom at full width and content height, with the shared item-dialog enter
        // and exit animation.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.uxkit_dialog__common_items_dialog_animation_style);
        setContentView(dialogView);
        setCanceledOnTouchOutside(true);

        dialogView.findViewById(R.id.pick_album).setOnClickListener(this);
        dialogView.findViewById(R.id.pick_cancel).setOnClickListener(this);
        dialogView.findViewById(R.id.pick_photo).setOnClickListener(this);

        // Opaque white so the themed window background does not show through the content.
        dialogView.setBackgroundColor(0xFFFFFFFF);
    }

    private void openAlbum() {
        // The extras are read by AlbumActivity; single selection, with its cancel button disabled.
        Intent intent = new Intent(hostActivity, AlbumActivity.class);
        intent.putExtra("FromTo", 8);
        intent.putExtra("enable_cancel_button", false);
        intent.putExtra("isMultipleSelected", false);
        // A default bucket path is added only when a stored channel value exists.
        String channel = AppConfig.getInstance().getStoredChannel(BaseApplication.getApplication());
        if (!TextUtils.isEmpty(channel)) {
            intent.putExtra("DefaultBucketPath", channel);
        }
        // The host must handle request code 8 in onActivityResult to get the picked image.
        hostActivity.startActivityForResult(intent, 8);
    }

    private void openCamera() {
        // Always the same file name, so each capture overwrites the previous temp photo.
        Intent intent = buildCameraIntent(BaseApplication.getApplication().getExternalCacheDir() + "/mtxx_album_take_photo_temp.jpg");
        hostActivity.startActivityForResult(intent, 20004);
        // Turns off the default activity transition for the camera launch.
        hostActivity.overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pick_cancel) {
            dismiss();
        } else if (id == R.id.pick_photo) {
            // Dismissing before starting the next activity keeps the dialog from still showing
            // when the user comes back.
            dismiss();
            openCamera();
        } else if (id == R.id.pick_album) {
            dismiss();
            openAlbum();
        }

    }

    private Intent buildCameraIntent(String outFilePath) {
        Uri outputFileUri = getOutputUri(outFilePath);

        // Removes any older file at the output Uri, so an earlier photo is not read as the new one
        // if the capture is cancelled.
        StorageUtils.deleteUri(outputFileUri);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        return intent;
    }

    private Uri getOutputUri(String outFilePath) {
        File outFile;
        // A null path falls back to camera.jpg in the template directory; openCamera always passes
        // a path.
        if (outFilePath != null) {
            outFile = new File(outFilePath);
        } else {
            outFile = new File(StorageDirs.getTemplateDirectory() + "/camera.jpg");
        }

        Uri outputUri;
        // Before Android N a file Uri is used; from N on, file Uris in intents are rejected, so a
        // FileProvider content Uri is used. Its authority, package name plus ".fileProvider", must
        // match the provider declared in the manifest.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            outputUri = Uri.fromFile(outFile);
        } else {
            outputUri = FileProvider.getUriForFile(hostActivity, hostActivity.getPackageName() + ".fileProvider", outFile);
        }
        return outputUri;
    }
}
