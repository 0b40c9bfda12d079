/*
 * Lazily created process singleton that supplies an Android Context for native library loading.
 * getContext returns the context set by init. If none is set, it tries reflection on
 * com.renvozo.library.application.BaseApplication.getApplication() and logs an error when that
 * fails after class initialization. The static initializer itself calls getInstance and
 * getContext, then loads mttypes through ReLinker if a context was found and through
 * System.loadLibrary otherwise.
 */
package com.renvozo.core;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Keep;

import com.getkeepsafe.relinker.ReLinker;
import com.renvozo.core.types.NDebug;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@Keep
public class MteApplication {
    private static MteApplication application = null;
    /**
     * Created together with the singleton in newInstance; it guards writes to context.
     */
    private static Object mSyncLock;
    /**
     * False while the static initializer runs, so the lookup there stays silent. It is set true at
     * the end, so later failed lookups log an error.
     */
    private static boolean needPrintfError = false;

    static {
        // Runs during class initialization, before init can have been called. At this point
        // getInstance creates the singleton and its lock, and a context can come only from the
        // reflection path.
        if (MteApplication.getInstance().getContext() != null) {
            ReLinker.loadLibrary(MteApplication.getInstance().getContext(), "mttypes");
        } else {
            System.loadLibrary("mttypes");
        }
        needPrintfError = true;
    }

    private Context context = null;

    /**
     * synchronized so that threads racing past getInstance's unsynchronized null check still
     * create only one instance and one lock.
     */
    private synchronized static MteApplication newInstance() {
        if (application == null) {
            application = new MteApplication();
            mSyncLock = new Object();
        }
        return application;
    }

    public static MteApplication getInstance() {
        MteApplication mteApplication = null;
        try {
            if (application == null) {
                newInstance();
            }
            mteApplication = application;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return mteApplication;
    }

    public Context getContext() {
        // The reflection lookup is repeated on each call until it finds a context; after that, the
        // cached value is returned.
        if (context == null) {
            try {
                Class<?> systemClass = Class.forName("com.renvozo.library.application.BaseApplication");
                if (systemClass != null) {
                    Method mGetApplicationByReflection = systemClass.getMethod("getApplication");
                    try {
                        if(mGetApplicationByReflection != null) {
                            Application le = (Application) mGetApplicationByReflection.invoke(null);
                            if(le != null) {
                                synchronized (mSyncLock) {
                                    // Stores the base context of the Application returned by the
                                    // static getApplication, not the Application itself.
                                    context = le.getBaseContext();
                                }
                            }
                        }
                    } catch (IllegalAccessException e) {
                    } catch (InvocationTargetException e) {
                    }
                }
            } catch (ClassNotFoundException e) {
            } catch (NoSuchMethodException e) {
            }
            // A missing class or method and any access or invocation failure are all ignored and
            // leave context null; only this line reports it.
            if (context == null && needPrintfError) {
                NDebug.e("ERROR: please setContext for MteApplication.");
            }
        }
        return context;
    }

    /**
     * Replaces any context found earlier. If ctx is null, the next getContext call falls back to
     * reflection again.
     */
    public void init(Context ctx) {
        synchronized (mSyncLock) {
            application.context = ctx;
        }
    }
}
