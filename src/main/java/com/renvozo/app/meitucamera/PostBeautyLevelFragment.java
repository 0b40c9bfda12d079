/*
 * Shows the skin-care levels as a horizontal list of eight icons and keeps the list selection and
 * CameraPrefs.skinCareLevelPref in step both ways. onCreate reads the arguments, takes the
 * preference and builds the items and the adapter, which starts at position level plus one.
 * onCreateView attaches the adapter and posts a scroll to that position. A click writes the item's
 * level into the preference and selects the row, while onOptionChanged moves the selection when
 * the preference reports a different level. Album-opened instances with community enabled set the
 * preference back to -1 in onDestroy.
 */
package com.renvozo.app.meitucamera;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvozo.library.uxkit.util.preference.Option;
import com.renvozo.library.uxkit.util.recyclerViewUtil.MTLinearLayoutManager;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.BaseRecyclerViewHolder;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.SelectableAdapter;
import com.renvozo.meitupic.camera.settings.CameraPrefs;
import com.renvozo.mtxx.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class PostBeautyLevelFragment extends CameraBaseFragment implements Option.OptionListener {
    /**
     * 传递参数
     */
    private static final String ARGS_DARK_THEME = "arg_boolean_use_dark_background";
    /**
     * Key for the album flag; its value is read into mFromAlbum and used only when the fragment is
     * destroyed.
     */
    private static final String ARGS_IS_FROM_ALBUM = "key_is_from_album";
    /**
     * 美肌程度点击监听器
     */
    private LevelClickListener clickListener = new LevelClickListener();
    /**
     * 美肌程度RecyclerView的适配器
     */
    BeautyLevelAdapter adapter;
    /**
     * 美肌程度的列表
     */
    RecyclerView recyclerView;
    /**
     * 美肌程度选项
     */
    private Option cameraState;
    /**
     * 美肌程度列表数据
     */
    private ArrayList<BeautyLevelItem> levels = new ArrayList<>();
    /**
     * 是否使用浅色主题
     */
    private boolean lightBackground;
    /**
     * 是否在相册中打开Fragment
     */
    private boolean mFromAlbum;

    /**
     * 创建实例
     *
     * @param darkTheme 未使用，始终使用浅色背景
     * @param fromAlbum 是否从相册打开
     * @return Fragment对象
     */
    public static PostBeautyLevelFragment newInstance(boolean darkTheme, boolean fromAlbum) {
        PostBeautyLevelFragment fragment = new PostBeautyLevelFragment();
        Bundle args = new Bundle();
        // Writing false here makes onCreate compute lightBackground as !false, which is true, so
        // the white background and the light icon set are used.
        args.putBoolean(ARGS_DARK_THEME, false);
        args.putBoolean(ARGS_IS_FROM_ALBUM, fromAlbum);
        fragment.setArguments(args);
        return fragment;
    }

    // 滚动到当前选中的美肌程度
    private static final class ScrollToSelectedTask implements Runnable {
        /**
         * The scroll work is posted from onCreateView, so it reads the adapter's selection when it
         * runs, not when it is posted.
         */
        private final PostBeautyLevelFragment beautyLevelFragment;

        private ScrollToSelectedTask(PostBeautyLevelFragment beautyLevelFragment) {
            this.beautyLevelFragment = beautyLevelFragment;
        }

        public static Runnable create(PostBeautyLevelFragment fragment) {
            return new ScrollToSelectedTask(fragment);
        }

        @Override
        public void run() {
            int index = beautyLevelFragment.adapter.getSelectedPosition();
            // Scrolls only for positions 1 to itemCount - 1; the first row, negative values and
            // past-the-end values are skipped. With eight items and a stored level of 3, the
            // selection is 4 and the list scrolls to 4.
            if (index <= beautyLevelFragment.adapter.getItemCount() - 1 && index > 0) {
                beautyLevelFragment.recyclerView.scrollToPosition(index);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments both flags stay false, so lightBackground is false and the
            // translucent dark background is used; arguments from newInstance always make it true.
            lightBackground = !arguments.getBoolean(ARGS_DARK_THEME, false);
            mFromAlbum = arguments.getBoolean(ARGS_IS_FROM_ALBUM, false);
        }
        // Must be assigned before setupLevels, which reads its integer value to pick the adapter's
        // starting position.
        cameraState = CameraPrefs.skinCareLevelPref;
        setupLevels();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Instances not opened from the album, or running with community off, leave the preference
        // unchanged on destroy.
        if (AppConfig.isCommunityEnabled() && mFromAlbum) {
            // 从相册打开时，销毁后重置美肌程度选择
            cameraState.selectValue(-1);
        }
    }

    /**
     * 设置美肌程度的数据
     */
    private void setupLevels() {
        // Clearing first keeps the list at eight entries if this runs again on the same fragment.
        levels.clear();
        // The last argument is the row's preference level, from -1 for none up to 6, so each row's
        // position equals its level plus one. The dark and light entries share the selected
        // drawable and differ only in the unselected one: the plain drawable for dark, the opacity
        // variant for light.
        levels.add(new BeautyLevelItem(R.drawable.meitu_camera__beauty_level_none_selected,
                R.drawable.meitu_camera__beauty_level_none, R.drawable.meitu_camera__beauty_level_none_selected,
                R.drawable.meitu_camera__beauty_level_none_opacity, -1));
        levels.add(new BeautyLevelItem(R.drawable.meitu_camera__beauty_level_one_selected,
                R.drawable.meitu_camera__beauty_level_one, R.drawable.meitu_camera__beauty_level_one_selected,
                R.drawable.meitu_camera__beauty_level_one_opacity, 0));
        levels.add(new BeautyLevelItem(R.drawable.meitu_camera__beauty_level_two_selected,
                R.drawable.meitu_camera__beauty_level_two, R.drawable.meitu_camera__beauty_level_two_selected,
                R.drawable.meitu_camera__beauty_level_two_opacity, 1));
        levels.add(new BeautyLevelItem(R.drawable.meitu_camera__beauty_level_three_selected,
                R.drawable.meitu_camera__beauty_level_three, R.drawable.meitu_camera__beauty_level_three_selected,
                R.drawable.meitu_camera__beauty_level_three_opacity, 2));
        levels.add(new BeautyLevelItem(R.drawable.meitu_camera__beauty_level_four_selected,
                R.drawable.meitu_camera__beauty_level_four, R.drawable.meitu_camera__beauty_level_four_selected,
                R.drawable.meitu_camera__beauty_level_four_opacity, 3));
        levels.add(new BeautyLevelItem(R.drawable.meitu_camera__beauty_level_five_selected,
                R.drawable.meitu_camera__beauty_level_five, R.drawable.meitu_camera__beauty_level_five_selected,
                R.drawable.meitu_camera__beauty_level_five_opacity, 4));
        levels.add(new BeautyLevelItem(R.drawable.meitu_camera__beauty_level_six_selected,
                R.drawable.meitu_camera__beauty_level_six, R.drawable.meitu_camera__beauty_level_six_selected,
                R.drawable.meitu_camera__beauty_level_six_opacity, 5));
        levels.add(new BeautyLevelItem(R.drawable.meitu_camera__beauty_level_seven_selected,
                R.drawable.meitu_camera__beauty_level_seven, R.drawable.meitu_camera__beauty_level_seven_selected,
                R.drawable.meitu_camera__beauty_level_seven_opacity, 6));
        // Converts the stored level to a list position. For example, level 2 selects position 3,
        // the "three" drawable, and -1 selects position 0.
        adapter = new BeautyLevelAdapter(levels, cameraState.getIntValue() + 1);
    }

    @Override
    public void onOptionChanged(Option option) {
        // Ignores other options, and any change that arrives before setupLevels has built the
        // adapter.
        if (option != cameraState || adapter == null) {
            return;
        }
        BeautyLevelItem selectedItem = adapter.getSelectedItem();
        // Moves the selection only when the selected row's level differs from the option's value;
        // with no selected row, nothing is updated.
        if (selectedItem != null && selectedItem.level != option.getIntValue()) {
            // Uses the option's current index directly as the list position, so the option's value
            // order must match the list order, with -1 first.
            adapter.selectPosition(option.getCurrentIndex(), true);
            if (recyclerView != null) {
                recyclerView.scrollToPosition(option.getCurrentIndex());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.meitu_camera__fragment_beauty_level, container, false);
        // A clickable root consumes taps on empty space so they do not pass through to the views
        // underneath.
        view.setClickable(true);
        RecyclerView.LayoutManager beautyLevelLayoutManager;
        recyclerView = view.findViewById(R.id.beauty_levels_view);
        recyclerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        recyclerView.setItemViewCacheSize(1);
        recyclerView.setAdapter(adapter);
        beautyLevelLayoutManager = new MTLinearLayoutManager(getActivity());
        ((MTLinearLayoutManager) beautyLevelLayoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
        ((MTLinearLayoutManager) beautyLevelLayoutManager).setDistanceFactor(500);
        // Turning off change animations stops rows from cross-fading when the adapter reports a
        // selection change.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        recyclerView.setLayoutManager(beautyLevelLayoutManager);
        // Posting defers the scroll until after this method returns and the view is attached, when
        // the layout manager set above is in place.
        recyclerView.post(ScrollToSelectedTask.create(this));
        applyBackground(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hands the preference to the base class's addListener only once the view exists.
        addListener(cameraState);
    }

    private void applyBackground(View view) {
        if (!lightBackground) {
            view.setBackgroundColor(Color.parseColor("#80000000"));
        } else {
            view.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Reapplies the background and rebinds every row so the icons follow lightBackground; before
     * the view exists it does nothing.
     */
    public void initView() {
        View view = getView();
        if (view == null) {
            return;
        }
        applyBackground(view);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 点击监听器
     */
    private class LevelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A negative position means the clicked view is no longer bound to an adapter row, so
            // the click is dropped.
            int position = recyclerView.getChildAdapterPosition(v);
            if (position < 0) {
                return;
            }
            BeautyLevelItem item = adapter.getItems().get(position);
            // Writes the row's level into the preference before selecting the row; clicking
            // position 2 writes level 1.
            cameraState.selectValue(item.level);
            adapter.selectPosition(position, true);
            com.renvozo.library.uxkit.util.recyclerViewUtil.RecyclerViewScrollHelper.scrollToPosition(
                    recyclerView.getLayoutManager(), recyclerView, position);
        }
    }

    /**
     * 美肌程度实体类
     */
    private class BeautyLevelItem {
        public int selectedIconDark;
        public int normalIconDark;
        public int selectedIconLight;
        public int normalIconLight;
        /**
         * The preference value this row stands for; the icon fields hold drawable resource ids.
         */
        public int level;

        /**
         * Parameters come in the order selected dark, normal dark, selected light, normal light,
         * level, which differs from the assignment order below.
         */
        public BeautyLevelItem(int selectedIconDark,
                               int normalIconDark, int selectedIconLight, int normalIconLight, int level) {
            this.normalIconDark = normalIconDark;
            this.selectedIconDark = selectedIconDark;
            this.normalIconLight = normalIconLight;
            this.selectedIconLight = selectedIconLight;
            this.level = level;
        }
    }

    /**
     * 美肌的适配器
     */
    private class BeautyLevelAdapter extends SelectableAdapter<BeautyLevelItem, BeautyLevelViewHolder> {
        /**
         * selectIndex is a list position, not a preference level.
         */
        public BeautyLevelAdapter(List<BeautyLevelItem> dataList, int selectIndex) {
            super(dataList, selectIndex);
        }

        @Override
        public BeautyLevelViewHolder createLevelHolder(ViewGroup parent, int viewType) {
            // Every row shares the fragment's one click listener, which finds the row position
            // from the clicked view.
            return new BeautyLevelViewHolder(View.inflate(parent.getContext(),
                    R.layout.meitu_camera__beauty_level_selector, null), clickListener);
        }

        @Override
        public void bindLevel(BeautyLevelViewHolder holder, int position) {
            super.bindLevel(holder, position);
            holder.itemView.setTag(position);
            BeautyLevelItem info = getItems().get(position);
            // lightBackground picks the icon pair, then the row's selected state, read after
            // super.bindLevel, picks the icon within that pair.
            if (lightBackground) {
                holder.levelIcon.setImageResource(holder.itemView.isSelected() ? info.selectedIconLight : info.normalIconLight);
            } else {
                holder.levelIcon.setImageResource(holder.itemView.isSelected() ? info.selectedIconDark : info.normalIconDark);
            }
        }
    }

    /**
     * 美肌的ViewHolder
     */
    private class BeautyLevelViewHolder extends BaseRecyclerViewHolder {
        public ImageView levelIcon;

        public BeautyLevelViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView, clickListener);
            this.levelIcon = itemView.findViewById(R.id.level_icon);
        }
    }
}
