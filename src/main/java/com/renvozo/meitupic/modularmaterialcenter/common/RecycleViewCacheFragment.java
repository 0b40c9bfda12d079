/*
 * Provides a base fragment for material-center lists that owns a RecyclerView and loads item
 * thumbnails through ImageLoader. Subclasses supply the fetcher type and list type. Every
 * loadImage overload ends in the seven-argument version, which picks a placeholder, optionally
 * builds a rounded-corner transform, and then shapes the request by fetcher type. onCreate fills
 * in the thumbnail size used by SD loads, and onViewCreated wires up the list so that image
 * requests pause while a fling settles. The remaining helpers report whether the host activity is
 * still alive, and only run UI work when it is.
 */
package com.renvozo.meitupic.modularmaterialcenter.common;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.renvozo.library.imageloader.ImageLoader;
import com.renvozo.library.imageloader.ImageRequest;
import com.renvozo.meitupic.modularmaterialcenter.R;
import com.renvozo.view.animator.ListItemAnimator;

public abstract class RecycleViewCacheFragment extends Fragment {

    /**
     * One cross-fade of 150 ms, shared by every request that asks for a fade.
     */
    private final DrawableTransitionOptions crossFadeOptions = new DrawableTransitionOptions().crossFade(150);
    /**
     * Rebuilt at the start of every full loadImage call, so it only ever holds the last call's
     * transform; null means no rounding.
     */
    private RoundedCorners roundedTransform;

    /**
     * Assigned in onViewCreated, so getRecyclerView returns null before the view exists.
     */
    private RecyclerView recyclerView;

    /**
     * Placeholder from the most recent load, used both while loading and as the error image.
     */
    private int placeholderResId;

