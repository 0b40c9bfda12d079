/*
 * Records the digest of an object's marked members for one class and category, then reports
 * whether a later digest differs. Call watch first; until then the baseline is 0.
 */
package com.renvozo.library.uxkit.util.codingUtil;

/**
 * 记下对象在某类别下的摘要，之后判断该类别的内容是否有变化
 */
public class FieldChangeWatcher {
    private final Class<?> cls;
    private final String category;
    private int watchedDigest;

    public FieldChangeWatcher(Class<?> cls, String category) {
        this.cls = cls;
        this.category = category;
    }

    public void watch(Object target) {
        watchedDigest = Essence.digestMembers(target, cls, category);
    }

    /**
     * @param update true 时把当前摘要记为新的基准
     */
    public boolean hasChanged(Object target, boolean update) {
        int digest = Essence.digestMembers(target, cls, category);
        // Change is judged only by digest, so two states with equal digests count as unchanged.
        boolean changed = digest != watchedDigest;
        if (update) {
            watchedDigest = digest;
        }
        return changed;
    }
}
