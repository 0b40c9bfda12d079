package com.renvozo.meitupic.framework.util2;

import android.content.Context;

import com.renvozo.core.JNIConfig;
import com.renvozo.library.uxkit.util.o.StorageUtil;

public class JniInitializer {
    /**
     * Hands the context and StorageUtil.hiddenTempDir to the native config singleton.
     */
    public static void initNdk(Context context) {
        JNIConfig.instance().ndkInit(context, StorageUtil.hiddenTempDir);
    }
}
