/*
 * Base class for classes backed by the image-effects native libraries. Its static initializer
 * loads them when the class, or a subclass such as JNIConfig, is first initialized.
 * loadImageEffectsLibrary uses ReLinker with MteApplication's context when one exists and
 * System.loadLibrary otherwise. In both cases it loads fftw3 optionally, then mttypes,
 * mtimageloader and effect_core. trySyncRunNativeMethod runs a callback and, on
 * UnsatisfiedLinkError, reloads the libraries and retries once.
 */
package com.renvozo.core;

import com.getkeepsafe.relinker.ReLinker;
import com.renvozo.core.types.NDebug;

public class NativeBaseClass {

    /**
     * Routes ReLinker's messages to NDebug.d under the relinker tag.
     */
    public static ReLinker.Logger logger = new ReLinker.Logger() {
        @Override
        public void log(String message) {
            NDebug.d("relinker", message);
        }
    };

    static {
        loadImageEffectsLibrary();
    }

    protected static void loadImageEffectsLibrary() {
        if (MteApplication.getInstance().getContext() != null) {
            try {
                // don't check if libfftw3 load failed
                ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "fftw3");
            } catch (Exception e) {
            }
            // On this path only Exception is caught around fftw3, while the System.loadLibrary
            // path below also catches UnsatisfiedLinkError.
            ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "mttypes");
            ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "mtimageloader");
            ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "effect_core");
            // Returning here means System.loadLibrary is used only when no context is available.
            return;
        }

        try {
            // don't check if libfftw3 load failed
            System.loadLibrary("fftw3");
        } catch (Exception | UnsatisfiedLinkError e) {
        }
        System.loadLibrary("mttypes");
    	System.loadLibrary("mtimageloader");
        System.loadLibrary("effect_core");
    }

    public static void trySyncRunNativeMethod(Runnable method) {
        try {
            method.run();
        } catch (UnsatisfiedLinkError ex) {
            loadImageEffectsLibrary();
            // Retries once, running the whole Runnable again; a second UnsatisfiedLinkError
            // propagates to the caller.
            method.run();
        }
    }
}
