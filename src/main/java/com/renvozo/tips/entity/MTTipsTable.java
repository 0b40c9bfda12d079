/*
 * Maps a tip id to an anchor view id. getBindAnimViewId returns the same view id as getViewId, so
 * the view animated with the bubble is always the anchor itself.
 */
package com.renvozo.tips.entity;

/**
 * 词条与界面view的对应表：词条ID对应的锚点view，及与气泡透明度绑定的动画view（即锚点view自身）
 */
public class MTTipsTable {
    private final int viewId;
    private final long id;

    public MTTipsTable(int viewId, long id) {
        this.viewId = viewId;
        this.id = id;
    }

    public int getViewId() {
        return viewId;
    }

    public long getId() {
        return id;
    }

    public int getBindAnimViewId() {
        return viewId;
    }
}
