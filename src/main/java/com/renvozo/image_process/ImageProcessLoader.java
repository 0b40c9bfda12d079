package com.renvozo.image_process;

/**
 * Frees what image processing keeps for the session; MainActivity calls release when the home
 * screen is destroyed. Nothing in this tree loads image-process data ahead of a screen, so there is
 * nothing held to free.
 */
public class ImageProcessLoader {

    public static void release() {
    }
}
