/*
 * On a device whose Build.DEVICE is exactly "mx2", moves the OK, Cancel, Help and Undo buttons of
 * a RelativeLayout to fixed horizontal positions. It does this by clearing each button's edge or
 * sibling rule and setting a left margin in dp. applyMx2Layout and applyMx2OkCancelLayout check
 * the device first. The two adjust methods apply their changes on any device. A button that is
 * absent, or whose params are not RelativeLayout params, is left alone.
 */
package com.renvozo.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renvozo.framework.R;
import com.renvozo.library.util.device.DensityUtil;

public class ButtonLayoutHelper {

    /**
     * The comparison is exact and case-sensitive, so "MX2" does not match.
     */
    public static boolean isMx2Device() {
        if (android.os.Build.DEVICE.equals("mx2")) {
            return true;
        }
        return false;
    }

    public static void adjustOkCancelButtons(View layout) {
        if (layout != null) {
            View ok = layout.findViewById(R.id.btn_ok);
            if (ok != null) {
                ViewGroup.LayoutParams lp = ok.getLayoutParams();
                if (lp instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) lp;
                    // Passing 0 clears the right-edge rule, so the button is placed from the left
                    // edge by its margin alone: 355 dp, converted to pixels.
                    rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    rl.leftMargin = DensityUtil.dip2px(355);
                    // Changing the params object in place does not start a new layout pass, so the
                    // button is only moved once this is called.
                    ok.requestLayout();
                }
            }
            View cancel = layout.findViewById(R.id.btn_cancel);
            if (cancel != null) {
                ViewGroup.LayoutParams lp = cancel.getLayoutParams();
                if (lp instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) lp;
                    rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    rl.leftMargin = DensityUtil.dip2px(15);
                    cancel.requestLayout();
                }
            }
        }
    }

    public static void adjustHelpUndoButtons(View layout) {
        if (layout != null) {
            View help = layout.findViewById(R.id.btn_help);
            if (help != null) {
                ViewGroup.LayoutParams lp = help.getLayoutParams();
                if (lp instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) lp;
                    rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    rl.leftMargin = DensityUtil.dip2px(355);
                    help.requestLayout();
                }
            }
            View undo = layout.findViewById(R.id.btn_undo);
            if (undo != null) {
                ViewGroup.LayoutParams lp = undo.getLayoutParams();
                if (lp instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) lp;
                    // Clearing LEFT_OF frees Undo from its sibling anchor. The right margin is
                    // zeroed so that only the 315 dp left margin sets its place, 40 dp before
                    // Help.
                    rl.addRule(RelativeLayout.LEFT_OF, 0);
                    rl.rightMargin = 0;
                    rl.leftMargin = DensityUtil.dip2px(315);
                    undo.requestLayout();
                }
            }
        }
    }

    /**
     * This is the entry point that touches all four buttons, and only on the mx2 device.
     */
    public static void applyMx2Layout(View layout) {
        if (isMx2Device()) {
            adjustOkCancelButtons(layout);
            adjustHelpUndoButtons(layout);
        }
    }

    /**
     * Same as applyMx2Layout, but Help and Undo keep their positions.
     */
    public static void applyMx2OkCancelLayout(View layout) {
        if (isMx2Device()) {
            adjustOkCancelButtons(layout);
        }
    }
}
