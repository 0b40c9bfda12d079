package com.renvozo.render;

/**
 * Stand-in for the maker's effect (dark corner) render (real-time render SDK). Plain: it draws nothing, so the picture
 * passes through unchanged.
 */
public class EffectRender {

    public void init() {
    }

    public void setDarkStyle(String style) {
    }

    public void setEnabled(boolean enabled) {
    }
}
