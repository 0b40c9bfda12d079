/*
 * Runs one beauty effect on a NativeBitmap displayed through a GLScrawlController, where the user
 * paints the effect in and adjusts its strength. Calls follow this order: init builds the renderer
 * and controller, setBitmap supplies the original, applyMode starts a session with a new
 * MixImageStack, applyStrength and setStrength adjust it, and confirm or cancel close the
 * adjustment. History mixes painted OpenGL steps, recorded through the step callback, with native
 * bitmap steps added by confirm. undo and the redraw helpers choose their path by whether the
 * newest step is OpenGL. Subclasses supply the controller and the two processing methods.
 */
package com.renvozo.meitupic.modularbeautify.editor;

import android.content.Context;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.opengl.GLCallbacks;
import com.renvozo.library.opengl.GLRenderer;
import com.renvozo.library.opengl.GLScrawlController;
import com.renvozo.library.opengl.MTGLSurfaceView;
import com.renvozo.library.opengl.callback.ScrawlListener;
import com.renvozo.library.opengl.listener.MTGLBaseListener;
import com.renvozo.library.opengl.widget.MagnifierFrameView;
import com.renvozo.library.opengl.widget.UpShowView;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.modularbeautify.OperateMode;
import com.renvozo.meitupic.modularbeautify.buffing.stack.MixImageStack;

/**
 * 一个美化项功能所有的图片处理步骤和步骤记录都由图片编辑器来完成。
 */
public abstract class BaseEditor {
    private final static String TAG = BaseEditor.class.getSimpleName();

    protected GLScrawlController glController;
    /**
     * Created by applyMode. Most methods below dereference it, so applyMode must run before them.
     */
    protected MixImageStack imageStack;
    protected GLRenderer renderer;
    protected NativeBitmap originalBitmap;
    /**
     * Bitmap baked for the current adjustment. releaseResult frees it and nulls the reference.
     */
    protected NativeBitmap resultBitmap;
    /**
     * True when the last setStrength call used a nonzero strength. confirm then bakes the rendered
     * result into a new native step instead of only redrawing.
     */
    private boolean strengthChanged = false;
    /**
     * Set when applyStrength bakes painted strokes into the source. cancel and confirm then reload
     * the source from the stack, and resetPreview and restoreLastStep switch the source.
     */
    protected boolean hasPendingGlStep = false;
    protected boolean isDirty = false;
    /**
     * True after an effect is applied at some strength; false after MANUAL entry, confirm or
     * cancel. Read by restoreLastStep.
     */
    private volatile boolean isApplied = true;

    /**
     * The controller calls prepareNextFbo before a stroke and addSteps after it. prepareNextFbo is
     * told whether the newest step is native; addSteps records the stroke with the current scrawl
     * mode.
     */
    private GLScrawlController.StepCallback callback = new GLScrawlController.StepCallback() {
        @Override
        public void prepareNextFbo() {
            Debug.d(TAG, "prepareNextFbo");
            glController.prepareNextFbo(!imageStack.isLastStepOpenGL());
        }

        @Override
        public void addSteps() {
            Debug.d(TAG, "addSteps");
            imageStack.addOpenGLStep(glController.getScrawlMode());
            glController.onStepAdded();
        }
    };

    public void init(Context context, MTGLSurfaceView imgSurfaceView, UpShowView upShowView, MagnifierFrameView magnifierFrameView, ScrawlListener glListener) {
        // Built before createController because subclasses pass this renderer into their
        // controller.
        renderer = new GLRenderer();
        renderer.stackCapacity = 5;
        renderer.flipY = false;
        renderer.scrawlEnabled = true;
        renderer.build();

        glController = createController(context, imgSurfaceView, upShowView);
        glController.setStepCallback(callback);

        glController.init();
        glController.setMagnifierView(magnifierFrameView);
        glController.setMagnifierStyle(120, 0, 45, 2);
        // Pen size is 15 dp converted to pixels for the device density.
        glController.setPenSize((float) com.renvozo.library.util.device.DensityUtil.dip2px(15f));
        glController.setScrawlListener(glListener);
    }

    public MTGLBaseListener getGLListener() {
        return glController != null ? glController.getGLListener() : null;
    }

