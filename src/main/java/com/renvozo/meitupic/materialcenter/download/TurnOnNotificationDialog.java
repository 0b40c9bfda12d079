/*
 * Dialog that asks the user to turn on app notifications, together with its Launcher. The Launcher
 * shows the dialog only when notifications are disabled and the version-keyed shown record allows
 * it. The close button and back both dismiss it. The notify-me button opens the system
 * notification settings for this app, reports a click event and dismisses, but only while the
 * owner activity is alive.
 */
package com.renvozo.meitupic.materialcenter.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;

import com.renvozo.analytics.EventReporter;
import com.renvozo.framework.R;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.codingUtil.ShownValueRecord;
import com.renvozo.meitupic.materialcenter.core.common.StatKeys;
import com.renvozo.mtxx.config.AppConfig;

/**
 * 引导用户开启通知的dialog
 */

public class TurnOnNotificationDialog extends AlertDialog implements View.OnClickListener {

    public TurnOnNotificationDialog(Context context) {
        super(context, R.style.material_style_dialog);

        // Only an Activity context sets an owner. With any other context, getOwnerActivity returns
        // null and the notify-me button does nothing.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.modular_framework__turn_on_notification_dialog_layout);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_notify_me).setOnClickListener(this);
    }

    private void close() {
        dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        close();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_close) {
            close();
        } else if (id == R.id.btn_notify_me) {
            Activity activity = getOwnerActivity();
            // isDestroyed exists only from API 17, so older versions check only isFinishing.
            // Settings are never started from a finishing or destroyed activity.
            if (activity != null && !activity.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())) {
                openNotificationSettings(activity);
                EventReporter.onEvent(StatKeys.pushWindowClick);
                dismiss();
            }
        }
    }

    public void openNotificationSettings(Activity activity) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // API 26 and up pass the package through EXTRA_APP_PACKAGE. API 21 to 25 use the
            // app_package and app_uid extras. Older versions open the app details screen through a
            // package: URI instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {       // O or above
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 5.0 and above
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", activity.getPackageName());
                intent.putExtra("app_uid", activity.getApplicationInfo().uid);
            } else { // below 5.0
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
            }

            activity.startActivity(intent);
        } catch (Exception e) {
            Debug.error("TurnOnNotificationDialog", "can not open notification setting activity!");
            e.printStackTrace();
        }
    }

    public static class Launcher {

        private TurnOnNotificationDialog dialog;
        private ShownValueRecord spHelper;

        public void launch(Activity activity) {
            // Checked through the application context, so the result does not depend on the
            // activity passed in.
            boolean enabled = NotificationManagerCompat.from(BaseApplication.getApplication()).areNotificationsEnabled();
            if (!enabled) {
                spHelper = new ShownValueRecord("sp_key_turn_on_notification_dialog_shown_versions", String.valueOf(AppConfig.getInstance().getVersionCode()));
                if (spHelper.shouldShow()) {
                    dialog = new TurnOnNotificationDialog(activity);
                    dialog.show();
                    EventReporter.onEvent(StatKeys.pushWindowShow);
                    // Marked right after showing, so the record counts the dialog as shown even if
                    // the user closes it at once.
                    spHelper.markShown();
                }
            }
        }
    }
}