    /**
     * Width and height come from the same dimension, so SD thumbnails are always square.
     */
    private int thumbnailHeight;
    private int thumbnailWidth;

    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initThumbnailSizes();
    }

    /**
     * Subclasses return a positive radius to enable rounding; with the default 0, needRoundCorners
     * has no effect.
     */
    protected int getCornerRadius() {
        return 0;
    }

    /**
     * isMaterial becomes needRoundCorners; the list-type placeholder and cross-fade are both on.
     */
    public void loadImage(String url, ImageView imageView, boolean isMaterial) {
        loadImage(url, imageView, isMaterial, true);
    }

    /**
     * Resolves to the overload taking (boolean, boolean, int), so the explicit placeholder is used
     * with cross-fade on.
     */
    public void loadImage(String url, ImageView imageView, boolean isMaterial, int resId) {
        loadImage(url, imageView, isMaterial, true, resId);
    }

    /**
     * -1 means "no explicit placeholder", which makes the full overload derive one from the list
     * type.
     */
    public void loadImage(String url, ImageView imageView, boolean isMaterial, boolean useListType,
            boolean needCrossFade) {
        loadImage(url, imageView, isMaterial, useListType, needCrossFade, -1);
    }

    public void loadImage(String url, ImageView imageView, boolean isMaterial, boolean useListType,
            boolean needCrossFade,
            int resId) {
        // A null listType lets the full overload fall back to getListType or CATEGORIES.
        loadImage(url, imageView, isMaterial, useListType, needCrossFade, resId, null);
    }

    public void loadImage(String url,
            ImageView imageView,
            boolean needRoundCorners,
            boolean useListType,
            boolean needCrossFade,
            int phId,
            ListType listType) {

        // A null view returns before any field changes, so the placeholder and transform keep the
        // previous call's values.
        if (imageView == null) {
            return;
        }

        final FetcherType type = getFetcherType();
        // An explicit placeholder id wins over any list type.
        if (phId != -1) {
            placeholderResId = phId;
        } else {
            ListType suggestType = listType;
            if (suggestType == null) {
                suggestType = getListType();
                // without the list type the image is shown as a category
                if (!useListType) {
                    // Example: with phId -1, listType null and useListType false, the type becomes
                    // CATEGORIES, and getPreviewBackgroundRes returns 0.
                    suggestType = ListType.CATEGORIES;
                }
            }
            placeholderResId = getPreviewBackgroundRes(suggestType);
        }

        // Reset first so that a rounded transform from an earlier call cannot carry into an
        // unrounded load.
        roundedTransform = null;
        if (needRoundCorners) {
            int cornerRadius = getCornerRadius();
            // A radius of zero or below from getCornerRadius leaves the transform null even when
            // rounding is requested.
            if (cornerRadius > 0) {
                roundedTransform = new RoundedCorners(cornerRadius);
            }
        }

        // Switching on a null enum throws NullPointerException, so getFetcherType must never
        // return null.
        switch (type) {
            // SD loads skip the disk cache and force the decoded size to the square thumbnail;
            // this is all that separates them from network loads.
            case SD_FETCHER:
                ImageRequest<Drawable> requestBuilder;
                if (roundedTransform != null) {
                    requestBuilder = ImageLoader.with(getContext())
                            .load(url)
                            .placeholder(placeholderResId)
                            .error(placeholderResId)
                            .transform(roundedTransform)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .override(thumbnailWidth,
                                    thumbnailHeight);
                    (needCrossFade ? requestBuilder.transition(crossFadeOptions) : requestBuilder).into(imageView);
                } else {
                    requestBuilder = ImageLoader.with(getContext())
                            .load(url)
                            .placeholder(placeholderResId)
                            .error(placeholderResId)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .override(thumbnailWidth,
                                    thumbnailHeight);
                    (needCrossFade ? requestBuilder.transition(crossFadeOptions) : requestBuilder).into(imageView);
                }
                break;

            // Network loads keep the loader's default disk caching and size, and only add the
            // placeholder, the optional transform and the optional fade.
            case NET_FETCHER:
                if (roundedTransform != null) {
                    requestBuilder = ImageLoader.with(getContext())
                            .load(url)
                            .placeholder(placeholderResId)
                            .error(placeholderResId)
                            .transform(roundedTransform);
                    (needCrossFade ? requestBuilder.transition(crossFadeOptions) : requestBuilder).into(imageView);
                } else {
                    requestBuilder = ImageLoader.with(getContext())
                            .load(url)
                            .placeholder(placeholderResId)
                            .error(placeholderResId);
                    (needCrossFade ? requestBuilder.transition(crossFadeOptions) : requestBuilder).into(imageView);
                }
                break;
        }
    }

    public void loadImage(String url, ImageView imageView, boolean isMaterial, boolean useListType) {
        // Cross-fade is turned on here for the shorter overloads.
        loadImage(url, imageView, isMaterial, useListType, true);
    }

    public void loadImage(String url, ImageView imageView, boolean isMaterial, boolean useListType, int resId) {
        // Same as the four-argument form but with an explicit placeholder and cross-fade on.
        loadImage(url, imageView, isMaterial, useListType, true, resId);
    }

    public void loadImageOrFallback(String url, ImageView imageView, boolean isMaterial) {
        loadImageOrFallback(url, imageView, isMaterial, true);
    }

    public void loadImageOrFallback(String url, ImageView imageView, boolean isMaterial, boolean useListType) {
        // Delegates straight to loadImage with the same flags.
        loadImage(url, imageView, isMaterial, useListType);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The inflated layout must contain a RecyclerView with id android.R.id.list, or the cast
        // or the calls below fail.
        recyclerView = (RecyclerView)view.findViewById(android.R.id.list);
        recyclerView.setItemAnimator(new ListItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Scroll changes are ignored once the host activity is missing, finishing or
                // destroyed.
                final Activity activity = getAliveActivity();
                if (activity != null) {
                    switch (newState) {
                        // Requests pause only while the list settles after a fling; dragging and
                        // idle both resume them, so images load as soon as the user touches or
                        // stops the list.
                        case RecyclerView.SCROLL_STATE_SETTLING:
                            ImageLoader.with(getContext()).pauseRequests();
                            break;
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                        case RecyclerView.SCROLL_STATE_IDLE:
                            ImageLoader.with(getContext()).resumeRequests();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    public Activity getAliveActivity() {
        Activity activity = getActivity();
        // Activity.isDestroyed exists only from API 17, so below that only null and finishing are
        // checked.
        if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity
                .isDestroyed())) {
            return null;
        }

        return activity;
    }

    public boolean isUiAvailable() {
        // Requires both attachment to an activity and that activity being alive.
        return isAdded() && getAliveActivity() != null;
    }

    public void runOnActivity(Runnable runnable) {
        Activity activity = getAliveActivity();
        if (activity != null) {
            // When no alive activity exists, the runnable is dropped without running.
            activity.runOnUiThread(runnable);
        }
    }

    private void initThumbnailSizes() {
        // Both sizes read the same dimension, in pixels.
        thumbnailWidth = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        thumbnailHeight = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
    }

    //获取预览背景
    public int getPreviewBackgroundRes(ListType listType) {
        final int resId;
        // A null listType throws here; all five constants have cases, so the default only serves
        // constants added later.
        switch (listType) {
            case MATERIALS_1C:
                resId = R.drawable.meitu_material_center__material_preview_item_bg_transparent_one_column;
                break;
            case MATERIALS_2C:
                resId = R.drawable.meitu_material_center__material_preview_item_bg_transparent_two_column;
                break;
            case MATERIALS_3C:
                resId = R.drawable.meitu_material_center__material_preview_item_bg_transparent_three_column;
                break;
            case MATERIALS_4C:
                resId = R.drawable.meitu_material_center__material_preview_item_bg_transparent_four_column;
                break;
            case CATEGORIES:
                // Categories get 0 instead of a preview background drawable.
                resId = 0;
                break;
            default:
                resId = R.drawable.meitu_material_center__material_preview_item_bg_transparent_four_column;
        }
        return resId;
    }

    /**
     * Chooses between the SD and network request shapes in loadImage.
     */
    protected abstract FetcherType getFetcherType();

    /**
     * Supplies the list type when a caller passes none and useListType is true.
     */
    protected abstract ListType getListType();

    public enum FetcherType {SD_FETCHER, NET_FETCHER}

    public enum ListType {CATEGORIES, MATERIALS_1C, MATERIALS_2C, MATERIALS_3C, MATERIALS_4C}
}
