/*
 * Holds the runnable that playAnimation last queued for a view.
 */
package com.renvozo.library.uxkit.util.anim;

/**
 * 一个视图上排队等待播放的动画，新的播放会取代它
 */
public class AnimationState {
    Runnable pending;
}
