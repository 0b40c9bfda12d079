/*
 * Background job that onMaterialClicked queues on the ThreadPool for entities that are not online.
 * It unzips the material through MaterialCenterHelper. Then, if the position is known and the
 * fragment has an adapter, it posts an UpdateProgressTask through runOnUi to refresh that row.
 * Finally it hides the loading indicator that was shown before it was queued.
 */
package com.renvozo.meitupic.materialcenter.download;

import com.renvozo.meitupic.materialcenter.core.MaterialCenterHelper;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

final class SaveEntityTask implements Runnable {
    private final MaterialEntity entity;
    private final int position;
    private final MaterialBaseFragment fragment;

    private SaveEntityTask(MaterialEntity entity, int position, MaterialBaseFragment fragment) {
        this.entity = entity;
        this.position = position;
        this.fragment = fragment;
    }

    public static Runnable create(MaterialEntity entity, int position, MaterialBaseFragment fragment) {
        return new SaveEntityTask(entity, position, fragment);
    }

    @Override
    public void run() {
        MaterialCenterHelper.unzipMaterial(entity);
        // The adapter is checked again here because it may have changed between the click and this
        // task running on the pool.
        if (position >= 0 && fragment.materialViewModel.adapter != null) {
            fragment.runOnUi(UpdateProgressTask.create(fragment, position));
        }

        fragment.shouldShowLoading(false);
    }
}
