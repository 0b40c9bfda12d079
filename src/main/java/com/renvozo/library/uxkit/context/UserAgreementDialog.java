/*
 * Full-width, bottom-anchored agreement dialog that records acceptance in shared preferences.
 * needsAgreement reads the same PERMISSION_TABLE flag that a tap on the accept button writes, so
 * callers can show the dialog only while it is unset. The user-agreement and privacy-policy
 * buttons only notify the listener. Back needs two presses within two seconds to dismiss the
 * dialog and report onExit, and a touch outside does not cancel it. The listener is optional, and
 * each callback is skipped while it is null.
 */
package com.renvozo.library.uxkit.context;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.prefs.SharedPreferencesUtils;
import com.renvozo.res.R;

/**
 * 用户协议弹窗
 */
public class UserAgreementDialog extends AlertDialog implements View.OnClickListener {

	private AgreementListener listener;

	public void setListener(AgreementListener listener) {
		this.listener = listener;
	}

	protected UserAgreementDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			window.setWindowAnimations(R.style.uxkit_dialog__common_items_dialog_animation_style);
		}


		View contentView = View.inflate(BaseApplication.getApplication(), R.layout.uxkit_widget__user_agreement_window, null);
		contentView.findViewById(R.id.btn_user_agreement).setOnClickListener(this);
		contentView.findViewById(R.id.btn_privacy_policy).setOnClickListener(this);
		contentView.findViewById(R.id.btn_accept).setOnClickListener(this);
		setContentView(contentView);
		setCanceledOnTouchOutside(false);
	}

	private Toast exitToast;
	private long lastBackPressTime;

	@Override
	public void onBackPressed() {
		long currentTimeMillis = System.currentTimeMillis();
		// lastBackPressTime starts at 0, so the first press always shows the toast. For example, a
		// press at t and another at t+1500 ms dismisses the dialog, but a second press at t+2500
		// ms shows the toast again and restarts the window.
		if (currentTimeMillis - lastBackPressTime > 2000) {
			exitToast = Toast.makeText(BaseApplication.getApplication(), R.string.main_repeat_exit, Toast.LENGTH_SHORT);
			exitToast.setGravity(Gravity.CENTER, 0, 0);
			exitToast.show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			if (exitToast != null) {
				exitToast.cancel();
			}
			super.onBackPressed();
			if (listener != null) {
				listener.onExit();
			}
		}
	}

	public static boolean needsAgreement() {
		return !SharedPreferencesUtils.getBoolean("PERMISSION_TABLE", "sp_key_has_agreed_user_agreement", false);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_user_agreement) {
			if (listener != null) {
				listener.onUserAgreementClick();
			}
		} else if (id == R.id.btn_privacy_policy) {
			if (listener != null) {
				listener.onPrivacyPolicyClick();
			}
		} else if (id == R.id.btn_accept) {
			// The flag is written before dismiss and onAccept, so needsAgreement already returns
			// false by the time the listener runs.
			SharedPreferencesUtils.putBoolean("PERMISSION_TABLE", "sp_key_has_agreed_user_agreement", true);
			dismiss();
			if (listener != null) {
				listener.onAccept();
			}
		}
	}

	public interface AgreementListener {
		void onUserAgreementClick();

		void onPrivacyPolicyClick();

		void onAccept();

		void onExit();
	}

	public static class IntHolder {
		public int value;

		public IntHolder(int value) {
			this.value = value;
		}
	}
}
