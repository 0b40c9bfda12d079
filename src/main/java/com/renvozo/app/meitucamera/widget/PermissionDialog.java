/*
 * Shows an undimmed, centered dialog with an optional message and a vertical list of clickable
 * text rows. The Builder collects the message, item labels and a click listener. create() inflates
 * the layout and adds one 40dp row per item. Tapping a row dismisses the dialog, then reports the
 * row's index to the listener. dismiss is overridden so that an exception from Dialog.dismiss is
 * logged instead of thrown.
 */
package com.renvozo.app.meitucamera.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renvozo.app.meitucamera.R;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DensityUtil;

/**
 * 照相权限不够时，显示无权限的提示窗.
 * 
 */
public class PermissionDialog extends Dialog {

	/**
	 * 构造方法
	 * 
	 * @param context      {@link Context}
	 * @param defStyleRes  主题资源
	 */
	public PermissionDialog(Context context, int defStyleRes) {
		super(context, defStyleRes);
	}

	/**
	 * An exception from super.dismiss is logged and not rethrown, so the row click handler still
	 * reaches its listener call.
	 */
	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
	}

	/**
	 * Dialog的建造器，可以根据item的数量，是否有消息来调整Dialog高度
	 * 
	 */
	public static class Builder {
		/**
		 * 最多显示按钮的数量，超过的部分需要滚动查看
		 */
		private final int scrollItemLimit = 5;

		private Context context;
		private String message;
		private String[] items;
		private OnItemClickListener listener;

		/**
		 * No Builder method changes these two fields, so every dialog can be cancelled with Back
		 * but not by touching outside it.
		 */
		private boolean cancelable = true;
		private boolean canceledOnTouchOutside = false;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * 设置弹出框的信息
		 * 
		 * @param message  弹出框信息
		 * @return         Builder
		 */
		public Builder setMessage(int message) {
			// getText returns a CharSequence; the cast works only when the resource comes back as
			// a String.
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * 设置项目名
		 * 
		 * @param items   项目名
		 * @return        Builder
		 */
		public Builder setItems(String[] items) {
			// The array is stored as given, and create() reads it later, so changing it before
			// create() changes the rows.
			this.items = items;
			return this;
		}

		/**
		 * 设置Item的点击事件
		 * 
		 * @param listener  OnItemClickListener
		 * @return          Builder
		 */
		public Builder setOnItemClickListener(final OnItemClickListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * 创建dialog
		 *
		 * @return  创建dialog
		 */
		public PermissionDialog create() {
			// Pixel width used for both the short-list scroll area and the dialog content view.
			final int DIALOG_WIDTH = BaseApplication.getApplication().getResources().getDimensionPixelOffset(R.dimen.meitu_camera__common_camera_permission_dialog_width);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Final so that the row click listeners can capture it and dismiss it.
			final PermissionDialog dialog = new PermissionDialog(context, R.style.meitu_camera__updateDialog);
			View layout;
			// 使用纵向Item列表布局
			layout = inflater.inflate(R.layout.meitu_camera__dialog_permission_vertical_items, null);
			// 设置item
			if (items != null) {
				// The message is set only inside the items branch; with items null, tv_message
				// keeps the layout's own text and no rows are added.
				TextView tvMessage = (TextView) layout.findViewById(R.id.tv_message);
				if (!TextUtils.isEmpty(message)) {
					tvMessage.setText(message);
				}
				// Item数量少于scrollItemLimit时，滚动区域使用对话框宽度、高度自适应
				if (items.length < scrollItemLimit) {
					// With fewer than 5 items, for example 3, the scroll area becomes DIALOG_WIDTH
					// wide and wraps its 3 rows of 40dp, so nothing scrolls.
					ScrollView scrollView = (ScrollView) layout.findViewById(R.id.scrollview_item);
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
					layoutParams.width = DIALOG_WIDTH;
					layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					scrollView.setLayoutParams(layoutParams);
				}
				// Item操作
				LinearLayout llItem = (LinearLayout) layout.findViewById(R.id.llayout_item);
				int itemCount = items.length;
				for (int i = 0; i < itemCount; i++) {
					String item = items[i];
					View dialogItemLayout = inflater.inflate(R.layout.meitu_camera__dialog_permission_vertical_item, null);
					// Each row fills the width and is a fixed 40dp tall, converted to pixels.
					dialogItemLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(BaseApplication.getApplication(), 40.0F)));
					TextView tvDialogItem = (TextView) dialogItemLayout.findViewById(R.id.tv_dialog_item);
					tvDialogItem.setText(item);
					if (listener != null) {
						// Copied into a final local because the anonymous listener needs the value
						// of this iteration.
						final int index = i;
						dialogItemLayout.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Dismisses before notifying, so the listener runs with the dialog
								// already closing.
								dialog.dismiss();
								listener.onItemClick(index);
							}
						});
					}
					llItem.addView(dialogItemLayout);
				}
			}

			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			dialog.setContentView(layout, new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(DIALOG_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT)));

			Window win = dialog.getWindow();
			// A dim amount of 0 leaves the screen behind the dialog undarkened.
			win.setDimAmount(0);

			win.setGravity(Gravity.CENTER);
			return dialog;
		}

		/**
		 * Item 点击事件接口
		 * 
		 */
		public interface OnItemClickListener {
			void onItemClick(int idx);
		}
	}

}
