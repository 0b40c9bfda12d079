package com.renvozo.library.camera.component.effectrenderer;

import com.renvozo.library.camera.CameraComponent;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;
import com.renvozo.render.MTBeautyRender;

/**
 * Stand-in for the maker's camera SDK: the live skin-smoothing renderer of the preview. Plain: it
 * draws nothing and only keeps whether it is on and at what level.
 */
public class BeautyRenderer extends CameraComponent {

    public static class Builder {
        private boolean enabled;
        private MTBeautyRender.BeautyType beautyType;

        public Builder a(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder a(MTBeautyRender.BeautyType beautyType) {
            this.beautyType = beautyType;
            return this;
        }

        public BeautyRenderer a() {
            return new BeautyRenderer(this);
        }
    }

    private final MTCameraPreviewManager.Renderer renderer = new MTCameraPreviewManager.Renderer() {
    };
    private final MTBeautyRender.BeautyType beautyType;
    private boolean enabled;
    private int level;

    private BeautyRenderer(Builder builder) {
        enabled = builder.enabled;
        beautyType = builder.beautyType;
    }

    /** On or off. */
    public void c(boolean enabled) {
        this.enabled = enabled;
    }

    /** The smoothing level, 0..100. */
    public void c(int level) {
        this.level = level;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getLevel() {
        return level;
    }

    /** The renderer to put into the preview chain. */
    public MTCameraPreviewManager.Renderer q() {
        return renderer;
    }
}
