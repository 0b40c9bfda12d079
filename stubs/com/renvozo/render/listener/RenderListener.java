package com.renvozo.render.listener;

/**
 * Stand-in for the maker's render listener type (real-time render SDK); the stand-in renders never
 * call it.
 */
public interface RenderListener {
}
