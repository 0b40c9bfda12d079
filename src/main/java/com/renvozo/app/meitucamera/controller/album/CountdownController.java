/*
 * Runs the photo self-timer. startCountdown reads the delay preference, shows a touch mask,
 * disables the bottom menu's switch bar and posts a CountdownTask, which then re-posts itself on
 * the timing text once a second. Each tick shows the remaining seconds with a hint animation; at
 * zero the task clears the text and runs the caller's callback, and 500 ms later hides the mask
 * and re-enables the switch bar. The task is reused for every countdown, and its paused flag is
 * what cancelCountdown and destroy use to stop it.
 */
package com.renvozo.app.meitucamera.controller.album;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.renvozo.app.meitucamera.R;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.hud.AbsUIController;
import com.renvozo.library.uxkit.util.hud.UIControllerManager;
import com.renvozo.library.uxkit.util.hud.UiWrapper;
import com.renvozo.meitupic.camera.settings.CameraPrefs;

public class CountdownController extends AbsUIController {
    /**
     * A no-argument Handler uses the looper of the thread that builds the controller; only the
     * first tick is posted here.
     */
    private final Handler handler = new Handler();
    private View touchMask;
    private TextView timingText;
    private CountdownTask countdownTask;
    private BottomMenuController listener;

    private boolean countingDown = false;

    public CountdownController(Activity activity, UiWrapper uiWrapper) {
        super(activity, (UIControllerManager) activity, uiWrapper);
    }

    /**
     * Must run before startCountdown or cancelCountdown, which use both views without null checks.
     */
    public void initViews() {
        this.timingText = (TextView) findViewById(R.id.tv_timing);
        this.touchMask = findViewById(R.id.touch_mask_view);
    }

    public void setListener(BottomMenuController controller) {
        this.listener = controller;
    }

    /**
     * Ticks are posted on timingText, not on this handler, so they are removed from timingText.
     * The delayed mask hide posted on touchMask is not removed either.
     */
    public void cancelCountdown() {
        if (this.countdownTask != null) {
            // Pausing first makes any tick that is already queued return without doing anything.
            this.countdownTask.paused = true;
            this.handler.removeCallbacksAndMessages(null);
            this.timingText.removeCallbacks(this.countdownTask);
            this.countingDown = false;

            if (this.timingText.getVisibility() == View.VISIBLE) {
                this.timingText.setVisibility(View.INVISIBLE);
            }
            this.touchMask.setVisibility(View.GONE);
        }

        if (this.listener != null) {
            // The switch bar is re-enabled even when no countdown ever ran.
            this.listener.setSwitchBarEnabled(true);
        }
    }

    /**
     * Only clears the flag and posts nothing, so a cancelled countdown stays stopped until
     * startCountdown posts again.
     */
    public void resumeCountdown() {
        if (this.countdownTask != null) {
            this.countdownTask.paused = false;
        }
    }

    public void startCountdown(final Runnable callback) {
        this.touchMask.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.setSwitchBarEnabled(false);
        }

        // One task object is kept and reused; each start replaces its callback and count.
        if (this.countdownTask == null) {
            this.countdownTask = new CountdownTask();
        }

        this.countdownTask.onFinish = new Runnable() {
            @Override
            public void run() {
                callback.run();
            }
        };

        // Only 3 and 6 are honoured. Any other value gives 0, so the first tick takes the zero
        // branch and runs the callback at once.
        if (CameraPrefs.delayPhotographPref.getValue() == 3) {
            this.countdownTask.remaining = 3;
        } else if (CameraPrefs.delayPhotographPref.getValue() == 6) {
            this.countdownTask.remaining = 6;
        } else {
            this.countdownTask.remaining = 0;
        }

        this.handler.post(this.countdownTask);
    }

    private void suspendCountdown() {
        if (this.countdownTask != null) {
            this.countdownTask.paused = true;
        }
    }

    public boolean isCountingDown() {
        return countingDown;
    }

    @Override
    public void destroy() {
        super.destroy();
        suspendCountdown();
    }

    private class CountdownTask implements Runnable {
        final Animation hintAnimation = AnimationUtils
                .loadAnimation(BaseApplication.getApplication(), R.anim.meitu_camera__timing_hint);
        /**
         * Counts down by one after each tick. With 3 the text shows 3, 2 and 1 one second apart,
         * and the zero branch runs a second after the 1; the count then sits at -1, which matches
         * neither branch.
         */
        int remaining;
        Runnable onFinish;
        boolean paused = false;

        @Override
        public void run() {
            // Returning here without re-posting ends the chain of ticks.
            if (CountdownController.this.getActivity() == null
                    || CountdownController.this.getActivity().isFinishing() || paused)
                return;

            CountdownController.this.countingDown = true;
            if (this.remaining > 0) {
                if (CountdownController.this.timingText.getVisibility() != View.VISIBLE) {
                    CountdownController.this.timingText.setVisibility(View.VISIBLE);
                }
                CountdownController.this.timingText
                        .setText(String.format(BaseApplication.getApplication().getString(
                                R.string.meitu_camera__count_down_text),
                                this.remaining));
                CountdownController.this.timingText.clearAnimation();
                CountdownController.this.timingText.startAnimation(this.hintAnimation);

                // The next tick is posted on the text view, one second later.
                CountdownController.this.timingText.postDelayed(this, 1000);
            } else if (this.remaining == 0) {
                CountdownController.this.timingText.clearAnimation();
                CountdownController.this.timingText.setText("");
                // The mask and disabled switch bar stay for another 500 ms after the callback.
                CountdownController.this.touchMask.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.setSwitchBarEnabled(true);
                        }
                        CountdownController.this.touchMask.setVisibility(View.GONE);
                    }
                }, 500);

                if (this.onFinish != null) {
                    this.onFinish.run();
                }

                CountdownController.this.countingDown = false;
            }
            this.remaining--;
        }
    }
}
