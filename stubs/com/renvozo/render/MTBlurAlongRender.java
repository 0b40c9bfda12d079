package com.renvozo.render;

/**
 * Stand-in for the maker's blur-along render (real-time render SDK). Plain: it draws nothing, so the picture
 * passes through unchanged.
 */
public class MTBlurAlongRender {

    public void init() {
    }

    public void setEnabled(boolean enabled) {
    }
}
