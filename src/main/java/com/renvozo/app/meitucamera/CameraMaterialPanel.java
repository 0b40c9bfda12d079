/*
 * An abstract base for material panels that holds the current MaterialEntity through a plain
 * getter and setter. Every other hook is a no-op that subclasses override as needed: findMaterial
 * returns null, applyMaterial returns false, and the seek bar, option, swipe, reset, refresh,
 * selection and filter-entrance callbacks do nothing.
 */
package com.renvozo.app.meitucamera;

import android.widget.SeekBar;

import com.renvozo.app.meitucamera.controller.picturepreview.PicturePreviewController;
import com.renvozo.app.meitucamera.widget.ScrollDirectionDetector;
import com.renvozo.library.uxkit.util.preference.Option;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.download.MaterialBaseFragment;

/**
 * 素材面板的基类，各方法默认为空实现。
 */
public abstract class CameraMaterialPanel extends MaterialBaseFragment
        implements ScrollDirectionDetector.SwipeListener, Option.OptionListener {

    protected MaterialEntity material;

    public MaterialEntity getMaterial() {
        return material;
    }

    public void setMaterial(MaterialEntity material) {
        this.material = material;
    }

    public MaterialEntity findMaterial() {
        return null;
    }

    /**
     * By default this reports false, meaning nothing was applied, until a subclass overrides it.
     */
    public boolean applyMaterial(MaterialEntity material) {
        return false;
    }

    public void bindController(PicturePreviewController controller) {
    }

    @Override
    public void onOptionChanged(Option controller) {
    }

    public void onSeekBarChanged(SeekBar seek) {
    }

    public void reset() {
    }

    public void refresh() {
    }

    public void clearSelection() {
    }

    public void onFilterEntranceClicked() {
    }

    @Override
    public void onSwipe(boolean forward) {
    }
}
