package com.renvozo.app.meitucamera;

import com.renvozo.app.meitucamera.controller.picturepreview.PicturePreviewController;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.entities.CameraFilter;

/**
 * 后期处理的滤镜面板：选中的滤镜加在拍好的照片上
 */
public class FilterSelectorFragment2 extends FilterSelectorFragment {

    private PicturePreviewController controller;

    public static FilterSelectorFragment2 newInstance(int layoutRes, int variant, boolean transparentBackground,
                                                      boolean isHorizontalPicture, boolean shouldBeTreatedAsRatio43,
                                                      boolean hueEffectLocked, boolean darkTheme, boolean fetchMaterials,
                                                      int tempEffectMode, boolean withSeekBar) {
        FilterSelectorFragment2 fragment = new FilterSelectorFragment2();
        fragment.setArguments(filterArguments(layoutRes));
        return fragment;
    }

    @Override
    public void bindController(PicturePreviewController controller) {
        this.controller = controller;
    }

    @Override
    public boolean applyMaterial(MaterialEntity material) {
        if (!(material instanceof CameraFilter)) {
            return false;
        }
        setMaterial(material);
        if (controller != null) {
            controller.applyMaterial(material);
        }
        refresh();
        return true;
    }

    /**
     * 回到列表的第一个滤镜（原图）
     */
    @Override
    public void clearSelection() {
        if (!filters.isEmpty()) {
            applyMaterial(filters.get(0));
        }
    }

    @Override
    public void onFilterEntranceClicked() {
        refresh();
    }
}
