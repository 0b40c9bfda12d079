package com.renvozo.core.openglView;

/**
 * Stand-in for the maker's GL ping-pong textures (image SDK). Plain: the stand-in renderer makes
 * no textures, so every id is 0 and none is valid.
 */
public class DoubleBuffer {

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public int getTextureSrc() {
        return 0;
    }

    public int getTextureA() {
        return 0;
    }

    public int getTextureB() {
        return 0;
    }

    public int getTextureCache() {
        return 0;
    }

    public int getFBOA() {
        return 0;
    }

    public int getFBOB() {
        return 0;
    }

    public int getFBOCache() {
        return 0;
    }

    public boolean isTextureAValid() {
        return false;
    }

    public void setA_B(int texture) {
    }

    public void swapB_Cache(int texture, boolean keepCache) {
    }
}
