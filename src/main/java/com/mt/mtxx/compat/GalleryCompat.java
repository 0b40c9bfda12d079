/*
 * Reports whether the device brand is Meizu and its gallery package is installed at version code
 * 54020000 or higher. The brand check runs first, so the package manager is queried only on Meizu
 * devices. Any exception, such as getPackageInfo throwing because the package is absent, is logged
 * and the result stays false.
 */
package com.mt.mtxx.compat;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DensityUtil;

public class GalleryCompat {
    public static boolean isMeizuGalleryCompatible() {
        boolean isCompaible = false;
        try {
            if( "Meizu".equalsIgnoreCase( DensityUtil.getDeviceBrand() ) ) {
                PackageManager pm = BaseApplication.getApplication().getPackageManager();

                PackageInfo info = pm.getPackageInfo( "com.meizu.media.gallery", 0 );

                if(  info.versionCode >= 54020000 ) {
                    isCompaible = true;
                }
            }
        } catch( Exception e ) {
            Debug.warn( e );
        }
        return isCompaible;
    }
}
