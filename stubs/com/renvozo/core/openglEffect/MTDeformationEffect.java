package com.renvozo.core.openglEffect;

import com.renvozo.core.openglView.MTEffectBase;

/**
 * Stand-in for the maker's GL deformation effect (image SDK; horizontal, vertical and centre
 * correction). Plain: the picture is left as it is.
 */
public class MTDeformationEffect extends MTEffectBase {

    public enum Type {
        MT_HORIZONTAL, MT_VERTICAL, MT_CENTER
    }

    public void applyEffetTexture(Type type, float factor) {
    }

    public void prepareDrawTexture() {
    }
}
