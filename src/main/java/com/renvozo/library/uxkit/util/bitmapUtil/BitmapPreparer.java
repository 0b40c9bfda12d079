/*
 * Checks that an image is non-null, not recycled and wider than zero, and reports the result to a
 * Callback on the main thread. It does this through a shared singleton.
 */
package com.renvozo.library.uxkit.util.bitmapUtil;

import android.os.Handler;
import android.os.Looper;

import com.renvozo.core.types.NativeBitmap;

/**
 * 在打开下一个编辑页前确认图片可用，结果在主线程回调
 */
public class BitmapPreparer {

    /** 图片为空或已回收 */
    public static final int ERROR_UNAVAILABLE = 1;

    private static final BitmapPreparer instance = new BitmapPreparer();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onPrepared();

        void onFailed(int code);
    }

    public static BitmapPreparer getInstance() {
        return instance;
    }

    public void prepare(final NativeBitmap image, final Callback callback) {
        // Checked on the caller's thread at call time. The callback is always posted, so it runs
        // later even when prepare is called on the main thread; callback must be non-null.
        final boolean available = image != null && !image.isRecycled() && image.getWidth() > 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (available) {
                    callback.onPrepared();
                } else {
                    callback.onFailed(ERROR_UNAVAILABLE);
                }
            }
        });
    }
}
