/*
 * Shows either a spinning wait dialog with a message or, with style 1, a horizontal progress
 * dialog with title, count, percentage and a negative button. Setters called before onCreate only
 * store their values. onCreate inflates the chosen layout and replays those values onto the views;
 * after that, setters write straight to the views. In the horizontal style each change queues one
 * refresh on a handler that reads the bar back and formats both texts. dismiss is deferred through
 * a handler and goes ahead only while the owning Activity is not finishing.
 */
package com.renvozo.library.uxkit.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.res.R;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;

public class ProgressDialog extends AlertDialog {

	private static final int			HORIZONTAL_DIALOG	= 1;
	/**
	 * Read by onCreate to pick the layout, so it must be set before the dialog is first created.
	 */
	private int			style				= 0;							// 0 spinning, 1 horizontal

	private CharSequence				message;
	private boolean						indeterminate;

	private int							progress;
	private int							secondaryProgress;
	private int							max;
	private int							progressIncrement;
	private int							secondaryIncrement;

	private Drawable					progressDrawable;
	private Drawable					indeterminateDrawable;
	/**
	 * Holds the dialog weakly, so a queued refresh does not keep a discarded dialog alive.
	 */
	private Handler						updateHandler		= new ProgressHandler(this);
	private Handler dismissHandler = new Handler();

	private ProgressBar					progressBar;
	private TextView					messageView;
	private TextView					titleView,percentView;
	private View						titleDivider;
	private TextView					speedView;
	private TextView					negativeButton;
	private String						progressFormat;
	private NumberFormat				percentFormat;

	private String						title;
	private String						negativeText;

	private View.OnClickListener		negativeListener;
	
	private WeakReference<Context> contextRef;
	

	public ProgressDialog(Context context) {
		this(context, R.style.progressDialog);
	}

	public ProgressDialog(Context context, int theme) {
		super(context, theme);
		this.contextRef = new WeakReference<Context>(context);
		initDefaults();
	}

	private void initDefaults() {
		// %1d and %2d are field widths, not argument indexes: progress 5 with max 100 gives
		// "5/100", and with max 7 gives "5/ 7".
		progressFormat = "%1d/%2d";
		percentFormat = NumberFormat.getPercentInstance();
		// With no fraction digits, 0.456 shows as 46%.
		percentFormat.setMaximumFractionDigits(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = LayoutInflater.from(getContext());
		if (style == HORIZONTAL_DIALOG) {
			View layout = inflater.inflate(R.layout.uxkit_dialog__common_progress_dialog, null);

			titleView = (TextView) layout.findViewById(R.id.title);
			titleDivider = layout.findViewById(R.id.title_divider);
			progressBar = (ProgressBar) layout.findViewById(R.id.progress);
			speedView = (TextView) layout.findViewById(R.id.tvw_speed);
			percentView = (TextView) layout.findViewById(R.id.tvw_progress);
			negativeButton = (Button) layout.findViewById(R.id.btn_negative);

			setContentView(layout, new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(DensityUtil.dip2px(300f),
					ViewGroup.LayoutParams.WRAP_CONTENT)));
		} else {
			View layout = inflater.inflate(R.layout.uxkit_dialog__spinning_balls_wait_dialog_layout, null);
			messageView = (TextView) layout.findViewById(R.id.title);
			setContentView(layout);
		}

		// Max is replayed before progress so the bar's default max does not clamp the stored
		// progress; for example max 500 then progress 300. Zero values are not replayed, and
		// increments go on after the absolute values.
		if (max > 0) {
			setMax(max);
		}
		if (progress > 0) {
			setProgress(progress);
		}
		if (secondaryProgress > 0) {
			setSecondaryProgress(secondaryProgress);
		}
		if (progressIncrement > 0) {
			incrementProgressBy(progressIncrement);
		}
		if (secondaryIncrement > 0) {
			incrementSecondaryProgressBy(secondaryIncrement);
		}
		if (progressDrawable != null) {
			setProgressDrawable(progressDrawable);
		}
		if (indeterminateDrawable != null) {
			setIndeterminateDrawable(indeterminateDrawable);
		}
		if (message != null) {
			setMessage(message);
		}
		// These three are applied even when never set; a null or empty title hides the title and
		// its divider in the horizontal layout.
		setTitleText(title);
		setNegativeButton(negativeText, negativeListener);
		setIndeterminate(indeterminate);
		// Queues the first count and percent text for the horizontal layout.
		updateProgressUi();
	}

	@Override
	public void onStart() {
		super.onStart();
		shown = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		shown = false;
	}

	private boolean	shown;

	public void setProgress(int val) {
		// Until onCreate has built the bar the value is only stored.
		if (progressBar != null) {
			progressBar.setProgress(val);
			updateProgressUi();
		} else {
			progress = val;
		}
	}

	public void setSecondaryProgress(int secondaryProgress) {
		if (progressBar != null) {
			progressBar.setSecondaryProgress(secondaryProgress);
			updateProgressUi();
		} else {
			this.secondaryProgress = secondaryProgress;
		}
	}

	public void setMax(int max) {
		if (progressBar != null) {
			progressBar.setMax(max);
			updateProgressUi();
		} else {
			this.max = max;
		}
	}

	public void incrementProgressBy(int diff) {
		if (progressBar != null) {
			progressBar.incrementProgressBy(diff);
			updateProgressUi();
		} else {
			// Increments made before creation add up; +5 and then +3 are replayed once as +8.
			progressIncrement += diff;
		}
	}

