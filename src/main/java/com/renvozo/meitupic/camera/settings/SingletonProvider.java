/*
 * Holds the single, eagerly created A/B-test listener that CameraPrefs registers with
 * AbTestManager during class loading, and the private constructor prevents any other instance.
 */
package com.renvozo.meitupic.camera.settings;

import com.renvozo.meitupic.framework.abtest.AbTestManager;

final class SingletonProvider implements AbTestManager.AbTestListener {
    private static final SingletonProvider INSTANCE = new SingletonProvider();

    private SingletonProvider() {

    }

    public static AbTestManager.AbTestListener getInstance() {
        return INSTANCE;
    }

}