    public void setGLListener(MTGLBaseListener.TouchListener glListener) {
        if (glController != null) {
            glController.setGLListener(glListener);
        }
    }

    public void setBitmap(NativeBitmap bitmap, GLCallbacks.OnBitmapLoadListener onSetImgListener) {
        this.originalBitmap = bitmap;
        glController.setBitmap(bitmap);
        glController.requestRender();
        glController.setOnBitmapLoadListener(onSetImgListener);
    }

    /**
     * 进入调节状态的处理，处理一次原图并显示，如果是AUTO模式则以满强度应用一次，并设为0.5强度
     */
    public void applyMode(OperateMode mode) {
        // A new stack each session, so undo history restarts from the original.
        imageStack = new MixImageStack(originalBitmap);
        imageStack.setOpenGLStack(glController.getFboStack());
        NativeBitmap bitmap = originalBitmap.copy();
        // MANUAL shows the full effect for painting in. Any other mode applies the effect at full
        // strength and then blends it at 0.5.
        if (mode == OperateMode.MANUAL) {
            processBitmap(bitmap);
            isApplied = false;
        } else {
            glController.beginAdjust();

            applyProcess(bitmap, 1.0f);
            setStrength(0.5f);
            isApplied = true;
        }
        glController.setEffectBitmap(bitmap);
        bitmap.recycle();
        glController.requestRender();
    }

    /**
     * 按强度重新应用。
     */
    public void applyStrength(float strength, OnFinishListener listener) {
        glController.beginAdjust();

        // If the newest step is painted, the rendered result becomes the new source so the strokes
        // are kept; otherwise the last native bitmap is the base.
        if (imageStack.isLastStepOpenGL()) { //openGL步骤保存
            resultBitmap = glController.getResultBitmap();
            glController.setSourceBitmap(resultBitmap);
            glController.applySourceBitmap();
            hasPendingGlStep = true;
        } else {    //NativeBitmap步骤保存
            resultBitmap = imageStack.getLastNativeBitmap();
        }
        // The copy is recycled right after being passed to the controller. resultBitmap itself
        // lives until confirm replaces it or releaseResult frees it.
        NativeBitmap bitmap = resultBitmap.copy();
        // The effect is always computed at full strength; setStrength below then blends it by the
        // requested amount.
        applyProcess(bitmap, 1f);
        glController.setEffectBitmap(bitmap);
        bitmap.recycle();
        setStrength(strength);
        isApplied = true;
        if (listener != null) {
            listener.onFinish();
        }
    }

    /**
     * 调节强度
     */
    public void setStrength(float strength) {
        glController.setStrength(strength);
        glController.requestRender();
        strengthChanged = strength != 0;
    }

    /**
     * 1、矫正图片（如果有强度变化的话）
     * 2、切换何种方式重新显示图片
     * 3、释放所有结果，为再次执行做好准备。
     */
    public void confirm(OnFinishListener listener) {
        // Must run first so the controller leaves adjust mode before its result is read back.
        glController.endAdjust();

        // Example: setStrength(0.7) earlier makes the rendered blend a new native step; the FBOs
        // are reset and that bitmap becomes the source and the effect base.
        if (strengthChanged) {
            if (resultBitmap != null) {
                resultBitmap.recycle();
            }
            resultBitmap = glController.getResultBitmap();
            imageStack.addNativeStep(resultBitmap);
            glController.resetFbo();
            applyBitmap(resultBitmap);
            glController.requestRender();
        } else {
            if (hasPendingGlStep) {
                redrawLastGlStep();
            } else {
                redrawLastNativeStep();
            }
        }
        // Clears the flags so the next applyStrength or confirm starts fresh.
        releaseResult();
        isApplied = false;
        if (listener != null) {
            listener.onFinish();
        }
    }

    /**
     * 取消本次处理
     */
    public void cancel(OnFinishListener listener) {
        // Undoes the adjustment by redrawing from the stack; no step is added.
        glController.endAdjust();
        if (hasPendingGlStep) {
            redrawLastGlStep();
        } else {
            redrawLastNativeStep();
        }
        releaseResult();
        isApplied = false;
        if (listener != null) {
            listener.onFinish();
        }
    }

