/*
 * GL surface view for image correction that routes touches to the inherited mListener and hands
 * back the corrected result. setBitmapWithLoading shows the bitmap in a plain ImageView as a
 * placeholder until the renderer reports the bitmap loaded, then hides the placeholder on the UI
 * thread. fetchResultBitmap asks the renderer for the result, feeds it into the weakly held
 * processing procedure, and passes the bitmap to a callback. setImageProcessProcedureRef must be
 * called before fetchResultBitmap, or the fetch does nothing.
 */
package com.renvozo.meitupic.modularembellish.edit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.renvozo.core.openglView.MTRenderer;
import com.renvozo.core.openglView.MTSurfaceView;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.ImageProcessProcedure;

import java.lang.ref.WeakReference;

public class MTCorrectGLSurfaceView extends MTSurfaceView {

    private static final String TAG = MTCorrectGLSurfaceView.class.getSimpleName();


    /**
     * 图像处理流程
     */
    private WeakReference<ImageProcessProcedure> procedureRef;

    public MTCorrectGLSurfaceView(Context context) {
        this(context, null);
    }

    public MTCorrectGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The placeholder is made INVISIBLE rather than GONE, so it keeps its layout space; the change
     * is posted through runOnUiThread so it happens on the UI thread whatever thread the renderer
     * completes on.
     */
    public void setBitmapWithLoading(final Activity activity, final ImageView imageView, Bitmap bitmap) {
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(bitmap);
        super.setBitmap(bitmap, new MTRenderer.Complete() {
            @Override
            public void complete() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setVisibility(View.INVISIBLE);// 加载完毕imageview隐藏
                    }
                });
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mListener.handleActionDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves reach the listener only while at least two pointers are more than 10px
                // apart; single-finger moves give a spacing of 0 and are dropped.
                if (getFingerSpacing(event) > 10.0f) {
                    mListener.handleActionMove(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                mListener.handleActionUp(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mListener.handleActionPointerDown(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mListener.handlePointerUp(event);
                break;
            default:
                break;
        }
        // Consumes every event, including ACTION_DOWN, so the later MOVE and UP events keep coming
        // to this view.
        return true;
    }

    /**
     * Distance between the first two pointers, e.g. (0,0) and (6,8) gives 10, which is not above
     * the move threshold; with one pointer it is 0.
     */
    private float getFingerSpacing(MotionEvent event) {
        if (event.getPointerCount() >= 2) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        } else {
            return 0f;
        }
    }

    /**
     * 获取用户矫正后的最终bitmap
     */
    public void fetchResultBitmap(final ResultCallback callback) {
        // Returns with no callback if no procedure ref was set or the procedure has been
        // collected.
        ImageProcessProcedure procedure = null;
        if (procedureRef != null) {
            procedure = procedureRef.get();
        }
        if (procedure != null) {
            final ImageProcessProcedure localProcedure = procedure;
            getResultBitmap(new MTRenderer.SaveComplete() {
                @Override
                public void complete(NativeBitmap result) {
                    // The procedure takes the result and is processed before the callback receives
                    // result.getImage().
                    localProcedure.accept(result);
                    localProcedure.ensureProcess();
                    if (callback != null) {
                        callback.onResult(result.getImage());
                    }
                }
            });
        }
    }

    /**
     * 保存流程信息
     */
    public void setImageProcessProcedureRef(WeakReference<ImageProcessProcedure> procedureRef) {
        this.procedureRef = procedureRef;
    }

    /**
     * Returns the base class's handle change matrix unchanged.
     */
    public float[] getImageMatrix() {
        return getHandleChangeMatrix();
    }

    public interface ResultCallback {

        void onResult(Bitmap result);
    }
}
