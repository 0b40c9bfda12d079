/*
 * Shows a horizontal list of puzzle template thumbnails together with a button that steps through
 * frame styles. newInstance fills the argument bundle, and onCreate reads the picture count from
 * it and restores the frame from saved state. onCreateView builds the list and the button, and
 * onViewCreated picks up the event listener and controllers from the hosting context. Choosing a
 * template sends it, with the current frame, to the listener and reports an analytics event.
 * Pressing the button advances the frame, redraws the button and notifies the listener.
 */
package com.renvozo.puzzle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.renvozo.analytics.EventReporter;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.imageloader.ImageLoader;
import com.renvozo.library.uxkit.util.recyclerViewUtil.MTLinearLayoutManager;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.BaseRecyclerViewHolder;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.entities.NewPuzzleTemplateEntity;
import com.renvozo.meitupic.materialcenter.core.entities.PatchedWorldEntity;
import com.renvozo.meitupic.materialcenter.download.MaterialAdapter;
import com.renvozo.meitupic.materialcenter.download.MaterialBaseFragment;
import com.renvozo.meitupic.materialcenter.download.MaterialSelector;
import com.renvozo.meitupic.materialcenter.download.SubCategoryAdapter;
import com.renvozo.meitupic.materialcenter.contract.MaterialChecker;
import com.renvozo.meitupic.materialcenter.defaults.DefaultChecker;
import com.renvozo.meitupic.materialcenter.defaults.MaterialListAdapter;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.puzzle.core.PuzzleFragmentsController;
import com.renvozo.puzzle.core.PuzzleFrame;
import com.renvozo.puzzle.core.PuzzlePreviewController;
import com.mt.mtxx.mtxx.resource.R;

import java.util.List;

/**
 * 模版选择界面
 *
 */
public class TemplateSelectorFragment extends MaterialBaseFragment implements View.OnClickListener {

    /**
     * Set in onViewCreated only when the host context implements the interface; while it is null,
     * selection and frame changes are not forwarded and onMaterialSelected returns false.
     */
    private PuzzleFragmentsController.PuzzleEventListener listener;
    /**
     * Taken from an ActivityPuzzle host; while it is null or busy processing, template clicks are
     * refused by canHandleClick.
     */
    private PuzzlePreviewController previewController;
    private PuzzleFragmentsController pipeline;
    /**
     * Loaded once in onCreate and shown in each thumbnail view until its asset image has loaded.
     */
    private Drawable placeholderDrawable;
    /**
     * Read from the arguments with a default of 1; it offsets the default category id used by the
     * material presenter.
     */
    private int selectedPictureNumber;
    /**
     * Starts as NONE, is saved by enum name and restored in onCreate, and is advanced one step per
     * button press.
     */
    private PuzzleFrame frame = PuzzleFrame.NONE;

    /**
     * Builds a fragment whose arguments encode the picture count. The initial subcategory is the
     * template category default plus pictureNumber - 1, so a count of 1 selects the default itself
     * and a count of 3 selects default + 2.
     */
    public static TemplateSelectorFragment newInstance(int pictureNumber) {
        TemplateSelectorFragment t = new TemplateSelectorFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("boolean_arg_key_has_subcategory_list_ui", false);
        bundle.putLong("long_arg_key_involved_sub_module", SubModule.NEW_PUZZLE_TEMPLATE.getSubModuleId());
        // These three sub-modules are stored under the exclusive sub-modules key, next to the
        // template sub-module stored as the involved one.
        bundle.putLongArray("long_arg_key_exclusive_sub_modules", new long[]{
            SubModule.NEW_PUZZLE_FREE_BACKGROUND.getSubModuleId(),
            SubModule.NEW_PUZZLE_POSTER.getSubModuleId(),
            SubModule.NEW_PUZZLE_JOINT.getSubModuleId(),
        });
        bundle.putBoolean("arg_key_initial_visibility_independent", true);
        long initialSubCategoryId = Category.NEW_PUZZLE_TEMPLATE.getDefaultSubCategoryId() + pictureNumber - 1;
        bundle.putLong("arg_key_initial_selected_subcategory_id", initialSubCategoryId);
        // Read back in onCreate, which falls back to 1 when the key is absent.
        bundle.putInt("key_puzzle_selected_picture_number", pictureNumber);
        t.setArguments(bundle);
        return t;
    }

