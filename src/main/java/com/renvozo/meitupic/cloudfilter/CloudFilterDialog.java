/*
 * A modal message dialog with a reselect button and a close button, whose texts come from the
 * constructor. Touches outside do not cancel it. The DismissCallback set through setCallback runs
 * on back press and on close, but not on reselect.
 */
package com.renvozo.meitupic.cloudfilter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvozo.resources.R;

public class CloudFilterDialog extends AlertDialog implements View.OnClickListener {

	private String message;
	private String buttonText;
	private View.OnClickListener reselectListener;
	private DismissCallback callback;

	public void setCallback(DismissCallback callback) {
		this.callback = callback;
	}

	public CloudFilterDialog(Context context, String message, String buttonText, View.OnClickListener listener) {
		super(context, R.style.spinning_balls_waiting_dialog);
		// The owner activity is set only for an Activity context; with any other context the
		// default reselect action finds no activity and does nothing.
		if (context instanceof Activity) {
			setOwnerActivity((Activity)context);
		}
		this.message = message;
		this.buttonText = buttonText;
		this.reselectListener = listener;
		setCanceledOnTouchOutside(false);
	}

	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cloud_filter_module_dialog);
        Button btnReselect = (Button)findViewById(R.id.cf_btn_reselect);
        // A supplied listener fully replaces the default reselect handling in onClick.
        if (reselectListener != null) {
			btnReselect.setOnClickListener(reselectListener);
		} else {
			btnReselect.setOnClickListener(this);
		}
        btnReselect.setText(buttonText);
		findViewById(R.id.cf_btn_close).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.cf_text);
        textView.setText(message);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (callback != null) {
			callback.onDismiss();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cf_btn_reselect) {
			// The default reselect closes the whole owner activity, not just the dialog.
			Activity activity = getOwnerActivity();
			if (activity != null) {
				activity.finish();
			}
		} else if (v.getId() == R.id.cf_btn_close) {
			if (callback != null) {
				callback.onDismiss();
			}
			this.dismiss();
		}
	}

	public interface DismissCallback {
		void onDismiss();
	}
}
