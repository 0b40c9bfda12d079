/*
 * Applies 90-degree turns and horizontal or vertical flips to the image in a RotateView, driving
 * its animations and reporting each click to analytics. The view receives the activity's procedure
 * through a weak reference taken in onAttach, and it receives this fragment as its callback so it
 * can enable reset. rotation, rotationBack, rotationSaved and rotationForward are kept in step:
 * rotationSaved equals rotation, and back and forward stay 90 below and above it as the targets of
 * the next left or right turn. Reset animates back to 0 and restores all four values.
 */
package com.renvozo.meitupic.modularembellish.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvozo.analytics.EventReporter;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.util.ui.ViewHelper;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.meitupic.modularembellish.R;
import com.renvozo.mtxx.analytics.AnalyticsEvents;

import java.lang.ref.WeakReference;

/**
 * 旋转：旋转、镜像
 */

public class RotateFragment extends Fragment implements View.OnClickListener, RotateView.RotateCallback {

    private RotateView rotateView;
    private WeakReference<ImageProcessProcedure> procedureRef;
    //当前的旋转角度，左右旋转各加90/-90，范围可以超过-360/360
    private float rotation = 0;
    //旋转角度以上一次旋转后的旋转角度为基数
    private float rotationBack = -90;
    /**
     * Equal to rotation after every turn or reset; rotateRight animates from it.
     */
    private float rotationSaved = 0;
    /**
     * Target of the next right turn, kept 90 above rotation.
     */
    private float rotationForward = 90;
    //操作锁
    private boolean rotating = false;
    private Button resetButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MTImageProcessActivity) {
            // With any other context type procedureRef stays null and is passed to the view that
            // way.
            procedureRef = new WeakReference<>(((MTImageProcessActivity) context).getProcessProcedure());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.meitu_edit__layout_fragment_img_rotate, container, false);
        //重置
        resetButton = (Button) root.findViewById(R.id.btn_reset);
        resetButton.setOnClickListener(RotateFragment.this);
        // Starts disabled; it is enabled by any rotate or flip click, or by the view through
        // enableReset.
        resetButton.setEnabled(false);

        Drawable drawable = getResources().getDrawable(R.drawable.meitu_edit__icon_reset);
        drawable.setBounds(0, 0, DensityUtil.dip2px(24.0F), DensityUtil.dip2px(24.0F));
        resetButton.setCompoundDrawables(drawable, null, null, null);

        //向左旋转90度
        root.findViewById(R.id.rotateLeft).setOnClickListener(this);
        //向右旋转90度
        root.findViewById(R.id.rotateRight).setOnClickListener(this);
        root.findViewById(R.id.rotateHorizontal).setOnClickListener(this);
        root.findViewById(R.id.rotateVertical).setOnClickListener(this);

        rotateView = (RotateView) root.findViewById(R.id.view_editrotate);
        // Init cached Bitmap
        rotateView.setImageProcessProcedureRef(procedureRef);
        // Init RotateView handle's callback listener
        rotateView.setHost(this);
        ViewHelper.setup(rotateView);
        return root;
    }

    @Override
    public void onDestroyView() {
        rotateView.release();
        // Once this is null, isReady and isChanged return false.
        rotateView = null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_reset) {
            EventReporter.reportEventWithParam(AnalyticsEvents.mhEditsubbuttonclick, "点击", "旋转重置");
            resetRotation();
        } else if (id == R.id.rotateLeft) {
            resetButton.setEnabled(true);
            EventReporter.reportEventWithParam(AnalyticsEvents.mhEditsubbuttonclick, "点击", "逆时针");
            rotateLeft();
        } else if (id == R.id.rotateRight) {
            resetButton.setEnabled(true);
            EventReporter.reportEventWithParam(AnalyticsEvents.mhEditsubbuttonclick, "点击", "顺时针");
            rotateRight();
        } else if (id == R.id.rotateVertical) {
            resetButton.setEnabled(true);
            EventReporter.reportEventWithParam(AnalyticsEvents.mhEditsubbuttonclick, "点击", "上下翻转");
            flipVertical();
        } else if (id == R.id.rotateHorizontal) {
            resetButton.setEnabled(true);
            EventReporter.reportEventWithParam(AnalyticsEvents.mhEditsubbuttonclick, "点击", "左右翻转");
            flipHorizontal();
        }
    }

    private void rotateLeft() {
        if (!rotating) {
            rotating = true;
            // Java's % keeps the sign, so these four values catch every odd quarter turn, for
            // example -450 % 360 is -90; the two scale arguments swap order between sideways and
            // upright poses.
            if ((rotation % 360) == -90 || (rotation % 360) == -270 || (rotation % 360) == 90 || (rotation % 360) == 270) {
                rotateView.animateRotate(rotation, rotationBack, rotateView.getMidX(), rotateView.getMidY(), rotateView.getMultiple
                        (), 1.0f, true);
            } else {
                rotateView.animateRotate(rotation, rotationBack, rotateView.getMidX(), rotateView.getMidY(), 1.0f, rotateView
                        .getMultiple(), true);
            }
            // Apply the rotation rate to RotateView to limit the region of the photo
            rotateView.setRealAngle(-90);
            // All four angles move by -90 together so back and forward stay 90 around rotation;
            // from 0 this gives rotation -90, saved -90, back -180 and forward 0.
            rotationSaved = rotation - 90;
            rotationForward = rotationBack + 90;
            rotation = rotation - 90;
            rotationBack = rotationBack - 90;
            rotating = false;
        }
    }

    private void rotateRight() {
        if (!rotating) {
            rotating = true;
            if ((rotation % 360) == -90 || (rotation % 360) == -270 || (rotation % 360) == 90 || (rotation % 360) == 270) {
                rotateView.animateRotate(rotationSaved, rotationForward, rotateView.getMidX(), rotateView.getMidY(), rotateView.getMultiple
                        (), 1.0f, true);
            } else {
                rotateView.animateRotate(rotationSaved, rotationForward, rotateView.getMidX(), rotateView.getMidY(), 1.0f, rotateView
                        .getMultiple(), true);
            }
            // Apply the rotation rate to RotateView to limit the region of the photo
            rotateView.setRealAngle(90);
            // From 0 a right turn gives rotation 90, saved 90, back 0 and forward 180.
            rotation = rotationSaved + 90;
            rotationBack = rotationForward - 90;
            rotationSaved = rotationSaved + 90;
            rotationForward = rotationForward + 90;
            rotating = false;
        }
    }

    private void flipVertical() {
        if (!rotating) {
            rotating = true;
            //补足操作动画
            float nScaleX;
            float nScaleY;
            // In a sideways pose the vertical flip animates with X scaled by -1; upright poses
            // scale Y instead.
            if ((rotation % 360) == -90 || (rotation % 360) == -270 || (rotation % 360) == 90 || (rotation % 360) == 270) {
                nScaleX = -1.0f;
                nScaleY = 1.0f;
                rotateView.animateFlip(nScaleX, nScaleY);
            } else {
                nScaleX = 1.0f;
                nScaleY = -1.0f;
                rotateView.animateFlip(nScaleX, nScaleY);
            }

            // Apply the flip rate to RotateView
            rotateView.setMirror(2);
            rotating = false;
        }
    }

    private void flipHorizontal() {
        if (!rotating) {
            rotating = true;
            //补足操作动画
            float nScaleX;
            float nScaleY;
            // Opposite of flipVertical: sideways poses animate with Y scaled by -1, upright ones
            // with X.
            if ((rotation % 360) == -90 || (rotation % 360) == -270 || (rotation % 360) == 90 || (rotation % 360) == 270) {
                nScaleX = 1.0f;
                nScaleY = -1.0f;
                rotateView.animateFlip(nScaleX, nScaleY);
            } else {
                nScaleX = -1.0f;
                nScaleY = 1.0f;
                rotateView.animateFlip(nScaleX, nScaleY);
            }

            // Apply the flip rate to RotateView
            rotateView.setMirror(1);
            rotating = false;
        }
    }

    /**
     * 重置所有操作
     */
    private void resetRotation() {
        resetButton.setEnabled(false);
        // (rotation/90)%2 is ±1 for odd quarter turns. For example, -270 is the same pose as 90,
        // which animates from 90 to 0. A total of 540 hits the 180 branch, while multiples of 360 skip the
        // animation.
        if (Math.abs((rotation / 90) % 2) == 1) {
            // For a rotation of -90: (-90+540)%360-180 is -90, and -90/90*90 is -90, so the view
            // animates from -90 back to 0.
            int angle = (int) (((rotation % 360) + 540) % 360 - 180) / 90;
            angle *= 90;
            rotateView.animateRotate(angle, 0, rotateView.getMidX(), rotateView.getMidY(), rotateView.getMultiple(), 1.0f, true);
        } else if (Math.abs((rotation) % 360) == 180) {
            int angle = (int) ((rotation) % 360);
            rotateView.animateRotate(angle, 0, rotateView.getMidX(), rotateView.getMidY(), 1.0f, 1.0f, true);
        }
        // Runs in every case, including multiples of 360 that skip the animation; the four angles
        // then return to their starting values.
        rotateView.resetState();
        rotation = 0;
        rotationBack = -90;
        rotationSaved = 0;
        rotationForward = 90;
    }

    public boolean isReady() {
        return (rotateView != null) && rotateView.isBitmapReady();
    }

    /**
     * False while the view or its bitmap is not ready, whatever the view reports.
     */
    public boolean isChanged() {
        return isReady() && rotateView.isModified();
    }

    @Override
    public void enableReset() {
        if (!resetButton.isEnabled()) {
            resetButton.setEnabled(true);
        }
    }
}
