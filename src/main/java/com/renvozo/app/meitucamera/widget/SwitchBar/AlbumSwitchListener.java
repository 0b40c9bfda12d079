package com.renvozo.app.meitucamera.widget.SwitchBar;

/**
 * 用于监听相册 UI 的显示状态
 * 监听 switch 的行为
 */
public interface AlbumSwitchListener {
    /**
     * 有关相册的两个状态, 显示和隐藏
     */
    public void onAlbumVisibilityChanged(boolean albumVisible);

    /**
     * 相关相册的两个行为, 切入和切出
     *
     * @param albumUIEnabled 是否需要显示相册
     * @param animated       是否需要显示动画
     */
    public void onAlbumSwitched(boolean albumUIEnabled, boolean animated);
}
