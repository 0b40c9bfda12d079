/*
 * Reads an int from the static getImageClassification of FilterImageClassificationHolder, found by
 * class lookup at run time.
 */
package com.renvozo.meitupic.bridge;

import java.lang.reflect.Method;

// Calls into the embellish filter module through reflection; failures are ignored.
public class FilterClassificationBridge {

    public static int getImageClassification() {
        int res=0;
        try {
            Class<?> clazz=Class.forName("com.renvozo.meitupic.modularembellish.filter.FilterImageClassificationHolder");
            Method method=clazz.getMethod("getImageClassification");
            method.setAccessible(true);
            Object object=method.invoke(null);
            // The result is 0 when the class, the method or an Integer result is unavailable, so 0
            // cannot be told apart from a real classification of 0.
            res=(int)object;
        }catch (Exception e){

        }
        return res;
    }


}
