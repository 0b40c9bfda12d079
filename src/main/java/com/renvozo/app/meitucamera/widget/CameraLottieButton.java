/*
 * Animates a three-state Lottie button by scrubbing setProgress from its own ValueAnimator, not
 * through Lottie's playback. Each state change picks an asset file and a direction, and the
 * animator then sweeps the frames forward or in reverse. mode selects the red or white variant of
 * every asset. setState allows only five transitions and ignores all others. saveState and
 * restoreState persist the states, direction and mode in a Bundle so the same frame can be shown
 * again.
 */
package com.renvozo.app.meitucamera.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

import java.io.File;

public class CameraLottieButton extends LottieAnimationView implements Animator.AnimatorListener {

    /**
     * currentState holds 1, 2 or 3. lastState is the state before the latest transition, and
     * playAnimationForState(2) reads it to choose between the hide_video and to_pause assets.
     */
    private int currentState = 1;
    private int lastState = 2;
    //动画是否正序播放
    private boolean needPlaySequential = false;

    private CameraActionButton.Mode mode = CameraActionButton.Mode.WHITE;

    /**
     * Shared by every animated transition. It runs 0 to 1, and updateListener turns that into
     * Lottie progress.
     */
    private ValueAnimator progressAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);

    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // With fraction 0.25, the frame is at 0.25 when playing forward and at 0.75 when
            // reversed.
            float progress = animation.getAnimatedFraction();
            if (needPlaySequential) { //正序播放动画
                setProgress(progress);
            } else {  //倒序播放动画
                setProgress(1 - progress);
            }
        }
    };

    public CameraLottieButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attached once per instance, so each start of progressAnimator drives this view's
        // progress.
        progressAnimator.addUpdateListener(updateListener);
    }

    /**
     * 默认状态只能为 1 或 2，其它值按 1 处理
     */
    public void setDefaultState(int state) {
        if (state == 1 || state == 2) {
            currentState = state;
        } else {
            currentState = 1;
        }
        // Snaps straight to a still frame without running the animator.
        updateAnimation();
    }

    /**
     * For state 3, playAnimationForState loads to_pause and sets the direction flag. For other
     * states only the hide_video asset is loaded and needPlaySequential is left as it was.
     */
    private void updateAnimation() {
        if (currentState == 3) {
            playAnimationForState(currentState);
        } else if (mode == CameraActionButton.Mode.RED) {
            setAnimation("lottie" + File.separator + "hide_video_red.json");
        } else {
            setAnimation("lottie" + File.separator + "hide_video.json");
        }

        // States 1 and 3 show the last frame and every other state the first frame. State 3 is never
        // reached through setDefaultState.
        if (currentState == 1 || currentState == 3) {
            setProgress(1);
        } else {
            setProgress(0);
        }
    }

    /**
     * Only 1→2, 3→2, 1→3, 2→1 and 2→3 are acted on. For example 3→1, or the same state again,
     * leaves every field unchanged. lastState is updated before playAnimationForState because case
     * 2 reads it.
     */
    public void setState(int state) {
        //状态变化时更新动画
        if (currentState != state) {
            if (currentState == 1 && state == 2) {
                lastState = currentState;
                currentState = state;
                playAnimationForState(state);
                startAnimator();
            } else if (currentState == 3 && state == 2) {
                lastState = currentState;
                currentState = state;
                playAnimationForState(state);
                setProgress(1);
                startAnimator();
            } else if (currentState == 1 && state == 3) {
                lastState = currentState;
                currentState = state;
                playAnimationForState(state);
                setProgress(1);
            } else if (currentState == 2 && state == 1) {
                lastState = currentState;
                currentState = state;
                playAnimationForState(state);
                setProgress(1f);
                startAnimator();
            } else if (currentState == 2 && state == 3) {
                lastState = currentState;
                currentState = state;
                playAnimationForState(state);
                startAnimator();
            }
        }
    }

    /**
     * A new mode takes effect at once, because updateAnimation reloads the matching asset and
     * snaps to the still frame.
     */
    public void setMode(CameraActionButton.Mode mode) {
        this.mode = mode;
        updateAnimation();
    }

    /**
     * Sets only the asset and needPlaySequential. The caller chooses the starting frame and
     * decides whether to start the animator. In case 2, a lastState other than 1 or 3 changes
     * nothing, so the previous asset and direction stay.
     */
    private void playAnimationForState(int state) {
        switch (state) {
            case 1:
                needPlaySequential = true;
                if (mode == CameraActionButton.Mode.RED) {
                    setAnimation("lottie" + File.separator + "hide_video_red.json");
                } else {
                    setAnimation("lottie" + File.separator + "hide_video.json");
                }
                break;
            case 2:
                if (lastState == 1) {
                    needPlaySequential = false;
                    if (mode == CameraActionButton.Mode.RED) {
                        setAnimation("lottie" + File.separator + "hide_video_red.json");
                    } else {
                        setAnimation("lottie" + File.separator + "hide_video.json");
                    }
                } else if (lastState == 3) {
                    if (mode == CameraActionButton.Mode.RED) {
                        setAnimation("lottie" + File.separator + "to_pause_red.json");
                    } else {
                        setAnimation("lottie" + File.separator + "to_pause.json");
                    }
                    needPlaySequential = false;
                }
                break;
            case 3:
                needPlaySequential = true;
                if (mode == CameraActionButton.Mode.RED) {
                    setAnimation("lottie" + File.separator + "to_pause_red.json");
                } else {
                    setAnimation("lottie" + File.separator + "to_pause.json");
                }
                break;
        }
    }

    /**
     * A null Bundle is ignored. Mode is stored as 0 for WHITE and 1 for anything else, so
     * restoreState turns any non-WHITE mode into RED.
     */
    public void saveState(Bundle outSate) {
        if (outSate != null) {
            outSate.putInt("CameraLottieButton_mCurrentState", currentState);
            outSate.putInt("CameraLottieButton_mLastState", lastState);
            outSate.putBoolean("CameraLottieButton_mNeedPlaySequential", needPlaySequential);
            outSate.putInt("CameraLottieButton_mMode", mode == CameraActionButton.Mode.WHITE ? 0 : 1);
        }
    }

    public void restoreState(Bundle inState) {
        if (inState != null) {
            // Bundle.getInt returns 0 for a missing key. A state of 0 falls through every branch
            // below, and no frame is set.
            currentState = inState.getInt("CameraLottieButton_mCurrentState");
            lastState = inState.getInt("CameraLottieButton_mLastState");
            needPlaySequential = inState.getBoolean("CameraLottieButton_mNeedPlaySequential");
            mode = inState.getInt("CameraLottieButton_mMode") == 0 ? CameraActionButton.Mode.WHITE : CameraActionButton.Mode.RED;
            // Loads the asset for the restored state before the progress is set. No animation is
            // started.
            playAnimationForState(currentState);
            // States 1 and 3 show the last frame and state 2 the first frame.
            if (currentState == 1 || currentState == 3) {
                setProgress(1);
            } else if (currentState == 2) {
                setProgress(0);
            }

        }
    }


    private void startAnimator() {
        if (progressAnimator != null) {
            progressAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        progressAnimator.removeAllListeners();
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
