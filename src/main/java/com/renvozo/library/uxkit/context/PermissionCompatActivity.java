/*
 * Base activity that wraps Android runtime permission requests behind one callback. Static tables
 * map each permission to a request-code bit, a group string, dialog text and a usage row, and
 * requestPermissions uses them to choose between asking directly, showing a usage or rationale
 * dialog first, reporting denial, or offering a go-to-settings dialog. The system result comes
 * back through onRequestPermissionsResult, which may re-prompt storage and camera permissions or
 * fall back to the settings dialog, and the stored callback is cleared once a final outcome is
 * reported. A per-permission asked flag kept through SharedPreferencesUtils tells never-asked
 * permissions apart from permanently denied ones. With the local test flag set it attaches a debug
 * config panel on resume and removes it on stop, and on destroy it clears references that system
 * services may hold to the activity.
 */
package com.renvozo.library.uxkit.context;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.renvozo.debugpanel.DebugPanel;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.prefs.SharedPreferencesUtils;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.mtxx.debug.config.ConfigLoader;
import com.renvozo.mtxx.debug.config.xml.entry.ConfigEntry;
import com.renvozo.res.R;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class PermissionCompatActivity extends GlideMemoryOptimizeActivity{

    /**
     * Request-code bit for each permission. Permissions of one group share a bit and
     * getPermissionFlags ORs them together, so the storage permissions contribute 0. Only keys put
     * here may be passed to getPermissionFlags, because the Integer is unboxed.
     */
    private static Map<String, Integer> permissionFlags = new HashMap<>();
    /**
     * Maps a permission to the string resource naming its group, and that resource id is the key
     * for the other tables. buildGoToSettingsDialog, createUsageDialog and hasAlertContent unbox
     * the lookup, so they need permissions listed here; needsDialog tolerates a missing key.
     */
    private static Map<String, Integer> permissionGroups;//定义权限分组
    /**
     * Groups that get an explanation before the system prompt: storage, camera, microphone,
     * location and phone. hasAlertContent only tests whether a group has an entry here.
     */
    private static SparseIntArray groupAlertContents;//定义对话框文字
    /**
     * Message text per group for the go-to-settings dialog. A group without an entry reads as
     * resource 0 in buildGoToSettingsDialog.
     */
    private static SparseIntArray groupSettingContents;//纯设置页的文字
    /**
     * One shared UsageItem per group for the usage dialog, covering the same five groups as
     * groupAlertContents.
     */
    private static SparseArray<PermissionUsageDialog.UsageItem> groupUsageItems;//定义使用说明列表

    //第2次弹窗（纯设置页）
    private static Set<Integer> dialogGroups;

    /**
     * Callback of the request in progress. Each requestPermissions call replaces it, and it is set
     * to null after a grant or denial is reported and after the settings dialog is shown.
     */
    private PermissionCallback permissionCallback;
    /**
     * Debug config panel, non-null from onResume until onStop while the local test flag is set.
     */
    protected DebugPanel configPanel = null;

    static {


        // Every group except storage has its own bit (camera 2, location 4, contacts 8, sensors
        // 16, phone 32, microphone 64, SMS 128, calendar 256), so an OR of several keeps each
        // group visible. Storage is 0 and adds nothing.
        permissionFlags.put("android.permission.READ_CALENDAR", 256);
        permissionFlags.put("android.permission.WRITE_CALENDAR", 256);
        permissionFlags.put("android.permission.CAMERA", 2);
        permissionFlags.put("android.permission.ACCESS_FINE_LOCATION", 4);
        permissionFlags.put("android.permission.ACCESS_COARSE_LOCATION", 4);
        permissionFlags.put("android.permission.RECORD_AUDIO", 64);
        permissionFlags.put("android.permission.WRITE_EXTERNAL_STORAGE", 0);
        permissionFlags.put("android.permission.READ_CONTACTS", 8);
        permissionFlags.put("android.permission.WRITE_CONTACTS", 8);
        permissionFlags.put("android.permission.GET_ACCOUNTS", 8);
        permissionFlags.put("android.permission.READ_PHONE_STATE", 32);
        permissionFlags.put("android.permission.CALL_PHONE", 32);
        permissionFlags.put("com.android.voicemail.permission.ADD_VOICEMAIL", 32);
        permissionFlags.put("android.permission.USE_SIP", 32);
        permissionFlags.put("android.permission.PROCESS_OUTGOING_CALLS", 32);
        permissionFlags.put("android.permission.SEND_SMS", 128);
        permissionFlags.put("android.permission.RECEIVE_SMS", 128);
        permissionFlags.put("android.permission.READ_SMS", 128);
        permissionFlags.put("android.permission.RECEIVE_WAP_PUSH", 128);
        permissionFlags.put("android.permission.RECEIVE_MMS", 128);
        permissionFlags.put("android.permission.BROADCAST_SMS", 128);

        // Registered only from API 16, so on older devices these permissions have no flag, and the
        // matching block below leaves them without a group as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            permissionFlags.put("android.permission.READ_EXTERNAL_STORAGE", 0);
            permissionFlags.put("android.permission.READ_CALL_LOG", 32);
            permissionFlags.put("android.permission.WRITE_CALL_LOG", 32);
        }

        // BODY_SENSORS is registered only from API 20.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH){
            permissionFlags.put("android.permission.BODY_SENSORS",16);
        }



        permissionGroups = new HashMap<>();

        permissionGroups.put("android.permission.READ_CALENDAR", R.string.calendar_permission);
        permissionGroups.put("android.permission.WRITE_CALENDAR", R.string.calendar_permission);
        permissionGroups.put("android.permission.CAMERA", R.string.camera_permission);
        permissionGroups.put("android.permission.ACCESS_FINE_LOCATION", R.string.location_permission);
        permissionGroups.put("android.permission.ACCESS_COARSE_LOCATION", R.string.location_permission);
        permissionGroups.put("android.permission.RECORD_AUDIO", R.string.microphone_permission);
        permissionGroups.put("android.permission.WRITE_EXTERNAL_STORAGE", R.string.storage_permission);
        permissionGroups.put("android.permission.READ_CONTACTS", R.string.contacts_permission);
        permissionGroups.put("android.permission.WRITE_CONTACTS", R.string.contacts_permission);
        permissionGroups.put("android.permission.GET_ACCOUNTS", R.string.contacts_permission);
        permissionGroups.put("android.permission.READ_PHONE_STATE", R.string.phone_permission);
        permissionGroups.put("android.permission.CALL_PHONE", R.string.phone_permission);
        permissionGroups.put("com.android.voicemail.permission.ADD_VOICEMAIL", R.string.phone_permission);
        permissionGroups.put("android.permission.USE_SIP", R.string.phone_permission);
        permissionGroups.put("android.permission.PROCESS_OUTGOING_CALLS", R.string.phone_permission);
        permissionGroups.put("android.permission.SEND_SMS", R.string.sms_permission);
        permissionGroups.put("android.permission.RECEIVE_SMS", R.string.sms_permission);
        permissionGroups.put("android.permission.READ_SMS", R.string.sms_permission);
        permissionGroups.put("android.permission.RECEIVE_WAP_PUSH", R.string.sms_permission);
        permissionGroups.put("android.permission.RECEIVE_MMS", R.string.sms_permission);
        permissionGroups.put("android.permission.BROADCAST_SMS", R.string.sms_permission);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            permissionGroups.put("android.permission.READ_EXTERNAL_STORAGE", R.string.storage_permission);
            permissionGroups.put("android.permission.READ_CALL_LOG", R.string.phone_permission);
            permissionGroups.put("android.permission.WRITE_CALL_LOG", R.string.phone_permission);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH){
            permissionGroups.put("android.permission.BODY_SENSORS",R.string.sensors_permission);
        }

        groupAlertContents = new SparseIntArray();
        groupAlertContents.put(R.string.storage_permission, R.string.request_permission_content_alert_storage);
        groupAlertContents.put(R.string.camera_permission, R.string.request_permission_content_alert_camera);
        groupAlertContents.put(R.string.microphone_permission, R.string.request_permission_content_alert_microphone);
        groupAlertContents.put(R.string.location_permission, R.string.request_permission_content_alert_location);
        groupAlertContents.put(R.string.phone_permission, R.string.request_permission_content_alert_phone);

        // 纯设置页使用，替换groupAlertContents中除去纯设置后所有的内容
        groupSettingContents = new SparseIntArray();
        // Storage and phone use go-to-settings wording, while camera, microphone and location
        // reuse their alert text.
        groupSettingContents.put(R.string.storage_permission, R.string.request_permission_content_go_to_setting_storage);
        groupSettingContents.put(R.string.camera_permission, R.string.request_permission_content_alert_camera);
        groupSettingContents.put(R.string.microphone_permission, R.string.request_permission_content_alert_microphone);
        groupSettingContents.put(R.string.location_permission, R.string.request_permission_content_alert_location);
        groupSettingContents.put(R.string.phone_permission, R.string.request_permission_content_go_to_setting_phone);

        groupUsageItems = new SparseArray<>();
        {
            // Each block builds the single UsageItem instance for one group. The same instance is
            // returned for every permission of that group, which lets the dialog's set show it
            // once.
            PermissionUsageDialog.UsageItem item = new PermissionUsageDialog.UsageItem();
            item.icon = R.drawable.uxkit_widget__ic_permission_storage;
            item.title = R.string.uxkit_widget__allow_storage_permission;
            item.content = R.string.uxkit_widget__save_processed_pictures;
            groupUsageItems.put(R.string.storage_permission, item);
        }

        {
            PermissionUsageDialog.UsageItem item = new PermissionUsageDialog.UsageItem();
            item.icon = R.drawable.uxkit_widget__ic_permission_location;
            item.title = R.string.uxkit_widget__allow_access_location;
            item.content = R.string.uxkit_widget__add_locations_information_to_pictures;
            groupUsageItems.put(R.string.location_permission, item);
        }

        {
            PermissionUsageDialog.UsageItem item = new PermissionUsageDialog.UsageItem();
            item.icon = R.drawable.uxkit_widget__ic_permission_telephony;
            item.title = R.string.uxkit_widget__allow_access_telephone;
            item.content = R.string.uxkit_widget__help_improve_user_experience;
            groupUsageItems.put(R.string.phone_permission, item);
        }

        {
            PermissionUsageDialog.UsageItem item = new PermissionUsageDialog.UsageItem();
            item.icon = R.drawable.uxkit_widget__ic_permission_camera;
            item.title = R.string.uxkit_widget__allow_access_camera;
            item.content = R.string.uxkit_widget__open_to_capture_photos;
            groupUsageItems.put(R.string.camera_permission, item);
        }

        {
            PermissionUsageDialog.UsageItem item = new PermissionUsageDialog.UsageItem();
            item.icon = R.drawable.uxkit_widget__ic_permission_microphone;
            item.title = R.string.uxkit_widget__allow_access_microphone;
            item.content = R.string.uxkit_widget__open_to_record_audio;
            groupUsageItems.put(R.string.microphone_permission, item);
        }

        //纯设置页白名单
        dialogGroups = new HashSet<>();
        // Only storage and camera are here, so needsDialog is true only for their permissions.
        // These are re-prompted after a plain denial and offered the settings dialog after a
        // permanent one.
        dialogGroups.add(R.string.storage_permission);
        dialogGroups.add(R.string.camera_permission);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Builds the panel only if none exists, so repeated resumes reuse it. onStop clears it, so
        // it is rebuilt when the activity returns to the foreground.
        if (AppConfig.getLocalTestFlag()) {
            if (configPanel == null) {
                final ViewGroup contentView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
                // Options come from the ConfigSubTest.xml asset, parsed into entries and attached
                // over the content view.
                InputStream inputStream = ConfigLoader.instance().forContext(getApplicationContext()).openAsset("ConfigSubTest.xml");
                List<ConfigEntry> mEntrys = ConfigLoader.instance().forContext(getApplicationContext()).parse(inputStream);
                configPanel = new DebugPanel(getApplicationContext());
                configPanel.setOptions(mEntrys);
                configPanel.attachTo(contentView);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();

        // Dismisses and drops the panel so the next onResume attaches a fresh one.
        if (AppConfig.getLocalTestFlag()) {
            if (configPanel != null) {
                configPanel.dismiss();
                configPanel = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy. Both helpers swallow their own failures, so a missing
        // framework class or field cannot break teardown.
        clearGestureBoostManagerLeak();
        clearInputMethodLeak(this);
    }

    /**
     * 判断传入的权限中是否存在需要弹出设置窗的权限，若有，则继续显示设置窗
     *
     * @param permissions 权限列表
     */
    private void showPermissionDialog(String[] permissions) {
        // Shows at most one go-to-settings dialog, listing all given permissions, as soon as one
        // of them is in the storage or camera group. For example, READ_CONTACTS with CAMERA shows
        // it, but READ_CONTACTS alone shows nothing.
        for (String permission : permissions) {
            if (needsDialog(permission)) {
                //显示去设置权限的界面（不可再次请求权限）
                final Dialog dialog = createPermissionDialog(permissions);
                if (dialog != null) {
                    dialog.show();
                }
                return;
            }
        }
    }

    /**
     * 向用户真正申请

     * @param permissions 需要申请的权限
     * @param permissionCallback 回调
     */
    public void requestPermissions(String[] permissions, PermissionCallback permissionCallback){
        // Stored before any branch so onRequestPermissionsResult can reach it after the system
        // prompt.
        this.permissionCallback = permissionCallback ;
        // Runtime permission checks exist only from API 23. Below that, the else branch reports
        // every permission as granted at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //剔除已授权的权限
            final String[] ungranted = getUngrantedPermissions(permissions);
            if (ungranted.length == 0) {
                // With nothing left to ask, the original array, including entries that were
                // already granted, is reported as granted and the callback is released.
                this.permissionCallback.onPermissionsGranted(permissions);
                this.permissionCallback = null;
            } else if (PermissionCompatActivity.hasAlertContent(ungranted)) {
                /* *
                 * 获取给定权限中可以弹出请求权限对话框的权限（不包括不再请求的权限）。
                 * 若存在可以弹出对话框的权限，则弹出对话框。否则判断是否含有需要弹窗的权限。
                 * 若有，则按回调结果显示去设置Dialog，否则回调拒绝
                 */
                if (getRequestablePermissions(ungranted).length > 0) {
                    // Some permission can still show the system prompt, so an explanation comes
                    // first. The subclass hook gets a runnable that requests and marks the
                    // ungranted set, and when the hook returns null the usage dialog is used,
                    // whose OK button does the same. The callback stays set for the result.
                    Dialog alertDialog = createRationaleDialog(PermissionRequestRunnable.create(PermissionCompatActivity.this, ungranted), ungranted);
                    if (null == alertDialog) {
                        alertDialog = createUsageDialog(ungranted);
                    }
                    if (alertDialog != null) {
                        alertDialog.show();
                    }
                } else if (this.permissionCallback != null) {
                    // Every ungranted permission was asked before and shows no rationale, so the
                    // system would not prompt again. Unless storage or camera is among them, the
                    // request ends as denied.
                    final boolean anyNeedsDialog = PermissionCompatActivity.anyNeedsDialog(ungranted);
                    if (!anyNeedsDialog){
                        this.permissionCallback.onPermissionsDenied(ungranted);
                        this.permissionCallback = null;
                        return;
                    }
                    // The callback decides whether to offer the settings dialog. If it returns
                    // false, nothing is shown and the callback is kept.
                    final boolean shouldShowRationale = this.permissionCallback.shouldShowRationale(ungranted);
                    if (shouldShowRationale){
                        // The dialog is built inside this call while the callback is still set,
                        // because createPermissionDialog reads canRequest from it. Only afterwards
                        // is the callback cleared.
                        showPermissionDialog(ungranted);
                        this.permissionCallback = null;
                    }
                }
            } else {
                // No requested group has explanation text (for example only calendar or contacts),
                // so the system prompt is shown directly with the ORed group bits as request code.
                // The permissions are then marked as asked, so a later false rationale counts as
                // permanent denial.
                ActivityCompat.requestPermissions(PermissionCompatActivity.this, ungranted, PermissionCompatActivity.getPermissionFlags(ungranted));
                markPermissionAsked(ungranted);
            }
        } else {
            this.permissionCallback.onPermissionsGranted(permissions);//sdk小的话直接执行
            this.permissionCallback = null;
        }
    }

    // 请求权限并记录为已请求过
    static void requestPermissionsAndMark(PermissionCompatActivity activity, String[] permissions) {
        // Same request-and-mark pair as the direct path, package-private so
        // PermissionRequestRunnable can trigger it later.
        ActivityCompat.requestPermissions(activity, permissions, getPermissionFlags(permissions));
        activity.markPermissionAsked(permissions);
    }

    private Dialog createPermissionDialog(String... permissions) {
        // Without a callback canRequest is treated as true, so both buttons also finish the
        // activity.
        return buildGoToSettingsDialog(permissionCallback == null ? true : permissionCallback.canRequest(), permissions);
    }

    /**
     * Builds a non-cancelable dialog whose message joins the settings text of each distinct group
     * in first-seen order. For example, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE and CAMERA
     * append the storage text once, then the camera text. Go-to-settings opens the app's details
     * page, and when canRequest is true both buttons also finish this activity.
     */
    public Dialog buildGoToSettingsDialog(boolean canRequest, String... permissions) {
        StringBuilder contentStringBuilder = new StringBuilder();
        List<Integer> collectedResId = new ArrayList<>();
        for (String permission : permissions) {
            // Unboxed, so each permission must be a key of permissionGroups.
            int permissionGroupResId = permissionGroups.get(permission);
            // collectedResId skips a group whose text is already appended.
            if (permissionGroupResId != 0 && !collectedResId.contains(permissionGroupResId)) {
                try {
                    // A group without settings text, such as contacts, reads resource 0. getString
                    // then throws NotFoundException, which is logged, and that group is left out
                    // of the message.
                    String group = getResources().getString(groupSettingContents.get(permissionGroupResId));
                    if (!TextUtils.isEmpty(permission)) {
                        contentStringBuilder.append(group);
                        collectedResId.add(permissionGroupResId);
                    }
                } catch (Resources.NotFoundException e) {
                    Debug.log("PermissionCompatActivity", "字符串资源未找到");
                    e.printStackTrace();
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.request_permission_title).setPositiveButton(R.string.request_permission_go_to_setting,
                (dialog, which) -> {
                    openAppSettings(PermissionCompatActivity.this);
                    if (canRequest) {
                        finish();
                    }
                }).setNegativeButton(R.string.request_permission_deny,
                (dialog, which) -> {
                    if (canRequest) {
                        finish();
                    }
                });
        builder.setMessage(contentStringBuilder.toString());
        builder.setCancelable(false);
        return builder.create();
    }

    //子类若想拥有弹窗功能（覆写该方法并，注册的结果在 onRequestPermissionsResult()中回调）
    protected Dialog createRationaleDialog(Runnable runnable, String... permissions) {
        // The default hook returns null, which makes every caller fall back to createUsageDialog.
        // An override is given a runnable that issues the request, whose result then arrives in
        // onRequestPermissionsResult.
        return null;
    }

    /**
     * Adds one usage row per distinct group. Groups without a UsageItem, such as calendar, add no
     * row, and because the dialog keeps rows in a set, the shared per-group instance appears once
     * even for both READ and WRITE storage. OK requests the whole permissions array, not only the
     * groups shown.
     */
    public Dialog createUsageDialog(String... permissions) {
        PermissionUsageDialog usageDialog = new PermissionUsageDialog(this);
        for (String permission : permissions) {
            int permissionGroupResId = permissionGroups.get(permission);
            if (permissionGroupResId != 0) {
                PermissionUsageDialog.UsageItem item = groupUsageItems.get(permissionGroupResId);
                if(null != item){
                    usageDialog.addUsageItem(item);
                }
            }
        }
        // The dialog calls this listener before dismissing itself.
        usageDialog.setOnOkClickListener(view -> {
            ActivityCompat.requestPermissions(PermissionCompatActivity.this, permissions, getPermissionFlags(permissions));
            markPermissionAsked(permissions);
        });
        return usageDialog;
    }

    /**
     * 获取permissions中可以弹出请求权限对话框的权限，不包括选择了「不再提醒」的权限
     *
     * @param permissions 权限列表
     * @return 能弹窗的权限，或者是已经弹过窗的权限
     */
    private String[] getRequestablePermissions(String... permissions) {
        // Collects permissions for which the system prompt can still appear. Only the result's
        // length is used, by requestPermissions.
        List<String> requestablePermissions = new ArrayList<>();

        for (String permission : permissions) {

            final boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            final boolean permissionAsked = isPermissionAsked(permission);
            boolean isPermissionDeny = false;
            // shouldShowRequestPermissionRationale is false both before the first request and
            // after "don't ask again", so the stored asked flag tells the two apart: false plus
            // asked means permanently denied.
            if (!shouldShowRequestPermissionRationale && permissionAsked) {  // 判断用户是否点击两次不再提示
                isPermissionDeny = true;
            }
            // The first pass keeps storage and camera permissions that are not permanently denied.
            if (needsDialog(permission) && !isPermissionDeny) {
                requestablePermissions.add(permission);
            }
        }

        // The second pass keeps any permission that has a rationale or was never asked, so one
        // permission can be added by both passes. For example, a never-asked CAMERA is added twice
        // and the array has length 2, which the caller only compares with 0.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission) || !isPermissionAsked(permission)) {
                requestablePermissions.add(permission);
            }
        }

        return requestablePermissions.toArray(new String[requestablePermissions.size()]);
    }

    /**
     * False until markPermissionAsked has run for this permission. The flag is read from the
     * PERMISSION_TABLE table, keyed by the permission string.
     */
    private boolean isPermissionAsked(String permission){
        return SharedPreferencesUtils.getBoolean("PERMISSION_TABLE", permission, false);
    }

    /**
     * Called right after each system request is issued, so the flag is set even if the user
     * dismisses the prompt.
     */
    private void markPermissionAsked(String... permissions){
        for (String p : permissions) {
            SharedPreferencesUtils.putBoolean("PERMISSION_TABLE", p, true);
        }
    }

    /**
     * Keeps the input order. An empty result means everything is already granted.
     */
    private String[] getUngrantedPermissions(String[] permissions){
        List<String> ungrantedList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(PermissionCompatActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                ungrantedList.add(permission);  // 返回用户未授权的权限对应的字符串
            }
        }
        return ungrantedList.toArray(new String[ungrantedList.size()]);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty array arrives when the request was interrupted. Nothing is reported and the
        // callback stays set.
        if (permissions.length == 0) {
            return;
        }
        // Raw results are forwarded before any grant or denial decision.
        if (permissionCallback != null) {
            permissionCallback.onRequestPermissionsResult(permissions, grantResults);
        }

        // allGranted stays true only if every result is granted. deniedPermissions is non-null
        // whenever allGranted turns false.
        boolean allGranted = true;
        List<String> deniedPermissions = null;

        // grantResults is read at the same index as permissions, so both arrays must have equal
        // length.
        for (int i = 0; i < permissions.length; i++) {  // 循环遍历权限
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (allGranted) {
                    allGranted = false;
                }

                if (deniedPermissions == null) {
                    deniedPermissions = new ArrayList<>();
                }
                deniedPermissions.add(permissions[i]);

            }
        }

        if (allGranted) {
            // 已经通过的权限
            if (permissionCallback != null) {
                // Reports the full result array as granted and releases the callback.
                permissionCallback.onPermissionsGranted(permissions);
                permissionCallback = null;
            }
            return;
        }

        // 权限被永久拒绝的 / 第一次授权便被拒绝的
        String[] permissionStrings = new String[deniedPermissions.size()];
        deniedPermissions.toArray(permissionStrings);

        // isCancelled becomes true if any denied permission still shows a rationale, that is, it
        // was refused without "don't ask again".
        boolean isCancelled = false;
        for (String permission : permissionStrings) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                isCancelled = true;
                break;
            }
        }

        if (isCancelled) {

            //过滤出需要给用户展示弹窗的权限(纯设置页)
            List<String> permissionsNeedDialog = new ArrayList<>();
            // Only denied storage and camera permissions are prompted again. For example, CAMERA
            // and RECORD_AUDIO both refused with a rationale gives dialogPermissions = [CAMERA].
            for (String permission : permissionStrings) {
                final Integer permissionInt = permissionGroups.get(permission);
                if (PermissionCompatActivity.dialogGroups.contains(permissionInt)) {
                    permissionsNeedDialog.add(permission);
                }
            }
            if (permissionsNeedDialog.size() > 0) {
                final String[] dialogPermissions = new String[permissionsNeedDialog.size()];
                permissionsNeedDialog.toArray(dialogPermissions);
                // The explanation dialog returns early and the callback stays set, so the new
                // request's result comes back here for the same callback.
                Dialog alertDialog = createRationaleDialog(() -> {
                    ActivityCompat.requestPermissions(PermissionCompatActivity.this, dialogPermissions, getPermissionFlags(dialogPermissions));
                    markPermissionAsked(dialogPermissions);
                }, dialogPermissions);
                if (null == alertDialog) {
                    alertDialog = createUsageDialog(dialogPermissions);
                }
                if (alertDialog != null) {
                    alertDialog.show();
                }
                return;
            }

            // A plain refusal with no storage or camera permission ends the request as denied.
            if (permissionCallback != null) {
                permissionCallback.onPermissionsDenied(permissionStrings);
                permissionCallback = null;
            }
        } else {
            if (permissionCallback != null) {
                // Every denied permission is permanently denied here. As in requestPermissions,
                // sets without storage or camera end as denied, and otherwise the callback may opt
                // into the settings dialog.
                final boolean anyNeedsDialog = PermissionCompatActivity.anyNeedsDialog(permissionStrings);

                if (!anyNeedsDialog){
                    permissionCallback.onPermissionsDenied(permissionStrings);
                    permissionCallback = null;
                    return;
                }
                final boolean shouldShowRationale = permissionCallback.shouldShowRationale(permissionStrings);
                if (shouldShowRationale){
                    showPermissionDialog(permissionStrings);
                    permissionCallback = null;
                }
            }
        }
    }

    //权限分组解释
    private static boolean hasAlertContent(String... permissions) {
        // True as soon as one permission's group has alert text. SparseIntArray returns 0 for
        // missing keys, so groups outside the five alert groups fail the > 0 test.
        for (String permission : permissions) {
            final int permissionGroupResId = permissionGroups.get(permission);
            if (groupAlertContents.get(permissionGroupResId) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * ORs each permission's group bit into the request code. For example, CAMERA (2) and
     * RECORD_AUDIO (64) give 66, and adding WRITE_EXTERNAL_STORAGE (0) leaves 66. With every group
     * present the result is 510.
     */
    private static int getPermissionFlags(String[] permissions) {
        int flags = 0;
        for (String p : permissions) {
            flags |= permissionFlags.get(p);
        }
        return flags;
    }

    //判断该权限是否需要重复弹窗
    public static boolean needsDialog(String permission){
        // An unknown permission maps to null, which the set does not contain, so the result is
        // false.
        return dialogGroups.contains(permissionGroups.get(permission));
    }

    //判断权限数组中是否包含需重复弹窗的权限
    public static boolean anyNeedsDialog(String[] permissions){
        for (String permission : permissions) {
            if ( needsDialog(permission)){
                return true;
            }
        }
        return false;
    }

    /**
     * 打开本应用设置页
     *
     * @param activity the context to open setting.
     */
    public static void openAppSettings(Activity activity) {
        // Opens the system details page for this app's package. FLAG_ACTIVITY_NEW_TASK starts it
        // in its own task.
        final Intent intent = new Intent(
                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }


    /**
     * 在onDestroy时清除GestureBoostManager对当前Activity的引用
     */
    private void clearGestureBoostManagerLeak() {
        // Reads the static sGestureBoostManager singleton by reflection and nulls its mContext
        // only if it points at this activity, so a context that belongs to another activity is
        // left alone. On devices without that class or those fields the exception is swallowed and
        // nothing changes.
        try {
            final Class gestureBoostManagerClass = Class.forName("android.gestureboost.GestureBoostManager");
            final Field instanceField = gestureBoostManagerClass.getDeclaredField("sGestureBoostManager");
            instanceField.setAccessible(true);
            // For a static field the argument is ignored, so passing the Class object still
            // returns the singleton.
            final Object instanceManager = instanceField.get(gestureBoostManagerClass);

            final Field activityContextField = gestureBoostManagerClass.getDeclaredField("mContext");
            activityContextField.setAccessible(true);
            final Object mContext = activityContextField.get(instanceManager);

            if (mContext == this) {
                activityContextField.set(instanceManager, null);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * 判断输入管理器是否引用当前Activity，若是则在onDestory清理掉，防止内存泄露
     *
     * @param destContext destContext  所要判断的Activity
     */
    private static void clearInputMethodLeak(Context destContext) {
        if (null == destContext) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null == imm) {
            return;
        }
        // Each named field of the input method manager is checked in its own try, so a field
        // missing on this platform version is skipped and the loop moves on.
        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView", "mLastSrvView"};
        Field f = null;
        Object oView = null;
        for (String param : arr) {
            try {
                f = imm.getClass().getDeclaredField(param);
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }
                oView = f.get(imm);
                // A held view is cleared only when its window's content view was created with this
                // activity as context, so views of other activities stay. If that context is not
                // an Activity, the cast fails and the catch skips the field.
                if (oView != null && oView instanceof View) {
                    Activity activity = (Activity) ((View) oView).getRootView().findViewById(android.R.id.content).getContext();
                    if (activity == destContext) {
                        f.set(imm, null);
                    }
                }
            } catch (Throwable ignore) {
            }
        }
    }

}
