package com.renvozo.library.uxkit.context;

/**
 * 用于响应 PermissionCompatActivity 权限申请请求的回调接口。
 */
public interface PermissionCallback {
    /**
     * 当完成权限申请，该方法会被回调
     * 
     * @param permissions
     *            应用申请的权限
     * @param grantResults
     *            每个权限的申请结果
     */
    void onRequestPermissionsResult(String[] permissions, int[] grantResults);

    /**
     * 确认是否可以真实申请权限
     */
    boolean canRequest();

    /**
     * @param permissions
     *            应用申请的权限
     */
    void onPermissionsDenied(String[] permissions);

    /**
     * 是否应该显示 rationale。
     * 
     * @param permissions
     *            应用申请的权限
     * @return true 为应该显示 rationale
     */
    boolean shouldShowRationale(String[] permissions);

    /**
     * 执行申请权限操作
     * 
     * @param permissions
     *            应用申请的权限
     */
    void onPermissionsGranted(String[] permissions);
}
