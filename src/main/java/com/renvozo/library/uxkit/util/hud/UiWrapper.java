/*
 * Keeps two id-keyed SparseArray indices: root views that get searched, and a cache of every view
 * wrapped or found. All wrapUi overloads end in the int-id version, which stores the view in the
 * cache and, for roots, in the root index as well. findViewById serves cache hits and otherwise
 * searches each root, caching what it finds.
 */
package com.renvozo.library.uxkit.util.hud;

import android.util.SparseArray;
import android.view.View;

/**
 * 按 id 索引 View 的包装：可包装根 View，并从根 View 中查找、缓存子 View
 */
public class UiWrapper {
    protected String ownerTag;
    protected SparseArray<View> mLayoutIdToRootViewIndex = new SparseArray<>();
    protected SparseArray<View> mIdToSubViewIndex = new SparseArray<>();

    public UiWrapper() {
    }

    public UiWrapper(String ownerTag) {
        this.ownerTag = ownerTag;
    }

    public UiWrapper setUi(UiWrapper srcWrapper) {
        if (srcWrapper != null) {
            // SparseArray.clone copies the index, not the views, so later wraps on either wrapper
            // leave the other's indices alone while both still refer to the same View objects.
            this.mLayoutIdToRootViewIndex = srcWrapper.mLayoutIdToRootViewIndex.clone();
            this.mIdToSubViewIndex = srcWrapper.mIdToSubViewIndex.clone();
        }
        return this;
    }

    final public UiWrapper wrapUi(int layoutId, View rootView) {
        return wrapUi(layoutId, rootView, false);
    }

    public final UiWrapper wrapUi(boolean isRoot, View viewToWrap) {
        // When isRoot is false nothing is wrapped and this is returned.
        if (isRoot) {
            return wrapUi(viewToWrap);
        }
        return this;
    }

    final public UiWrapper wrapUi(View rootView) {
        return wrapUi(rootView, false);
    }

    final public UiWrapper wrapUi(View viewToWrap, boolean isRoot) {
        if (viewToWrap != null) {
            // A view without an id is rejected with a RuntimeException; a null view is allowed,
            // becomes id -1, and is then ignored by the int overload.
            if (viewToWrap.getId() == View.NO_ID) {
                throw new RuntimeException("You are trying to wrap a view without view id! It can't be approached later.");
            }
        }
        return wrapUi(viewToWrap != null ? viewToWrap.getId() : -1, viewToWrap, isRoot);
    }

    public UiWrapper wrapUi(int layoutId, View viewToWrap, boolean isRoot) {
        // Negative ids and null views are ignored silently; 0 is accepted, as the decor view uses
        // it. Wrapping under an existing id replaces the earlier view.
        if (layoutId >= 0 && viewToWrap != null) {
            mIdToSubViewIndex.put(layoutId, viewToWrap);
            if (isRoot) {
                mLayoutIdToRootViewIndex.put(layoutId, viewToWrap);
            }
        }
        return this;
    }

    final public <T extends View> T findViewById(int viewId) {
        View viewById = mIdToSubViewIndex.get(viewId);
        if (viewById == null) {
            // Searches roots in ascending key order and caches the first hit; misses are not
            // cached, so a missing id is searched again on every call.
            for (int index = 0; index < mLayoutIdToRootViewIndex.size(); index++) {
                View v = mLayoutIdToRootViewIndex.valueAt(index);
                if (v != null) {
                    viewById = v.findViewById(viewId);
                }

                if (viewById != null) {
                    mIdToSubViewIndex.put(viewId, viewById);
                    break;
                }
            }
        }

        // Unchecked cast: a wrong T surfaces as a ClassCastException where the caller assigns the
        // result.
        return (T) viewById;
    }

    public void clearViewRef() {
        // With the roots cleared too, findViewById returns null until views are wrapped again.
        mLayoutIdToRootViewIndex.clear();
        mIdToSubViewIndex.clear();
    }
}