    /**
     * 获得结果bitmap
     */
    public NativeBitmap getResultBitmap() {
        return glController.getResultBitmap();
    }

    protected abstract GLScrawlController createController(Context context, MTGLSurfaceView imgSurfaceView, UpShowView upShowView);

    protected abstract void applyProcess(NativeBitmap bitmap, float strength);

    protected abstract void processBitmap(NativeBitmap bitmap);

    public void refreshPreview() {
        // Only resets the source when native steps exist beyond the original.
        if (!imageStack.isNativeStackOri()) {
            glController.setSourceBitmap(originalBitmap);
            glController.applySourceBitmap();
        }
    }

    public boolean isReady() {
        return glController.isReady();
    }

    /**
     * The bitmap becomes the source, then processBitmap applies the full effect to the same object
     * in place, which becomes the effect image.
     */
    protected void applyBitmap(NativeBitmap bitmap) {
        glController.setSourceBitmap(bitmap);
        glController.applySourceBitmap();
        processBitmap(bitmap);
        glController.setEffectBitmap(bitmap);
    }

    /**
     * The source was replaced by the baked result in applyStrength, so it is reloaded from the
     * newest native bitmap before the effect is rebuilt and the painted strokes are shown or
     * cleared.
     */
    private void redrawLastGlStep() {
        NativeBitmap bitmap = imageStack.getLastNativeBitmap();
        glController.setSourceBitmap(bitmap);
        glController.applySourceBitmap();
        processBitmap(bitmap);
        glController.setEffectBitmap(bitmap);
        if (imageStack.isLastStepOpenGL()) {
            glController.showLastGLStep();
        } else {
            glController.clearGLStep();
        }
        glController.requestRender();
    }

    /**
     * Same as redrawLastGlStep, except the source is left untouched because it was never replaced.
     */
    private void redrawLastNativeStep() {
        NativeBitmap bitmap = imageStack.getLastNativeBitmap();
        processBitmap(bitmap);
        glController.setEffectBitmap(bitmap);
        if (imageStack.isLastStepOpenGL()) {
            glController.showLastGLStep();
        } else {
            glController.clearGLStep();
        }
        glController.requestRender();
    }

    public void undo() {
        // A painted step is popped from the GL stack; whatever painted step is now newest is
        // shown, or the strokes are cleared.
        if (imageStack.isLastStepOpenGL()) {
            imageStack.openGLUndo();
            if (imageStack.isLastStepOpenGL()) {
                glController.showLastGLStep();
            } else {
                glController.clearGLStep();
            }
        } else {
            NativeBitmap bmp = NativeBitmap.createBitmap();
            // When nativeUndo returns false, the temporary bitmap is replaced by a copy of the
            // original. Either way it is recycled after applyBitmap.
            if (!imageStack.nativeUndo(bmp)) {
                bmp.recycle();
                bmp = originalBitmap.copy();
            }
            applyBitmap(bmp);
            if (imageStack.isLastStepOpenGL()) {
                glController.showLastGLStep();
            }
            bmp.recycle();
        }
        glController.requestRender();
    }

    public boolean canUndo() {
        return imageStack.canUndo();
    }

    public boolean isModified() {
        return !imageStack.isCurrentStepOri();
    }

    public boolean hasStrengthChange() {
        return strengthChanged;
    }

    public void resetPreview() {
        // The source is switched back only when it may differ from the original.
        if (!imageStack.isNativeStackOri() || hasPendingGlStep) {
            glController.setSourceBitmap(originalBitmap);
        }
        glController.showOriginal();
    }

    public void setOpacity(float opacity) {
        if (glController != null) {
            glController.setPenSize(opacity);
        }
    }

    public void restoreLastStep() {
        // With native steps and no applied effect, the last native bitmap is shown. Otherwise, if
        // strokes were baked, resultBitmap is the source.
        if (!imageStack.isNativeStackOri() && !isApplied) {
            glController.setSourceBitmap(imageStack.getLastNativeBitmap());
        } else if (hasPendingGlStep) {
            glController.setSourceBitmap(resultBitmap);
        }
        glController.showEffect();
    }

    public void releaseResult() {
        // The recycle check keeps a bitmap from being recycled twice.
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
        strengthChanged = false;
        hasPendingGlStep = false;
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
