package com.renvozo.library.opengl;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.opengl.callback.ScrawlListener;
import com.renvozo.library.opengl.listener.MTGLBaseListener;
import com.renvozo.library.opengl.stack.FboStack;
import com.renvozo.library.opengl.tune.AbsBaseScrawlGroup;
import com.renvozo.library.opengl.widget.MagnifierFrameView;
import com.renvozo.library.opengl.widget.UpShowView;

/**
 * Stand-in for the maker's GL brush controller (GL editor SDK), which shows a source picture and
 * an effect picture on a GL view and lets a brush or a strength mix them. Plain: no GL; it keeps
 * the two pictures, a loaded picture is reported at once, and the result is the effect picture
 * (the source picture when none is set). A one-finger stroke on the view while not adjusting is a
 * brush step (reported to the step callback and the scrawl listener; no pixels change); while
 * adjusting, touches go to the view's gesture listener.
 */
public class GLScrawlController {

    /** Told when a brush step is about to begin and when it is done. */
    public interface StepCallback {
        void prepareNextFbo();

        void addSteps();
    }

    private final FboStack fboStack = new FboStack();
    private final MTGLBaseListener glListener;
    private NativeBitmap source;
    private NativeBitmap effect;
    private StepCallback stepCallback;
    private ScrawlListener scrawlListener;
    private boolean adjusting;

    public GLScrawlController(Context context, MTGLSurfaceView view, UpShowView upShowView, GLRenderer renderer) {
        glListener = new MTGLBaseListener(view);
        view.setOnTouchListener(this::onViewTouch);
    }

    private boolean onViewTouch(View view, MotionEvent event) {
        if (adjusting) {
            return glListener.onTouch(view, event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (scrawlListener != null) {
                scrawlListener.onScrawlStart();
            }
            if (stepCallback != null) {
                stepCallback.prepareNextFbo();
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (stepCallback != null) {
                stepCallback.addSteps();
            }
            if (scrawlListener != null) {
                scrawlListener.onScrawlUp();
                scrawlListener.onScrawlChanged();
            }
        }
        return true;
    }

    public void setStepCallback(StepCallback callback) {
        stepCallback = callback;
    }

    public void init() {
    }

    public void setMagnifierView(MagnifierFrameView magnifierView) {
    }

    public void setMagnifierStyle(int size, int offset, int radius, int border) {
    }

    public void setPenSize(float penSize) {
    }

    public void setScrawlListener(ScrawlListener listener) {
        scrawlListener = listener;
    }

    public MTGLBaseListener getGLListener() {
        return glListener;
    }

    public void setGLListener(MTGLBaseListener.TouchListener listener) {
    }

    /** The picture to edit: it becomes both source and effect picture. */
    public synchronized void setBitmap(NativeBitmap bitmap) {
        setSourceBitmap(bitmap);
        setEffectBitmap(bitmap);
    }

    public synchronized void setSourceBitmap(NativeBitmap bitmap) {
        source = replace(source, bitmap);
    }

    public synchronized void setEffectBitmap(NativeBitmap bitmap) {
        effect = replace(effect, bitmap);
    }

    public void setOnBitmapLoadListener(GLCallbacks.OnBitmapLoadListener listener) {
        if (listener != null) {
            if (isReady()) {
                listener.onLoaded();
            } else {
                listener.onLoadFailed();
            }
        }
    }

    public synchronized boolean isReady() {
        return source != null;
    }

    public void setStrength(float strength) {
    }

    /** A new NativeBitmap of the result. */
    public synchronized NativeBitmap getResultBitmap() {
        NativeBitmap result = effect != null ? effect : source;
        return result != null ? result.copy() : NativeBitmap.createBitmap();
    }

    public FboStack getFboStack() {
        return fboStack;
    }

    public AbsBaseScrawlGroup.ScrawlMode getScrawlMode() {
        return AbsBaseScrawlGroup.ScrawlMode.SCRAWL;
    }

    public void prepareNextFbo(boolean copyLast) {
    }

    public void onStepAdded() {
    }

    public void requestRender() {
    }

    public void applySourceBitmap() {
    }

    public void beginAdjust() {
        adjusting = true;
    }

    public void endAdjust() {
        adjusting = false;
    }

    public void resetFbo() {
    }

    public void showLastGLStep() {
    }

    public void clearGLStep() {
    }

    public void showOriginal() {
    }

    public void showEffect() {
    }

    private static NativeBitmap replace(NativeBitmap old, NativeBitmap bitmap) {
        if (old != null) {
            old.recycle();
        }
        return bitmap != null ? bitmap.copy() : null;
    }
}
