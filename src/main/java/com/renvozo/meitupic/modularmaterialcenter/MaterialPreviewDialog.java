/*
 * A dialog that pages horizontally through its own copy of a material list, showing one preview
 * per page. A button's label follows the current material's download status, and a label shows the
 * position as "n/total". Page changes come either from the pager's page listener or from a scroll
 * that settles at idle, and both go through onPositionChanged. That method tracks
 * lastSelectedPosition, rebinds the previously shown item, clears the current material's new flag
 * and updates the button. showPosition and selectMaterial jump to a page and show the dialog.
 * updateMaterial copies outside download state into the matching held entry. The button passes the
 * current material to OnApplyListener.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.modularmaterialcenter.widget.recycleview.CenterScaleEffect;

import java.util.ArrayList;
import java.util.List;

public class MaterialPreviewDialog extends Dialog implements RecyclerViewPager.OnPageChangedListener {
    private Button downloadButton;
    /**
     * The dialog's own copy; setMaterials ignores null or empty input, so the earlier contents, or
     * null, remain.
     */
    private ArrayList<MaterialEntity> materials;
    private MaterialPreviewAdapter adapter;
    /**
     * Index into materials of the page that the button and position label refer to.
     */
    private int currentPosition;
    /**
     * Stays at -1 until the first page change, so that first change has no previous item to
     * rebind.
     */
    private int lastSelectedPosition = -1;
    private RecyclerViewPager pager;
    private TextView positionText;
    private OnApplyListener listener;

    public MaterialPreviewDialog(Activity context, List<MaterialEntity> materialEntities, OnApplyListener listener) {
        this(context, materialEntities, listener, 0, 0);
    }

    public MaterialPreviewDialog(Activity context, List<MaterialEntity> materialEntities, OnApplyListener listener,
                                 int top, int bottom) {
        super(context, R.style.meitu_material_center__style_material_sticker_previewdialog);
        setOwnerActivity(context);
        // The list is copied before the adapter below receives it.
        setMaterials(materialEntities);

        setContentView(R.layout.meitu_material_center__preview_dialog);
        setCanceledOnTouchOutside(true);

        this.listener = listener;

        adapter = new MaterialPreviewAdapter(getContext());

        adapter.setMaterials(materials);

        pager = (RecyclerViewPager) findViewById(R.id.rvp_material_content);
        pager.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false));
        pager.setHasFixedSize(true);
        pager.setLongClickable(true);
        pager.setAdapter(adapter);
        pager.setItemAnimator(new com.renvozo.view.animator.PagerItemAnimator());
        final CenterScaleEffect centerScaleEffect = new CenterScaleEffect();
        centerScaleEffect.attachTo(pager);
        pager.addOnPageChangedListener(this);
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Acts only once scrolling stops, and skips positions already recorded by
                // OnPageChanged.
                if (Boolean.valueOf(newState == RecyclerView.SCROLL_STATE_IDLE)) {
                    int currentPosition = pager.getCurrentPosition();
                    if (currentPosition != lastSelectedPosition) {
                        onPositionChanged(currentPosition);
                    }
                }
            }
        });

        downloadButton = (Button) findViewById(R.id.btn_material_preview_download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads whichever material the current page points to.
                MaterialEntity material = materials.get(currentPosition);
                if (MaterialPreviewDialog.this.listener != null && material != null) {
                    MaterialPreviewDialog.this.listener.onMaterialApply(material);
                }
                // Re-reads the held material's status after the listener returns, but only while
                // the dialog is showing.
                updateButton(material, isShowing());
            }
        });

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the close button and the click area dismiss only when the dialog is
                // showing.
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        findViewById(R.id.click_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        positionText = (TextView) findViewById(R.id.material_position);
    }

    public void setMaterials(List<MaterialEntity> materialEntities) {
        if (materialEntities != null && materialEntities.size() > 0) {
            if (this.materials == null) {
                this.materials = new ArrayList<>();
            } else {
                this.materials.clear();
            }
            this.materials.addAll(materialEntities);
        }
    }

    /**
     * Matches by material id rather than by reference; the first match wins, and no match does
     * nothing.
     */
    public void selectMaterial(MaterialEntity material) {
        if (materials == null || material == null) {
            return;
        }
        int count = materials.size();
        int find = -1;
        boolean found = false;
        for (int i = 0; i < count; i++) {
            MaterialEntity m = materials.get(i);
            if (m != null && m.getMaterialId() == material.getMaterialId()) {
                found = true;
                find = i;
                break;
            }
        }
        if (found) {
            showPosition(find);
        }
    }

    public void showPosition(final int position) {
        // Out-of-range positions are ignored completely, and the dialog is not shown.
        if (materials != null && position >= 0 && position < materials.size()) {
            currentPosition = position;
            MaterialEntity material = materials.get(currentPosition);
            // The scroll is skipped when the adapter holds fewer items than the list.
            if (position < adapter.getItemCount()) {
                pager.scrollToPosition(position);
            }
            // The tag stores the shown material's id as a Long.
            downloadButton.setTag(R.id.tag_material_show_materialid, Long.valueOf(material.getMaterialId()));
            refreshItemAt(currentPosition);
            // Passes true because show() follows just below when the dialog is hidden.
            updateButton(material, true);
            if (!isShowing()) {
                show();
            }
        }
    }

    @Override
    public void OnPageChanged(int oldPosition, int newPosition) {
        // A change to the position already recorded is ignored.
        if (lastSelectedPosition != newPosition) {
            onPositionChanged(newPosition);
        }
    }

    private void onPositionChanged(int newPosition) {
        // The previous item is rebound so its view reflects changes made while it was current,
        // such as its new flag cleared on arrival.
        if (lastSelectedPosition >= 0 && lastSelectedPosition < materials.size()) {
            refreshItemAt(lastSelectedPosition);
            Debug.logMessage("mLastSelectedPosition:" + lastSelectedPosition);
        }
        lastSelectedPosition = newPosition;
        currentPosition = newPosition;
        try {
            MaterialEntity material = materials.get(currentPosition);
            // The new flag is cleared once the user has paged to the material.
            if (material.isMaterialCenterNew()) {
                material.setMaterialCenterNew(false);
            }
            updateButton(material, isShowing());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void updateMaterial(final MaterialEntity material) {
        if (material == null || materials == null) {
            return;
        }

        int count = materials.size();
        int position = -1;
        MaterialEntity myMaterial = null;
        for (int i = 0; i < count; i++) {
            if (materials.get(i).getMaterialId() == material.getMaterialId()) {
                position = i;
                myMaterial = materials.get(i);
                break;
            }
        }
        if (myMaterial != null) {
            //防止list中的引用发生改变
            if (myMaterial != material) {
                // Download time, status and progress are copied into the held entry, so the
                // dialog's list reflects the outside download.
                myMaterial.setDownloadedTime(material.getDownloadedTime());
                myMaterial.setDownloadStatus(material.getDownloadStatus());
                myMaterial.setDownloadProgress(material.getDownloadProgress());
            }
            // Only a finished download rebinds the item; other status changes update just the
            // button.
            if (material.getDownloadStatus() == DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
                refreshItemAt(position);
            }
            // updateButton matches by id and reads the status from the held entry, so it sees the
            // values copied above.
            updateButton(material, isShowing());
        }
    }

    private void refreshItemAt(int position) {
        final RecyclerView.LayoutManager layoutManager = pager.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            try {
                LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
                int firstVisiblePosition = lm.findFirstVisibleItemPosition();
                int lastVisiblePosition = lm.findLastVisibleItemPosition();
                // One item beyond each visible edge is also checked; for example, visible
                // positions 3 to 4 allow rebinding of positions 2 to 5.
                firstVisiblePosition -= 1;
                lastVisiblePosition += 1;
                if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
                    refreshHolder(layoutManager, position);
                }
            } catch (Throwable e) {
                Debug.logThrowable("MaterialPreviewDialog", e);
            }
        } else {
            refreshHolder(layoutManager, position);
        }
    }

    private void refreshHolder(RecyclerView.LayoutManager layoutManager, int position) {
        // A position that is not laid out gives null, and then nothing is rebound.
        View view = layoutManager.findViewByPosition(position);
        if (view != null) {
            RecyclerView.ViewHolder holder = pager.getChildViewHolder(view);
            if (holder != null) {
                // Rebinds the existing holder in place with the adapter's binding.
                adapter.bindHolder((MaterialPreviewAdapter.MaterialPreviewHolder) holder, position);
            }
        }
    }

    public void updateButton(final MaterialEntity material, boolean isShowing) {
        if (materials == null) {
            return;
        }
        // Nothing changes while the dialog is hidden or when currentPosition is out of range.
        if (currentPosition >= 0 && currentPosition < materials.size() && isShowing) {
            MaterialEntity persistMaterial = materials.get(currentPosition);
            // Updates for any material other than the current one are dropped; the status is then
            // read from the held entry.
            if (persistMaterial == null || persistMaterial.getMaterialId() != material.getMaterialId()) {
                return;
            }
            if (downloadButton != null) {
                // Downloading shows progress text and disables the button, downloaded shows apply,
                // and any other status shows download.
                switch (persistMaterial.getDownloadStatus()) {
                    case DownloadEntity.DOWNLOAD_STATUS_DOWNLOADING:
                        downloadButton.setText(R.string.downloading_progress);
                        downloadButton.setEnabled(false);
                        break;
                    case DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED:
                        downloadButton.setText(R.string.meitu_material_center__material_apply);
                        downloadButton.setEnabled(true);
                        break;
                    default:
                        downloadButton.setText(R.string.meitu_material_center__material_download);
                        downloadButton.setEnabled(true);
                }
            }
            if (positionText != null) {
                // One-based: currentPosition 0 of 5 materials shows "1/5".
                positionText.setText((currentPosition + 1) + "/" + materials.size());
            }
        }
    }

    /**
     * Called from the button click with the current material, only when both the listener and the
     * material are non-null.
     */
    public interface OnApplyListener {
        void onMaterialApply(MaterialEntity entity);
    }
}