	public void incrementSecondaryProgressBy(int diff) {
		if (progressBar != null) {
			progressBar.incrementSecondaryProgressBy(diff);
			updateProgressUi();
		} else {
			secondaryIncrement += diff;
		}
	}

	public void setProgressDrawable(Drawable d) {
		if (progressBar != null) {
			progressBar.setProgressDrawable(d);
		} else {
			progressDrawable = d;
		}
	}

	public void setIndeterminateDrawable(Drawable d) {
		if (progressBar != null) {
			progressBar.setIndeterminateDrawable(d);
		} else {
			indeterminateDrawable = d;
		}
	}

	public void setIndeterminate(boolean indeterminate) {
		if (progressBar != null) {
			progressBar.setIndeterminate(indeterminate);
		} else {
			this.indeterminate = indeterminate;
		}
	}

	@Override
	public void setMessage(CharSequence message) {
		// The horizontal layout routes the message to AlertDialog. The spinning layout shows it in
		// its own text view and hides that view for null.
		if (style == HORIZONTAL_DIALOG) {
			super.setMessage(message);
		} else {
			if (messageView != null) {
				if (message != null) {
					messageView.setVisibility(View.VISIBLE);
					messageView.setText(message);
				} else {
					messageView.setVisibility(View.GONE);
				}
			} else {
				this.message = message;
			}
		}
	}

	/**
	 * Sets the layout style: 1 for the horizontal progress layout, any other
	 * value for the spinning wait layout. Must be called before the dialog is created.
	 */
	public void setProgressStyle(int style) {
		this.style = style;
	}

	private void updateProgressUi() {
		// Only the horizontal layout has count and percent views to refresh.
		if (style != HORIZONTAL_DIALOG) {
			return;
		}

		// Coalesces refreshes: while message 0 is still pending, further changes add nothing, and
		// the one message reads the bar's current values when it is handled.
		if (updateHandler != null && !updateHandler.hasMessages(0)) {
			updateHandler.sendEmptyMessage(0);
		}
	}

	private static final class ProgressHandler extends Handler {

		private WeakReference<ProgressDialog>	ref;

		public ProgressHandler(ProgressDialog aDialog) {
			ref = new WeakReference<ProgressDialog>(aDialog);
		}

		@Override
		public void handleMessage(Message msg) {
			ProgressDialog dialog = ref.get();
			if (dialog == null) {
				return;
			}

			// A message without obj recomputes both texts from the bar; progress 30 of max 120
			// gives "30/120" and 0.25, which shows in bold as "25%".
			if (msg != null && msg.obj == null) {
				int progress = dialog.progressBar.getProgress();
				int max = dialog.progressBar.getMax();
				if (dialog.progressFormat != null) {
					dialog.speedView.setText(String.format(dialog.progressFormat, progress, max));
				} else {
					dialog.speedView.setText("");
				}
				if (dialog.percentFormat != null) {
					double percent = (double) progress / (double) max;
					SpannableString tmp = new SpannableString(dialog.percentFormat.format(percent));
					tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					dialog.percentView.setText(tmp);
				} else {
					dialog.percentView.setText("");
				}
			} else if (msg != null && msg.obj != null) {
				// preformatted text, two parts separated by "--"
				String str = (String) msg.obj;
				if (!TextUtils.isEmpty(str)) {
					// "a--b" puts a in the percent view and b in the speed view; a string without
					// the separator sets only the percent view.
					String[] speAndTime = str.split("--");
					if (speAndTime.length > 0) {
						dialog.percentView.setText(speAndTime[0]);
					}
					if (speAndTime.length > 1) {
						dialog.speedView.setText(speAndTime[1]);
					}
				}
			}
		}
	}



	public void setTitleText(String text) {
		if (titleView != null) {
			// The divider's visibility follows the title's: a non-empty text shows both, a null or
			// empty one hides both.
			if (!TextUtils.isEmpty(text)) {
				titleView.setVisibility(View.VISIBLE);
				if (titleDivider != null) {
					titleDivider.setVisibility(View.VISIBLE);
				}
				titleView.setText(text);
			} else {
				titleView.setVisibility(View.GONE);
				if (titleDivider != null) {
					titleDivider.setVisibility(View.GONE);
				}
			}
		} else {
			title = text;
		}
	}

	
	public void setNegativeButton(String text, View.OnClickListener listener) {
		// Before creation, and in the spinning layout, which has no button, the text and listener
		// are only stored.
		if (negativeButton != null) {
			negativeButton.setText(text);
			negativeButton.setOnClickListener(listener);
		} else {
			negativeText = text;
			negativeListener = listener;
		}
	}
	
	@Override
	public void dismiss() {
		// The real dismiss is posted to dismissHandler, so it runs later on that handler's thread.
		// It goes ahead only if the dialog is still showing and its context is an Activity that is
		// not finishing. Anything thrown is printed and swallowed.
		dismissHandler.post(new Runnable() {

			@Override
			public void run() {
				try {
					if (isShowing() && contextRef!=null && contextRef.get()!=null && contextRef.get() instanceof Activity) {
						Activity acti = (Activity)contextRef.get();
						if (acti != null && !acti.isFinishing()) {
							// 执行真实的dismiss操作
							ProgressDialog.super.dismiss();
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
	}
}
