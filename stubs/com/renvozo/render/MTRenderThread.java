package com.renvozo.render;

/**
 * Stand-in for the maker's render thread (real-time render SDK): only its state callback type is
 * used here.
 */
public class MTRenderThread {

    public interface MTRenderState {
    }
}
