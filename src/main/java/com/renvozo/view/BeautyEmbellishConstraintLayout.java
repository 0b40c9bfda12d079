/*
 * ConstraintLayout that, after inflation, replaces the placeholder dimensionRatio "-100:100" on
 * its children with a ratio of screen width to available height. Attributes give the height of the
 * bottom operation area and whether to subtract the navigation bar. onFinishInflate measures the
 * screen, top bar, navigation bar and notch, computes the ratio once, and applies the same string
 * to every placeholder child. hasNavigationBar reads a framework resource and a system property,
 * and getNavigationBarHeight reads a framework dimension.
 */
package com.renvozo.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;

import com.renvozo.res.R;
import com.renvozo.library.uxkit.util.codingUtil.ScreenMetrics;
import com.renvozo.library.uxkit.util.device.NotchHelper;

import java.lang.reflect.Method;

public class BeautyEmbellishConstraintLayout extends ConstraintLayout {
    /**
     * Cached ratio string, empty until the first placeholder child is found and then reused for
     * the rest.
     */
    private String layoutY;
    /**
     * Pixel height of the bottom action area, taken from the attribute or from the default
     * dimension resource.
     */
    private double operationHeight;
    /**
     * When true, the navigation bar height is also taken out of the available height; defaults to
     * false.
     */
    private boolean reserveNavigationHeight;

    public BeautyEmbellishConstraintLayout(Context context) {
        this(context, null);
    }

    public BeautyEmbellishConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeautyEmbellishConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BeautyEmbellishConstraintLayout);
        operationHeight = typedArray.getDimension(
                R.styleable.BeautyEmbellishConstraintLayout_operation_height,
                getResources().getDimension(R.dimen.beauty_embellish_bottom_action_area_height));

        reserveNavigationHeight = typedArray.getBoolean(R.styleable.BeautyEmbellishConstraintLayout_reserve_navigation_height, false);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Devices that report hardware back or home keys cannot be forced into the
        // has-navigation-bar case further down.
        boolean isHasNavigationBar = hasNavigationBar(getContext());
        boolean backKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean homeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                // "-100:100" 为占位比例，替换为按屏幕计算出的实际比例
                if ("-100:100".equals(layoutParams.dimensionRatio)) {
                    if (TextUtils.isEmpty(layoutY)) {
                        double navigationHeight = getNavigationBarHeight();
                        // A nonzero framework bar height on a device with neither hardware key
                        // overrides a false result from hasNavigationBar.
                        if (navigationHeight != 0 && !backKey && !homeKey) {
                            isHasNavigationBar = true;
                        }
                        double notchHeight = NotchHelper.getNotchHeight();
                        // Available height is the screen height minus the bottom action area and
                        // the top bar, all in pixels.
                        double maxOffset =
                                ScreenMetrics.getInstance().getScreenHeight() - operationHeight - getResources().getDimension(R.dimen.beauty_embellish_topbar_height);
                        maxOffset -= (isHasNavigationBar && reserveNavigationHeight ? navigationHeight : 0);
                        if (NotchHelper.isNotchDevice()) {
                            maxOffset -= notchHeight;
                        }
                        // Example: width 1080, height 2340, operation 600, top bar 132, reserved
                        // bar 126 and no notch give maxOffset 1482 and the string "1080.0:1482.0",
                        // so a child as wide as the screen is made 1482 px tall.
                        layoutY = (double) ScreenMetrics.getInstance().getScreenWidth() + ":" + maxOffset;
                    }
                    layoutParams.dimensionRatio = layoutY;
                    // setLayoutParams is called so the layout picks up the changed ratio.
                    child.setLayoutParams(layoutParams);
                }
            }
        }
    }

    public boolean hasNavigationBar(Context context) {
        boolean result = false;
        Resources rs = context.getResources();
        // Starts from the framework's config_showNavigationBar boolean; if that resource is
        // missing, the result stays false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            result = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getProperty = systemPropertiesClass.getMethod("get", String.class);
            // Reads qemu.hw.mainkeys through reflection: "1" clears the result and "0" sets it,
            // while any other value or a reflection failure keeps the resource value.
            String navBarOverride = (String) getProperty.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                result = false;
            } else if ("0".equals(navBarOverride)) {
                result = true;
            }
        } catch (Exception e) {
            // 读取系统属性失败时沿用资源配置的结果
        }
        return result;
    }

    private int getNavigationBarHeight() {
        Resources resources = getResources();
        // Looks up the framework navigation_bar_height dimension and returns it in whole pixels.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }
}
