/*
 * Builds a screen-wide dialog anchored at the bottom that lists string items, with an optional
 * negative button. Callers set options on the Builder and then call create. create inflates the
 * layout, wires the button, binds the items through a recycling adapter and applies the cancel
 * flags. Tapping an item dismisses the dialog before its position is reported. show and dismiss
 * catch and log any exception instead of letting it propagate.
 */
package com.renvozo.library.uxkit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.res.R;

public class ItemsDialog extends Dialog {

    public ItemsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            Debug.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            Debug.logException(e);
            e.printStackTrace();
        }
    }

    public static class Builder {

        private Context context;
        private String[] items;
        private String negativeText;
        private OnClickListener negativeListener;
        /**
         * Both cancel flags default to true, so an untouched builder makes a dialog that closes on
         * back press and on outside taps.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private OnItemClickListener itemClickListener;
        /**
         * Set by create and read by bindList; a builder keeps only the list from its latest create
         * call.
         */
        private ListView listView;
        private ItemsAdapter adapter;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setNegativeButton(int textId, OnClickListener negativeListener) {
            // The label is resolved at once from the builder's context, not when the dialog is
            // built.
            this.negativeText = (String) context.getText(textId);
            this.negativeListener = negativeListener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setItems(String[] items) {
            this.items = items;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
            return this;
        }

        public ItemsDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ItemsDialog dialog = new ItemsDialog(context, R.style.common_items_dialog);

            View layout = inflater.inflate(R.layout.uxkit_dialog__common_items_dialog_layout, null);
            listView = (ListView) layout.findViewById(R.id.listview_item);

            // Without negative text the button is hidden. With it, a click passes the dialog and
            // BUTTON_NEGATIVE to the listener, if one is set, and then dismisses whether or not a
            // listener exists.
            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.btn_negative)).setText(negativeText);
                layout.findViewById(R.id.btn_negative).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                        dialog.dismiss();
                    }
                });
            } else {
                layout.findViewById(R.id.btn_negative).setVisibility(View.GONE);
            }

            // With null or empty items no adapter is set and the list keeps the visibility the
            // layout gives it.
            if (items != null && items.length > 0) {
                listView.setVisibility(View.VISIBLE);
                bindList(dialog);
            }

            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            // Width is the full screen width read through the application, height wraps the
            // content; with bottom gravity the dialog lies along the lower edge.
            dialog.setContentView(layout,
                    new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(DensityUtil.getScreenWidth(BaseApplication.getApplication()),
                            ViewGroup.LayoutParams.WRAP_CONTENT)));
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            return dialog;
        }

        /**
         * Uses the listView that create inflated, so it needs create to have run first. Without an
         * item listener, taps on rows neither dismiss nor report anything.
         */
        public void bindList(final Dialog dialog) {
            adapter = new ItemsAdapter(items);
            listView.setAdapter(adapter);
            if (itemClickListener != null) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // The dialog is dismissed before the position reaches the listener.
                        dialog.dismiss();
                        itemClickListener.onItemClick(position);
                    }
                });
            }
        }

        public interface OnItemClickListener {
            void onItemClick(int position);
        }

        private class ItemsAdapter extends BaseAdapter {
            private String[] items;
            private LayoutInflater inflater;

            public ItemsAdapter(String[] items) {
                this.items = items;

                // Rows are inflated with the application context, not the dialog's themed context.
                inflater = (LayoutInflater) BaseApplication.getApplication().getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            @Override
            public int getCount() {
                return items.length;
            }

            @Override
            public Object getItem(int position) {
                return items[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // A fresh row stores its title and divider in its tag; a recycled row reads them
                // back, which avoids repeated findViewById calls.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.uxkit_dialog__common_items_dialog_item, null);

                    holder = new ViewHolder();
                    holder.title = (TextView) convertView.findViewById(R.id.tv_dialog_alert_listview_row);
                    holder.divider = convertView.findViewById(R.id.view_line);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.title.setText(items[position]);

                // The last row hides its divider, so with 3 items position 2 shows none. The else
                // branch is needed because a recycled row may arrive with its divider hidden.
                if (position == items.length - 1) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }

                return convertView;
            }
        }

        public class ViewHolder {
            public TextView title;
            public View divider;
        }
    }
}
