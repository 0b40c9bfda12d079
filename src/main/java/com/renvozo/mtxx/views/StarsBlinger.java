/*
 * A star image that turns 35 degrees over 700 ms at a constant rate each time startRotation is
 * called. An animating flag marks it busy while the animation runs and backs isIdle.
 * StarAnimationListener is told when a run starts, ends or is cancelled.
 */
package com.renvozo.mtxx.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class StarsBlinger extends ImageView{
    private static final String TAG = StarsBlinger.class.getSimpleName();
    private boolean animating = false;
    private ObjectAnimator rotateAnimator;
    private StarAnimationListener animListener;

    public StarsBlinger(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public StarsBlinger(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setStarAnimationListener(StarAnimationListener l){
        this.animListener = l;
    }

    public void startRotation(){
        // Cancelling a running animator fires onAnimationCancel and then onAnimationEnd, so a
        // restart reports onCancel and onEnd for the old run before onStart.
        if(rotateAnimator != null){
            rotateAnimator.cancel();
        }
        if(animListener != null){
            animListener.onStart();
        }
        // Each run starts from 0 degrees, and the view is left at 35 when it ends.
        rotateAnimator = ObjectAnimator.ofFloat(this, "rotation", 0, 35);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setDuration(700);
        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if(animListener != null){
                    animListener.onEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
                if(animListener != null){
                    animListener.onCancel();
                }
            }
        });
        rotateAnimator.start();
    }

    /**
     * StarsBlingLayout uses this to pick stars that are not mid-rotation.
     */
    public boolean isIdle(){
        return !animating;
    }

    public interface StarAnimationListener{
        void onStart();
        void onEnd();
        void onCancel();
    }

}
