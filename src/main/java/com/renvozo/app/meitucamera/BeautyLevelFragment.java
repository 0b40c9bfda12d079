/*
 * Builds a horizontal picker of eight beauty levels, from -1 to 6, and keeps it in step with
 * CameraPrefs.skinCareLevelPref in both directions. A click on a row writes the item's level into
 * the preference, selects the row and scrolls to it. A change of the preference from elsewhere
 * reaches onOptionChanged, which moves the selection to match. The fragment arguments and the
 * photo ratio decide whether the panel is drawn half-black or transparent, and that same choice,
 * held in transparentBackground, picks which icon set bindLevel shows.
 */
package com.renvozo.app.meitucamera;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvozo.library.uxkit.util.preference.Option;
import com.renvozo.library.uxkit.util.recyclerViewUtil.MTLinearLayoutManager;
import com.renvozo.library.uxkit.util.recyclerViewUtil.RecyclerViewScrollHelper;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.BaseRecyclerViewHolder;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.SelectableAdapter;
import com.renvozo.meitupic.camera.settings.CameraPrefs;

import java.util.ArrayList;
import java.util.List;

public class BeautyLevelFragment extends CameraBaseFragment implements Option.OptionListener{

    private int effectMode = 0;
    private LevelClickListener clickListener = new LevelClickListener();
    private ArrayList<LevelItem> levelItems = new ArrayList<>();

    BeautyLevelAdapter levelAdapter;
    RecyclerView recyclerView;

    private boolean transparentBackground = false;

