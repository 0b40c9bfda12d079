package com.renvozo.library.util.ui.activity;

/**
 * 普通界面的基类
 */
public abstract class BaseFragmentActivity extends TypeOpenFragmentActivity {
}
