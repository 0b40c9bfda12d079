/*
 * Switches a view to a software layer; a null view is ignored.
 */
package com.renvozo.library.util.ui;

import android.view.View;

/**
 * 绘制大图的视图改用软件层绘制, 不受 GPU 纹理尺寸限制.
 */
public class ViewHelper {

    public static void setup(View view) {
        if (view != null) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
