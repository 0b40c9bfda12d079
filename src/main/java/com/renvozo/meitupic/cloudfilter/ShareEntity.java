/*
 * Serializable holder of two paths and an id, kept from code shrinking by @Keep.
 */
package com.renvozo.meitupic.cloudfilter;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class ShareEntity implements Serializable {
    public String originPath;
    public String maskPath;
    public String jointId;
}
