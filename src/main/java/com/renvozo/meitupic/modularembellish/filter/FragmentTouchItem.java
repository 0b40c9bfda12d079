/*
 * Shows a reorderable list of TouchItem entries passed in the fragment arguments, inside a
 * RecyclerView. A touch helper callback sends move events to adapter.moveItem and removals to
 * adapter.removeItem, and a drag starts from each row's action view. Each row's checkbox shows or
 * hides its item, and at least three local items must stay checked. Two flags record whether the
 * user reordered or unchecked anything, and they survive state saving. Row icons are filled in by
 * an ItemBindListener found on the host activity or parent fragment.
 */
package com.renvozo.meitupic.modularembellish.filter;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.dialog.CommonAlertDialog.AlertDialogBuilder;
import com.renvozo.meitupic.modularembellish.R;
import com.renvozo.util.prefs.SharedPrefs;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Sortable list of filter items that can be reordered by dragging and shown or hidden by a checkbox.
 */
public class FragmentTouchItem extends Fragment {

    private TouchItemAdapter adapter;
    /**
     * The drag handle's touch listener uses this instance, so it must be set in onViewCreated
     * before any row can be touched.
     */
    public android.support.v7.widget.a.a_2 itemTouchHelper;

    /**
     * The drawable id passed to the bind listener for every row. When no value is in the
     * arguments, the landscape thumbnail is used.
     */
    private int thumbnailIcon;

    /**
     * Set by moveItem and kept across state saving through onSaveInstanceState.
     */
    private boolean userControlSort;
    /**
     * Set the first time the user actually changes a checkbox. It also stops the first-use dialog
     * from opening again within this fragment.
     */
    private boolean userControlUnchecked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        thumbnailIcon = getArguments() != null
                ? getArguments().getInt("EXTRA_THUMBNAIL_ICON", R.drawable.meitu_filters__manager_landscape_thumbnail)
                : R.drawable.meitu_filters__manager_landscape_thumbnail;

        // A null or missing list leaves the adapter with its own empty list.
        ArrayList<TouchItem> mPatchToLoad = getArguments() != null ? (ArrayList<TouchItem>)getArguments().getSerializable("EXTRA_PARAM_LIST") : null;
        adapter = new TouchItemAdapter(mPatchToLoad);

        // Only the two user flags are restored here. The items always come from the arguments
        // again.
        if (savedInstanceState != null) {
            userControlSort = savedInstanceState.getBoolean("EXTRA_HAS_USER_CONTROL_SORT");
            userControlUnchecked = savedInstanceState.getBoolean("EXTRA_HAS_USER_CONTROL_UNCHECKED");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("EXTRA_HAS_USER_CONTROL_SORT", userControlSort);
        outState.putBoolean("EXTRA_HAS_USER_CONTROL_UNCHECKED", userControlUnchecked);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sort_material_item_touch, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init recyclerView
        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.sort_material_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        if (recyclerView.getItemAnimator() instanceof ar) {
            ((ar)recyclerView.getItemAnimator()).a(false);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // init itemTouchHelper and attach itemTouchHelper with recyclerView
        android.support.v7.widget.a.a_2.a_3 callback = createTouchCallback();
        itemTouchHelper = new android.support.v7.widget.a.a_2(callback);
        itemTouchHelper.a(recyclerView);
    }

    /**
     * Stays null when neither the activity nor the parent fragment implements ItemBindListener.
     * Rows then get no icon binding.
     */
    private ItemBindListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // callback with Activity
        if (activity instanceof ItemBindListener) {
            listener = (ItemBindListener)activity;
        }
        // callback with parent Fragment
        else {
            Fragment parent = getParentFragment();
            if (parent != null && parent instanceof ItemBindListener) {
                listener = (ItemBindListener)parent;
            }
        }
    }