    private static final String KEY_SAVE_INSTANCE_STATE_FRAME_TYPE_NAME =
            "save_instance_state_frame_type_name";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The name is saved rather than the ordinal, and onCreate turns it back into the enum with
        // PuzzleFrame.valueOf.
        outState.putString(KEY_SAVE_INSTANCE_STATE_FRAME_TYPE_NAME, frame.name());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener and controllers are looked up only while the fragment is attached. A host
        // that is not an ActivityPuzzle leaves previewController and pipeline null.
        if (isAdded()) {
            final Context context = getContext();
            if (context instanceof PuzzleFragmentsController.PuzzleEventListener) {
                listener = (PuzzleFragmentsController.PuzzleEventListener) context;
            }
            if (context instanceof ActivityPuzzle) {
                ActivityPuzzle activity = (ActivityPuzzle) context;
                previewController = activity.getPreviewController();
                pipeline = activity.getPuzzleController();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used, so this drawable does not depend on which activity
        // hosts the fragment.
        placeholderDrawable = ContextCompat.getDrawable(BaseApplication.getApplication(),
                R.drawable.meitu_puzzle__template_default_thumb);
        // Requires arguments to be set, as newInstance does; with no bundle, getArguments()
        // returns null and this call throws.
        selectedPictureNumber = getArguments().getInt("key_puzzle_selected_picture_number", 1);
        if (savedInstanceState != null) {
            String frameTypeName = savedInstanceState.getString(
                    KEY_SAVE_INSTANCE_STATE_FRAME_TYPE_NAME);
            // Only names written by onSaveInstanceState should reach this call; valueOf throws for
            // a null or unknown name.
            frame = PuzzleFrame.valueOf(frameTypeName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View rootView = inflater
                .inflate(R.layout.meitu_puzzle__fragment_temlpate_selector, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView
                .findViewById(R.id.material_listview);
        // Gives the inherited materialViewModel a reference to this list.
        materialViewModel.detailRecyclerView = recyclerView;
        recyclerView.setItemViewCacheSize(1);
        // Turning off change animations means a rebound item swaps its thumbnail at once instead
        // of cross-fading.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator())
                    .setSupportsChangeAnimations(false);
        }
        MTLinearLayoutManager linearLayoutManager = new MTLinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        linearLayoutManager.setDistanceFactor(500f);
        recyclerView.setLayoutManager(linearLayoutManager);
        Button buttonFrame = (Button) rootView.findViewById(R.id.btn_frame);
        buttonFrame.setOnClickListener(this);
        // Makes the button show the frame restored in onCreate, or NONE on a fresh start.
        updateFrameButton(buttonFrame, frame);
        return rootView;
    }

    /**
     * Succeeds only when both the listener and the entity are non-null. The entity is cast to
     * PatchedWorldEntity, so any other MaterialEntity type throws ClassCastException. On success
     * it applies the entity with the current frame, reports the material id to analytics and
     * returns true. It is called from isMaterialEnabled and from the item click listener's
     * updateItemView.
     */
    public boolean onMaterialSelected(MaterialEntity entity) {
        if (listener != null && entity != null) {
            listener.onFrameApplied((PatchedWorldEntity) entity, frame);
            EventReporter.reportEventWithParam(AnalyticsEvents.ptTry, "素材ID", String.valueOf(entity.getMaterialId()));
            return true;
        }
        return false;
    }

    /**
     * Loads the thumbnail from the app's assets by prefixing the asset URL scheme, using the
     * selected-thumbnail path for the selected item and the normal path otherwise, with disk
     * caching turned off.
     */
    private void loadThumbnail(ImageView view, NewPuzzleTemplateEntity entity,
            boolean selected) {
        if (selected) {
            String assetPath = "file:///android_asset/" + entity.getSelectedThumbNailPath();
            ImageLoader.with(getContext())
                    .load(assetPath)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .placeholder(placeholderDrawable)
                    .into(view);
        } else {
            String assetPath = "file:///android_asset/" + entity.getThumbnailPath();
            ImageLoader.with(getContext())
                    .load(assetPath)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .placeholder(placeholderDrawable)
                    .into(view);
        }
    }

    @Override
    public MaterialAdapter createSubCategoryAdapter(SubCategoryEntity category, int initialSelectedId) {
        return new TemplateAdapter(category, initialSelectedId);
    }

    @Override
    public SubCategoryAdapter createListAdapter(
            List<SubCategoryEntity> subCategoryEntities, int initialSelectedId) {
        return new MaterialListAdapter(subCategoryEntities, initialSelectedId);
    }

    @Override
    public MaterialChecker createSelectionFilter() {
        // isEnabled is true when there is no listener; otherwise the listener decides.
        // isMaterialEnabled calls onMaterialSelected, so checking a material also applies it and
        // logs the analytics event.
        return new DefaultChecker() {
            @Override
            public boolean isEnabled() {
                return listener == null || listener.onMaterialSelected(
                        TemplateSelectorFragment.this);
            }

            @Override
            public boolean isMaterialEnabled(MaterialEntity materialEntity) {
                return onMaterialSelected(materialEntity);
            }
        };
    }

    @Override
    public MaterialSelector createMaterialPresenter() {
        // The default category is 3001901 plus selectedPictureNumber - 1, so a count of 2 gives
        // 3001902. Its default subcategory appends the digits 001 in text form, giving 3001902001.
        return new MaterialSelector(this) {
            @Override
            public long getDefaultCategoryId() {
                return 3001901L + selectedPictureNumber - 1L;
            }

            @Override
            public long getDefaultSubCategoryIdFor(long categoryId) {
                return Long.parseLong(getDefaultCategoryId() + "001");
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_frame: {
                Button b = (Button) v;
                switchFrame(b);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Advances to frame.next() and redraws the button before telling the listener, so the button
     * already shows the new frame when the listener reacts.
     */
    private void switchFrame(Button btn) {
        frame = frame.next();
        updateFrameButton(btn, frame);
        if (listener != null) {
            listener.onFrameSelected(frame);
        }
    }

    /**
     * Chooses the label and top drawable from the frame's ordinal, 0 to 3. Any other ordinal
     * leaves the button unchanged. The parameter shadows the field, so callers pass the frame to
     * show.
     */
    private void updateFrameButton(Button btn, PuzzleFrame frame) {
        switch (frame.ordinal()) {
            case 0: {
                btn.setText(R.string.meitu_puzzle__frame_none);
                btn.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        ContextCompat.getDrawable(BaseApplication.getApplication(), R.drawable.meitu_puzzle__frame_none),
                        null,
                        null);
                break;
            }
            case 1: {
                btn.setText(R.string.meitu_puzzle__frame_small);
                btn.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        ContextCompat.getDrawable(BaseApplication.getApplication(), R.drawable.meitu_puzzle__frame_small),
                        null,
                        null);
                break;
            }
            case 2: {
                btn.setText(R.string.meitu_puzzle__frame_medium);
                btn.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        ContextCompat.getDrawable(BaseApplication.getApplication(), R.drawable.meitu_puzzle__frame_medium),
                        null,
                        null);
                break;
            }
            case 3: {
                btn.setText(R.string.meitu_puzzle__frame_large);
                btn.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        ContextCompat.getDrawable(BaseApplication.getApplication(), R.drawable.meitu_puzzle__frame_large),
                        null,
                        null);
                break;
            }
            default:
                break;
        }
    }

    private static class TemplateViewHolder
            extends BaseRecyclerViewHolder {
        private ImageView thumbnailView;

        TemplateViewHolder(View view, View.OnClickListener onClickListener) {
            super(view, onClickListener);
        }
    }

    private class TemplateAdapter
            extends MaterialAdapter<TemplateViewHolder> {
        /**
         * One listener instance is shared by every view holder this adapter creates.
         */
        private View.OnClickListener itemClickListener = new MaterialBaseFragment.MaterialItemClickListener() {
            @Override
            public boolean canHandleClick(View v) {
                // Clicks are refused until the host supplies a preview controller, and again while
                // it reports processing.
                return previewController != null && !previewController.isProcessing();
            }

            @Override
            public void updateItemView(View v, int position, MaterialAdapter adapter,
                    boolean force) {
                // Acts only on items whose view type is 3. It re-applies the presenter's selected
                // template only when force is true and a template is selected.
                if (adapter != null && adapter.getItemViewType(position) == 3) {
                    NewPuzzleTemplateEntity entity = (NewPuzzleTemplateEntity)
                            TemplateSelectorFragment.this.getMaterialPresenter().getSelectedMaterial();
                    if (force && entity != null) {
                        TemplateSelectorFragment.this.onMaterialSelected(entity);
                    }
                }
            }
        };

        TemplateAdapter(SubCategoryEntity category, int initialSelectedMaterialId) {
            super(category, initialSelectedMaterialId);
        }

        @Override
        public TemplateViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = View.inflate(viewGroup.getContext(),
                    R.layout.meitu_puzzle__template_item, null);
            TemplateViewHolder viewHolder = new TemplateViewHolder(itemView,
                    itemClickListener);
            viewHolder.thumbnailView = (ImageView) itemView.findViewById(R.id.btn_template);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(TemplateViewHolder holder, int position) {
            holder.itemView.setTag(position);

            // Adapter positions include header rows, so the header count is subtracted; with one
            // header, position 3 maps to material index 2.
            NewPuzzleTemplateEntity entity = (NewPuzzleTemplateEntity)
                    getMaterials().get(position - getHeaderCount());
            // Only the item at the adapter's selected position gets the selected-state thumbnail.
            loadThumbnail(holder.thumbnailView,
                    entity,
                    position == this.getSelectedPosition());
        }
    }
}
