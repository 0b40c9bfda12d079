/*
 * Handles clicks on sticker list items. It turns the clicked view into an adapter position and
 * clears the sticker's "new" mark both in the material center and on the entity. It then passes
 * the sticker's SparseArray key, not the position, to the owner's listener.
 */
package com.renvozo.app.meitucamera.widget;

import android.view.View;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;

final class StickerClickHandler implements View.OnClickListener
{

    private final StickerPopupWindow owner;

    private StickerClickHandler(StickerPopupWindow owner) { this.owner = owner; }

    public static View.OnClickListener create(StickerPopupWindow owner)
    {
        return new StickerClickHandler(owner);
    }

    @Override
    public void onClick(View v)
    {
        // Returns -1 (NO_POSITION) when the view is not bound in the list, and such clicks are
        // ignored.
        int tag = owner.stickerList.getChildAdapterPosition(v);
        if (tag >= 0)
        {
            // The adapter position is used as a SparseArray index, which matches how
            // StickerAdapter binds items.
            CameraSticker sticker = owner.stickers.valueAt(tag);
            if (sticker != null)
            {
                if (sticker.isOnline() && sticker.isMaterialCenterNew())
                {
                    MaterialCenterHelper.clearNewForIds(new long[]{sticker.getMaterialId()});
                    sticker.setMaterialCenterNew(false);
                    owner.adapter.notifyDataSetChanged();
                }
            }
            // The key is the data index the caller gave in setStickers, and that is what
            // onStickerClick receives.
            int tagDataIndex = owner.stickers.keyAt(tag);
            if (tagDataIndex >= 0)
            {
                // The owner clears listener in release, so clicks after that are dropped.
                if (owner.listener != null)
                {
                    Debug.debug("AR_AD", "performClick -> dataPosition " + tagDataIndex);
                    owner.listener.onStickerClick(tagDataIndex);
                }
            }
        }
    }
}