    /**
     * return the callback instance for touch
     */
    public android.support.v7.widget.a.a_2.a_3 createTouchCallback() {
        return new android.support.v7.widget.a.a_2.a_3() {
            @Override
            public int a(RecyclerView recyclerView, RecyclerView.t viewHolder) {
                return android.support.v7.widget.a.a_2.a_3.b(3, 0);
            }

            @Override
            public boolean b(RecyclerView recyclerView, RecyclerView.t source, RecyclerView.t target) {
                // Moves the data to the target's position and returns true, so every requested
                // move is accepted.
                adapter.moveItem(source.e(), target.e());
                return true;
            }

            @Override
            public void a(RecyclerView.t viewHolder, int i) {
                // Removes the row's item from the adapter list.
                adapter.removeItem(viewHolder.e());
            }

            @Override
            public void b(RecyclerView.t viewHolder, int actionState) {
                TouchItemViewHolder itemViewHolder = (TouchItemViewHolder)viewHolder;
                // Switches to the pressed background for any nonzero action state. The background
                // is cleared again in the override below that calls super.d.
                if (actionState != 0) {
                    itemViewHolder.rootView.setBackgroundResource(R.drawable.meitu_filters__manager_item_pressed);
                }
                super.b(viewHolder, actionState);
            }

            @Override
            public void a(Canvas c, RecyclerView recyclerView, RecyclerView.t viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                super.a(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public void b(Canvas c, RecyclerView recyclerView, RecyclerView.t viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                super.b(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public boolean a() {
                return true;
            }

            @Override
            public boolean b() {
                return true;
            }

            @Override
            public void d(RecyclerView recyclerView, RecyclerView.t viewHolder) {
                super.d(recyclerView, viewHolder);
                ((TouchItemViewHolder)viewHolder).rootView.setBackgroundResource(0);
            }
        };
    }

    /**
     * view holder to hold items of RecyclerView
     */
    public class TouchItemViewHolder extends RecyclerView.t {
        public final View rootView;
        public final ImageView iconView;
        public final TextView nameView;
        public final ImageView actionView;
        public final CheckBox checkBox;

        public TouchItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            iconView = (ImageView)itemView.findViewById(R.id.filter_manager_material_icon);
            nameView = (TextView)itemView.findViewById(R.id.filter_manager_text);
            actionView = (ImageView)itemView.findViewById(R.id.filter_manager_action_button);
            checkBox = (CheckBox)itemView.findViewById(R.id.filter_manager_checkbox);
        }
    }

    /**
     * Adapter，adapt items to RecyclerView
     */
    private class TouchItemAdapter extends RecyclerView.a_2 {

        /**
         * The field initializer runs before this body, so items is never null. A non-null argument
         * list replaces it and is used directly as the adapter's data.
         */
        public TouchItemAdapter(ArrayList<TouchItem> mPathToLoad) {
            if (mPathToLoad != null) {
                items = mPathToLoad;
            }
        }

        public TouchItemViewHolder createViewHolder(ViewGroup viewGroup, int type) {
            final TouchItemViewHolder holder = new TouchItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.meitu_filters__manager_touch_item, viewGroup, false));
            // 绑定拖拽启动
            holder.actionView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Reacts only to ACTION_DOWN on the action view and hands the holder to
                    // itemTouchHelper. Returning false leaves the event unconsumed.
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        itemTouchHelper.b(holder);
                    }
                    return false;
                }
            });

            // 复选框
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    TouchItem item = items.get(holder.e());
                    // The inequality check makes programmatic setChecked calls do nothing, such as
                    // in bindItem or the revert below, because the item already holds that value.
                    if (item != null && item.isChecked != isChecked) {
                        // 如果取消的是本地滤镜，至少保留3个可见
                        if (!isChecked && item.isLocal && reachedLocalItemLimit()) {
                            ToastUtils.show(R.string.filter_manager_limit_toast);
                            // Re-checking calls this listener again with true, which matches
                            // item.isChecked, so nothing more happens.
                            buttonView.setChecked(true);
                            return;
                        }

                        // The dialog is shown at most once per stored preference. The preference
                        // is cleared before the dialog opens, so it never appears a second time,
                        // even if it is dismissed.
                        if (!userControlUnchecked && SharedPrefs.getBoolean(BaseApplication.getApplication(),
                                "FILTER_MANAGER_FIRST_CONTROL", true)) {
                            SharedPrefs.putBoolean(BaseApplication.getApplication(), "FILTER_MANAGER_FIRST_CONTROL", false);
                            new AlertDialogBuilder(getActivity())
                                    .setMessage(getString(R.string.filter_manager_first_operation_toast))
                                    .setPositiveButton(getString(R.string.filter_manager_btn_ok),
                                            null)
                                    .setCancelable(false)
                                    .setStyle(1)
                                    .show();
                        }

                        userControlUnchecked = true;
                        item.isChecked = isChecked;
                        updateCheckedStyle(holder, item.isChecked);
                    }
                }
            });
            return holder;
        }

        private boolean reachedLocalItemLimit() {
            boolean limitReached = false;
            if (items != null) {
                int count = 0;
                for (TouchItem item : items) {
                    if (item != null && item.isChecked && item.isLocal) {
                        ++count;
                    }
                }
                // The limit counts as reached when three or fewer local items are checked, not
                // only when fewer than three are.
                if (count <= 3) {
                    limitReached = true;
                }
            }
            return limitReached;
        }

        @Override
        public void a(RecyclerView.t viewHolder, int i) {
            bindItem((TouchItemViewHolder)viewHolder, i);
        }

        @Override
        public RecyclerView.t b(ViewGroup viewGroup, int i) {
            return createViewHolder(viewGroup, i);
        }

        /**
         * Sets the checkbox state before the style. The listener ignores it because the state
         * matches the item.
         */
        public void bindItem(final TouchItemViewHolder holder, final int position) {
            TouchItem item = items.get(position);
            holder.nameView.setText(item.text);
            holder.checkBox.setChecked(item.isChecked);
            updateCheckedStyle(holder, item.isChecked);
            if (listener != null) {
                listener.onBindItem(holder.iconView, thumbnailIcon, item);
            }
        }

        private void updateCheckedStyle(final TouchItemViewHolder holder, boolean visible) {
            if (visible) {
                // Checked rows get opaque text and a full icon. Unchecked rows get text at alpha
                // 0x99 and the icon at 0.3.
                holder.nameView.setTextColor(0xFF2C2E30);
                holder.iconView.setAlpha(1.0f);
            } else {
                holder.nameView.setTextColor(0x992C2E30);
                holder.iconView.setAlpha(0.3f);
            }
        }

        public void removeItem(int position) {
            Debug.d("gwtest", "delete:" + position);
            items.remove(position);
            e(position);
        }

        public void moveItem(int fromPosition, int toPosition) {
            // Removes first, then inserts at the target index. For example, moving from 0 to 2 in
            // [A,B,C] gives [B,C] and then [B,C,A].
            final TouchItem item = items.remove(fromPosition);
            items.add(toPosition, item);
            userControlSort = true;
            b(fromPosition, toPosition);
        }

        @Override
        public int a() {
            return items.size();
        }

        private ArrayList<TouchItem> items = new ArrayList<TouchItem>();
    }

    /**
     * class to describe one item
     */
    public static class TouchItem implements Serializable {
        /**
         * Serializable so a list of items can be passed in the fragment arguments bundle.
         * isChecked starts true, so new items are visible.
         */
        public int id;
        public String text;
        public boolean isChecked = true;
        public boolean isLocal;

        protected String downloadedTime;
    }

    /**
     * interface to callback listener for bound item
     */
    public interface ItemBindListener {
        /**
         * Called for every bound row with its icon view, the fragment's thumbnail drawable id and
         * the item.
         */
        void onBindItem(ImageView icon, int thumbnailIcon, TouchItem item);
    }

}
