package com.renvozo.makeup.surface;

import com.renvozo.core.types.FaceData;
import com.renvozo.makeup.image.MtImageControl;
import com.renvozo.makeup.parse.MakeupData;
import com.renvozo.makeup.render.MakeupAdvanceRender;
import com.renvozo.makeup.render.MakeupSetting;

/**
 * Stand-in for the maker's still-picture makeup surface (makeup SDK). Plain: no GL; it draws no
 * makeup and reports each step done at once.
 */
public class MakeupAdvanceSurface {

    private MakeupAdvanceRender.OnGLRunListener listener;

    public void setOnGLRunListener(MakeupAdvanceRender.OnGLRunListener listener) {
        this.listener = listener;
    }

    public void loadImage(MtImageControl imageControl, FaceData faceData, int faceIndex) {
        if (listener != null) {
            listener.onLoadImageEnd();
        }
    }

    public void DoAdvancedMeiYanProc(MakeupSetting setting) {
    }

    public void setMakingUpPart(MakeupData data) {
    }

    public void updateMuEffect() {
        if (listener != null) {
            listener.onMuEffectRenderCompleted();
        }
    }

    public void resetGlPool() {
    }

    public void onDestroy() {
        listener = null;
    }
}
