package com.renvozo.meitupic.camera;

import android.os.Parcelable;

/**
 * 界面间传递的参数的基类
 */
public abstract class BaseIntentExtra implements Parcelable {
}
