package com.renvozo.library.camera.component.effectrenderer;

import com.renvozo.library.camera.CameraComponent;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;

/**
 * Stand-in for the maker's camera SDK: the live filter renderer of the preview. Plain: it draws
 * nothing and only keeps the filter it was given.
 */
public class MTFilterRendererProxy extends CameraComponent {

    /** Told when a filter has been applied. */
    public interface Callback {
        void a(int filterIndex, String configPath);
    }

    public static class Builder {
        private Callback callback;

        public Builder a(Callback callback) {
            this.callback = callback;
            return this;
        }

        public MTFilterRendererProxy a() {
            return new MTFilterRendererProxy(this);
        }
    }

    private final Builder builder;
    private final MTCameraPreviewManager.Renderer renderer = new MTCameraPreviewManager.Renderer() {
    };
    private int filterIndex;
    private String configPath;
    private int alpha;

    private MTFilterRendererProxy(Builder builder) {
        this.builder = builder;
    }

    /** The renderer to put into the preview chain. */
    public MTCameraPreviewManager.Renderer q() {
        return renderer;
    }

    public void setFilterIndex(int index) {
        filterIndex = index;
    }

    public void applyFilter(int filterIndex, int type, String configPath, String contentDir, int alpha) {
        this.filterIndex = filterIndex;
        this.configPath = configPath;
        this.alpha = alpha;
        if (builder.callback != null) {
            builder.callback.a(filterIndex, configPath);
        }
    }

    public int getFilterIndex() {
        return filterIndex;
    }

    public int getAlpha() {
        return alpha;
    }
}
