/*
 * Carries one MaterialEntity given at construction and returns that same reference from
 * getMaterial; a null argument is stored as is.
 */
package com.renvozo.app.meitucamera.event;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

public class MaterialEvent {

    private MaterialEntity material;

    public MaterialEvent(MaterialEntity material) {
        this.material = material;
    }

    public MaterialEntity getMaterial() {
        return material;
    }

}
