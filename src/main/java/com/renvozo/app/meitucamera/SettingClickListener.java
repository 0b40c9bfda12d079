/*
 * Forwards every click it receives to handleSettingClick on the ActivityCameraSetting given to
 * create, passing the clicked View unchanged.
 */
package com.renvozo.app.meitucamera;

import android.view.View;

/**
 * 设置界面的按钮点击事件
 */
final class SettingClickListener implements View.OnClickListener
{
    private final ActivityCameraSetting activity;
    
    private SettingClickListener( ActivityCameraSetting activity )
    {
        this.activity = activity;
    }
    
    /**
     * The only way to build one, since the constructor is private; one listener may be set on
     * several views.
     */
    public static View.OnClickListener create( ActivityCameraSetting activity )
    {
        return new SettingClickListener( activity );
    }
    
    @Override
    public void onClick( View view ) {
        activity.handleSettingClick( view );
    }
}
