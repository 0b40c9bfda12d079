/*
 * Holds the optional renderers for one camera preview, creating only those whose constructor flag
 * is true and leaving the others null. After construction, setBeautyType is the step that
 * configures the beauty renderer and initializes the effect, blur and color renderers; the face
 * renderer is created but not touched there.
 */
package com.renvozo.app.meitucamera.effect;

import com.renvozo.render.ColorRender;
import com.renvozo.render.EffectRender;
import com.renvozo.render.FaceRender;
import com.renvozo.render.MTBeautyRender;
import com.renvozo.render.MTBlurAlongRender;

public class RenderPipeline {
    public FaceRender faceRender = null;
    public MTBeautyRender beautyRender = null;
    public EffectRender effectRender = null;
    public MTBlurAlongRender blurAlongRender = null;
    public ColorRender colorRender = null;

    public RenderPipeline(boolean needFaceDetector, boolean needBeautyRender, boolean needEffectRender, boolean needBlurAlongRender, boolean needColorRender){
        if(needFaceDetector) {
            faceRender = new FaceRender();
        }

        if(needBeautyRender) {
            beautyRender = new MTBeautyRender();
        }

        if(needEffectRender) {
            effectRender = new EffectRender();
        }

        if(needBlurAlongRender) {
            blurAlongRender = new MTBlurAlongRender();
        }

        if(needColorRender) {
            colorRender = new ColorRender();
        }
    }

    // 设置美颜类型，并初始化其余已创建的渲染
    public void setBeautyType(MTBeautyRender.BeautyType beautyType) {
        // Each renderer is null-checked because any of them may be absent; the beauty renderer is
        // switched on every time a type is applied.
        if(beautyRender != null) {
            beautyRender.setBeautyType(beautyType);
            beautyRender.setEnabled(true);
        }
        if(effectRender != null){
            effectRender.init();
        }
        if(blurAlongRender != null){
            blurAlongRender.init();
        }
        if(colorRender != null){
            colorRender.init();
        }
    }
}