    /**
     * Packs every option into the fragment arguments so they survive re-creation;
     * "arg_key_initial_visibility_independent" is always stored as true, and updateBackground
     * reads the other boolean keys back out.
     */
    public static BeautyLevelFragment newInstance(boolean fromPreviewPage, int cameraVariant, boolean transparentBackground
            ,boolean isHorizontalPicture,boolean shouldBeTreatedAsRatio43,int tempEffectMode) {
        BeautyLevelFragment fragment = new BeautyLevelFragment();
        Bundle args = new Bundle();
        args.putInt("key_camera_variant", cameraVariant);
        args.putBoolean("key_from_preview_page", fromPreviewPage);
        args.putBoolean("trans_bg", transparentBackground);
        args.putBoolean("arg_key_initial_visibility_independent", true);
        args.putBoolean("key_is_horizontal_picture",isHorizontalPicture);
        args.putBoolean("key_should_be_treated_as_ratio_43",shouldBeTreatedAsRatio43);
        args.putInt("key_temp_effect_mode",tempEffectMode);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            effectMode = args.getInt("key_temp_effect_mode");
        }
        // The adapter is built here, before onCreateView, so the view can attach it straight away.
        initLevels();
    }

    /**
     * Each adapter position holds the level one above it (position = level + 1), and
     * onOptionChanged, the click listener and the adapter's default index all depend on that
     * order.
     */
    private void initLevels() {

        levelItems.clear();

        // The constructor takes the selected icon first and the normal icon second. In every entry
        // the selected icon and the transparent selected icon are the same drawable.
        levelItems.add(new LevelItem(
                R.drawable.meitu_camera__beauty_level_none_selected,
                R.drawable.meitu_camera__beauty_level_none,
                R.drawable.meitu_camera__beauty_level_none_selected,
                R.drawable.meitu_camera__beauty_level_none_opacity,
                -1));
        levelItems.add(new LevelItem(
                R.drawable.meitu_camera__beauty_level_one_selected,
                R.drawable.meitu_camera__beauty_level_one,
                R.drawable.meitu_camera__beauty_level_one_selected,
                R.drawable.meitu_camera__beauty_level_one_opacity,
                0));
        levelItems.add(new LevelItem(
                R.drawable.meitu_camera__beauty_level_two_selected,
                R.drawable.meitu_camera__beauty_level_two,
                R.drawable.meitu_camera__beauty_level_two_selected,
                R.drawable.meitu_camera__beauty_level_two_opacity,
                1));
        levelItems.add(new LevelItem(
                R.drawable.meitu_camera__beauty_level_three_selected,
                R.drawable.meitu_camera__beauty_level_three,
                R.drawable.meitu_camera__beauty_level_three_selected,
                R.drawable.meitu_camera__beauty_level_three_opacity,
                2));
        levelItems.add(new LevelItem(
                R.drawable.meitu_camera__beauty_level_four_selected,
                R.drawable.meitu_camera__beauty_level_four,
                R.drawable.meitu_camera__beauty_level_four_selected,
                R.drawable.meitu_camera__beauty_level_four_opacity,
                3));
        levelItems.add(new LevelItem(
                R.drawable.meitu_camera__beauty_level_five_selected,
                R.drawable.meitu_camera__beauty_level_five,
                R.drawable.meitu_camera__beauty_level_five_selected,
                R.drawable.meitu_camera__beauty_level_five_opacity,
                4));
        levelItems.add(new LevelItem(
                R.drawable.meitu_camera__beauty_level_six_selected,
                R.drawable.meitu_camera__beauty_level_six,
                R.drawable.meitu_camera__beauty_level_six_selected,
                R.drawable.meitu_camera__beauty_level_six_opacity,
                5));
        levelItems.add(new LevelItem(
                R.drawable.meitu_camera__beauty_level_seven_selected,
                R.drawable.meitu_camera__beauty_level_seven,
                R.drawable.meitu_camera__beauty_level_seven_selected,
                R.drawable.meitu_camera__beauty_level_seven_opacity,
                6));

        // Turns the stored level into an adapter position by adding one; for example, a stored
        // level of 2 gives default index 3, the fourth item, whose level is 2, while level -1
        // gives position 0.
        levelAdapter = new BeautyLevelAdapter(levelItems,CameraPrefs.skinCareLevelPref.getIntValue()+1);
    }

    @Override
    public void onOptionChanged(Option option) {
        // Only the skin care level option is handled; any other option that reaches this listener
        // is ignored.
        if(option == CameraPrefs.skinCareLevelPref){
            if(levelAdapter != null){
                LevelItem item =  levelAdapter.getSelectedItem();
                // A null selection or a selected item that already has the option's level leaves
                // the list as it is, so the adapter is not reselected and the list does not scroll
                // again for the same value.
                if(item != null && item.level != option.getIntValue()){
                    // Uses the option's current index directly as the adapter position, so the
                    // option's values must be kept in the same order as levelItems.
                    levelAdapter.selectPosition(option.getCurrentIndex(),true);
                    if(recyclerView != null) {
                        recyclerView.scrollToPosition(option.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.meitu_camera__fragment_beauty_level, container, false);
        root.setClickable(true);
        recyclerView  = (RecyclerView) root.findViewById(R.id.beauty_levels_view);
        // The list is drawn in software and keeps only one off-screen view in its cache.
        recyclerView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        recyclerView.setItemViewCacheSize(1);
        recyclerView.setAdapter(levelAdapter);
        MTLinearLayoutManager manager = new MTLinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        manager.setDistanceFactor(500f);

        // With change animations off, the rebinds that follow a selection change swap icons in
        // place instead of cross-fading between the old and new holder.
        if (recyclerView.getItemAnimator() instanceof android.support.v7.widget.SimpleItemAnimator) {
            ((android.support.v7.widget.SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        recyclerView.setLayoutManager(manager);

        // bring the selected level into view once the list is attached
        recyclerView.post(new Runnable() {
            @Override
            public void run() {

                int selectPosition = levelAdapter.getSelectedPosition();

                // Position 0 (level -1) is already the first item and gets no scroll, and a
                // position past the end is skipped.
                if(selectPosition <= levelAdapter.getItemCount() -1 && selectPosition > 0) {
                    recyclerView.scrollToPosition(selectPosition);
                }
            }
        });
        updateBackground(root,false);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subscribes this fragment to the skin care preference so onOptionChanged receives its
        // changes from here on.
        addListener(CameraPrefs.skinCareLevelPref);
    }

    /**
     * Re-applies the background with transparency forced, then rebinds every row so the icons
     * follow the transparentBackground value recomputed in updateBackground.
     */
    public void initView() {
        View view = getView();

        if (view != null) {
            updateBackground(view,true);

            if (levelAdapter != null) {
                levelAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sets two things separately: transparentBackground, which selects the icon set, and the
     * view's background colour. refreshBeauty or the "trans_bg" argument can clear the background
     * colour without changing the icon choice.
     */
    private void updateBackground(View parentView,boolean refreshBeauty){

        Bundle args = getArguments();
        boolean isTransBg = false;
        boolean fromPreviewPage = false;
        boolean isHorizontalPicture = false;
        boolean shouldBeTreatedAsRatio43 = false;
        if(refreshBeauty){
            isTransBg = true;
        }else{
            isTransBg = args != null && args.getBoolean("trans_bg", false);
        }
        fromPreviewPage = args != null && args.getBoolean("key_from_preview_page", false);
        isHorizontalPicture = args != null && args.getBoolean("key_is_horizontal_picture", false);
        shouldBeTreatedAsRatio43 = args != null && args.getBoolean("key_should_be_treated_as_ratio_43", false);

        // Example: from the preview page with a photo ratio of exactly 1.7777778F and neither flag
        // set, this is false, so the half-black background and normal icons apply; any other
        // ratio, or either flag, gives the transparent background and the transparent icon set.
        if(fromPreviewPage &&
                (CameraPrefs.photoRatioPref.getFloatValue() != 1.7777778F
                        ||isHorizontalPicture
                        ||shouldBeTreatedAsRatio43)){
            transparentBackground = true;
            parentView.setBackgroundColor(Color.TRANSPARENT);
        }else{
            transparentBackground = false;
            // "#80000000" is black with alpha 0x80 (128 of 255), about half opacity. The
            // Color.TRANSPARENT used elsewhere is fully transparent.
            parentView.setBackgroundColor(Color.parseColor("#80000000"));
        }

        // Runs last so it overrides the colour chosen above, but transparentBackground keeps the
        // value set above.
        if(isTransBg){
            parentView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private class LevelViewHolder extends BaseRecyclerViewHolder {

        public ImageView iconView;

        /**
         * The shared click listener is handed to the base holder, which attaches it to the row.
         */
        public LevelViewHolder(final View layout,final View.OnClickListener clickListener) {
            super(layout,clickListener);
            iconView = (ImageView) layout.findViewById(R.id.level_icon);
        }
    }

    private class LevelItem {
        public int normalIcon;
        public int selectedIcon;
        public int transparentNormalIcon;
        public int transparentSelectedIcon;
        public int level;

        /**
         * Parameter order differs from field order: selected icon first, then normal, transparent
         * selected, transparent normal, level.
         */
        public LevelItem(int selectedIcon,int normalIcon,int transparentSelectedIcon,int transparentNormalIcon,int level){
            this.normalIcon = normalIcon;
            this.selectedIcon = selectedIcon;
            this.transparentNormalIcon = transparentNormalIcon;
            this.transparentSelectedIcon = transparentSelectedIcon;
            this.level = level;
        }
    }

    private class BeautyLevelAdapter extends SelectableAdapter<LevelItem, LevelViewHolder> {

        public BeautyLevelAdapter(List<LevelItem> list, int defaultIndex) {
            super(list, defaultIndex);
        }

        @Override
        public LevelViewHolder createLevelHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(parent.getContext(), R.layout.meitu_camera__beauty_level_selector,null);
            return new LevelViewHolder(view,clickListener);
        }

        @Override
        public void bindLevel(final LevelViewHolder holder, int position) {
            super.bindLevel(holder, position);
            // Stores the bound position on the row view as a tag.
            holder.itemView.setTag(position);
            LevelItem item = getItems().get(position);
            // Reads the row's selected state after super.bindLevel has run, so the icon matches
            // the state as that call leaves it.
            if(transparentBackground){
                holder.iconView.setImageResource(holder.itemView.isSelected() ? item.transparentSelectedIcon : item.transparentNormalIcon);
            }else{
                holder.iconView.setImageResource(holder.itemView.isSelected() ? item.selectedIcon : item.normalIcon);
            }
        }
    }

    private class LevelClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // A view that is no longer bound to a position gives RecyclerView.NO_POSITION (-1),
            // and the guard below skips it.
            int position = recyclerView.getChildAdapterPosition(v);
            if (position >= 0) {
                LevelItem item = levelAdapter.getItems().get(position);
                // The preference is written before the adapter changes, so onOptionChanged may run
                // while the old row is still selected.
                CameraPrefs.skinCareLevelPref.selectValue(item.level);
                levelAdapter.selectPosition(position, true);
                RecyclerViewScrollHelper.scrollToPosition(recyclerView.getLayoutManager(), recyclerView, position);
            }
        }
    }
}
