/*
 * Binds a list of materials to RecyclerView cells that show a large preview image and a badge
 * chosen by material type. setMaterials only swaps the list; it does not notify the RecyclerView.
 * Each holder remembers the id of the material last bound to it, so binding the same material
 * again skips reloading its preview.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

import java.util.List;

public class MaterialPreviewAdapter extends RecyclerView.Adapter<MaterialPreviewAdapter.MaterialPreviewHolder> {

    private List<MaterialEntity> materials;

    private final Context context;

    public MaterialPreviewAdapter(Context context) {
        this.context = context;
    }

    public void setMaterials(List<MaterialEntity> materials) {
        this.materials = materials;
    }

    @Override
    public MaterialPreviewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(context).inflate(R.layout.meitu_material_center__preview_list_item, parent, false);
        return new MaterialPreviewHolder(view);
    }

    @Override
    public void onBindViewHolder(MaterialPreviewHolder holder, int position) {
        holder.itemView.setTag(position);
        MaterialEntity material = materials.get(position);
        // 同一素材不重复加载预览图
        if (holder.materialId != material.getMaterialId()) {
            com.renvozo.library.imageloader.ImageLoader.with(context).load(material.getLargePreviewUrl())
                    .placeholder(R.drawable.meitu_material_center__material_preview_item_bg_transparent_two_column)
                    .error(R.drawable.meitu_material_center__material_preview_item_bg_transparent_two_column)
                    .into(holder.preview);
        }

        updateBadge(holder, material);

        // Recorded after the check above, so that check compares against the material bound
        // before.
        holder.materialId = material.getMaterialId();
    }

    /**
     * Recommended and time-limited materials always get their badge. Default-type materials get
     * one only when flagged new, and any other type hides it. GONE, not INVISIBLE, so a hidden
     * badge takes no layout space.
     */
    protected void updateBadge(MaterialPreviewHolder holder, MaterialEntity material) {
        final int materialType = material.getMaterialType();
        boolean showBadge = true;
        switch (materialType) {
            case MaterialEntity.TYPE_RECOMMEND:
                holder.newBadge.setBackgroundResource(R.drawable.material_recommend);
                break;
            case MaterialEntity.TYPE_TIME_LIMIT:
                holder.newBadge.setBackgroundResource(R.drawable.material_limit);
                break;
            case MaterialEntity.TYPE_DEFAULT:
                if (material.isMaterialCenterNew()) {
                    holder.newBadge.setBackgroundResource(R.drawable.material_new);
                } else {
                    showBadge = false;
                }
                break;
            default:
                showBadge = false;
        }

        if (showBadge) {
            holder.newBadge.setVisibility(View.VISIBLE);
        } else {
            holder.newBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Lets code outside RecyclerView's own binding fill a holder with the same logic, including
     * the same skip for the same material.
     */
    public void bindHolder(MaterialPreviewHolder holder, int position) {
        onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid shows nothing before setMaterials is called.
        return materials == null ? 0 : materials.size();
    }

    public static class MaterialPreviewHolder extends RecyclerView.ViewHolder {

        public long materialId;

        public final ImageView preview;
        public TextView newBadge;

        public MaterialPreviewHolder(View itemView) {
            super(itemView);
            this.preview = (ImageView) itemView.findViewById(R.id.iv_material_preview);
            this.newBadge = (TextView) itemView.findViewById(R.id.text_view_new);
        }
    }
}
