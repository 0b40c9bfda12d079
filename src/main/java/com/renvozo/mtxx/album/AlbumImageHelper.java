/*
 * Holds one process-wide flag. onEditFromAlbum sets it, nothing here clears it, and
 * isAlbumEditEnabled reads it.
 */
package com.renvozo.mtxx.album;

/**
 * 从相册进入编辑（"edit_from_meitu_album"）的状态：此后美化的结果写回相册指定的路径
 */
public class AlbumImageHelper {
    private static boolean albumEditEnabled = false;

    public static void onEditFromAlbum() {
        albumEditEnabled = true;
    }

    public static boolean isAlbumEditEnabled() {
        return albumEditEnabled;
    }
}
