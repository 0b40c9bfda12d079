/*
 * Shows a paged, auto-scrolling strip of banner images sized to the screen width, and reports
 * through OnBannerClickListener which banner is showing and which one is tapped. The constructor
 * binds the stub view and installs a page-change listener. setBanners, or refresh, then builds a
 * LoopBannerAdapter that pads the list with a copy of the last banner in front and a copy of the
 * first at the back. The listener jumps from a copy back to its real page without animation, so
 * swiping seems endless, and it maps pager positions back to list indices. This class only starts
 * auto-scroll when at least two banners are set.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvozo.library.uxkit.util.hud.AbsUIController;
import com.renvozo.library.uxkit.util.hud.CentralController;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.BannerEntity;
import com.renvozo.meitupic.modularmaterialcenter.widget.banner.AutoScrollViewPager;
import com.renvozo.meitupic.modularmaterialcenter.widget.banner.BannerPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BannerController<ActivityAsCentralController extends Activity & CentralController> extends AbsUIController {

    private Context context;

    private View view = null;
    private AutoScrollViewPager banner;
    private ImageLoadCallback callback;

    private List<BannerEntity> banners;
    private LinearLayout dotsLayout;
    private LoopBannerAdapter adapter;
    private OnBannerClickListener listener;

    private int interval;
    private int dotSize;
    private int dotPadding;
    private float scale;

    /**
     * Fields are assigned before setupViews because it reads view, context and scale. The view
     * passed in is also what getView returns.
     */
    public BannerController(Activity context, int stubId, View viewStub, ImageLoadCallback callback, OnBannerClickListener listener, int interval, float scale) {
        super(context);
        this.context = context;
        this.view = viewStub;
        this.callback = callback;
        this.listener = listener;
        this.interval = interval;
        this.scale = scale;
        wrapUi(stubId, viewStub, true);

        setupViews();
    }

    private void setupViews() {
        final int screenWidth = DensityUtil.getScreenWidth();

        // 根据屏幕宽度和给定的比例计算高度
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Height follows the screen width. A 1080 px screen with scale 0.4 gives 432 px, and the
        // cast drops any fraction.
        params.height = (int) (screenWidth * scale);
        view.setLayoutParams(params);

        banner = (AutoScrollViewPager) view.findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) view.findViewById(R.id.dots_ll);

        // 初始化小点的尺寸和边距
        Resources resources = context.getResources();
        dotSize = resources.getDimensionPixelSize(R.dimen.meitu_material_center__banner_dot_size);
        dotPadding = resources.getDimensionPixelOffset(R.dimen.meitu_material_center__banner_dot_padding);

        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Cleared while the handler itself makes the instant jump to a copy page, so any
            // onPageSelected fired by that jump is ignored rather than handled again as a
            // selection.
            private boolean enabled = true;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (enabled) {
                    if (banners != null && banners.size() > 1) {
                        // With n >= 2 banners the adapter holds n + 2 pages. lastRealPage = n is the
                        // last real page and lastItem = n + 1 is the tail copy. For example, 3
                        // banners give pages 0..4, with real pages 1..3.
                        final int lastRealPage = adapter.getCount() - 2;
                        final int lastItem = lastRealPage + 1;
                        if (lastRealPage > 0) {
                            // Landing on the tail copy (position n + 1): jump without animation to
                            // page 0, then animate to page 1, the first real banner.
                            if (position > lastRealPage) {
                                enabled = false;
                                banner.setCurrentItem(0, false);
                                enabled = true;
                                banner.setCurrentItem(1, true);
                            } else if (position < 1) {
                                enabled = false;
                                banner.setCurrentItem(lastItem, false);
                                enabled = true;
                                banner.setCurrentItem(lastRealPage, true);
                            } else {
                                if (listener != null) {
                                    // Real pages 1..n map to list index position - 1. With 3
                                    // banners, page 2 reports banners[1].
                                    listener.onBannerIdSelected(String.valueOf(banners.get(position - 1).getId()));
                                }
                            }
                        }
                    } else if (banners != null && banners.size() == 1) {
                        if (listener != null) {
                            // A single banner gets no copies, so the position is already the list
                            // index.
                            listener.onBannerIdSelected(String.valueOf(banners.get(position).getId()));
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


    }

    /**
     * Stores the list and rebuilds the pager right away. A null or empty list leaves the current
     * adapter and pager as they were.
     */
    public void setBanners(List<BannerEntity> banners) {
        this.banners = banners;
        updateBanners();
    }

    private void updateBanners() {
        if (banners != null) {
            int size = banners.size();
            if (size > 0) {
                // A new adapter is made on every call, so refresh also resets the pager to its
                // start.
                adapter = new LoopBannerAdapter(context, banners, callback);
                banner.setAdapter(adapter);

                if (size > 1) {
                    // Starts on page 1, the first real banner, instead of the head copy at 0.
                    banner.setCurrentItem(1);
                    banner.setInterval(interval);
                    banner.startAutoScroll();
                } else {
                    // With one banner the pager has a single page and cannot change page, so the
                    // id of the banner shown is reported here instead of from onPageSelected.
                    if (listener != null) {
                        listener.onBannerIdSelected(String.valueOf(banners.get(0).getId()));
                    }
                }
            }
        }
    }

    public void stopAutoScroll() {
        // Both scroll toggles do nothing unless more than one banner is set, the same case in
        // which updateBanners starts scrolling.
        if (banner != null && banners != null && banners.size() > 1) {
            banner.stopAutoScroll();
        }
    }

    public void startAutoScroll() {
        if (banner != null && banners != null && banners.size() > 1) {
            banner.startAutoScroll();
        }
    }

    public void refresh() {
        updateBanners();
    }


    public List<BannerEntity> getBanners() {
        return banners;
    }

    public View getView() {
        return view;
    }

    /**
     * onBannerClick fires when a banner image is tapped. onBannerIdSelected receives, as a string,
     * the id of the banner that becomes visible.
     */
    public interface OnBannerClickListener {
        void onBannerClick(BannerEntity banner);

        void onBannerIdSelected(String bannerId);
    }

    public class LoopBannerAdapter extends BannerPagerAdapter {

        private Context context;
        private List<BannerEntity> items;
        private int count;
        private ImageLoadCallback callback;

        public LoopBannerAdapter(Context context, List<BannerEntity> items, ImageLoadCallback callback) {
            this.context = context;
            int size = items.size();

            // 首尾各补一项，用于循环滚动
            if (size > 1) {
                // For [A, B, C] the pages become [C, A, B, C, A], count 5, so a swipe past either
                // end first lands on a copy.
                this.items = new ArrayList<>();
                final int last = size - 1;
                this.items.add(items.get(last));
                this.items.addAll(items);
                this.items.add(items.get(0));
            } else {
                // Zero or one item is used as given, with no copies.
                this.items = items;
            }

            // The count is fixed here. Later changes to the list passed in do not change it.
            this.count = this.items.size();
            this.callback = callback;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public View instantiateItem(int position, View view, ViewGroup container) {
            BannerItemHolder holder;
            if (view == null) {
                holder = new BannerItemHolder(context);
                view = holder.image;
                view.setTag(R.id.tag_material_center_banner, holder);
            } else {
                holder = (BannerItemHolder) view.getTag(R.id.tag_material_center_banner);
            }

            holder.banner = items.get(position);

            if (callback != null) {
                callback.onImageLoaded(holder.banner.getThumbUrl(), holder.image);
            }
            return view;
        }

        private class BannerItemHolder {
            BannerEntity banner;
            ImageView image;

            public BannerItemHolder(Context context) {
                image = new ImageView(context);
                // FIT_XY stretches the image to fill the whole page, whatever its aspect ratio.
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                image.setOnClickListener(new BannerItemClickListener());
            }

            private class BannerItemClickListener implements View.OnClickListener {

                @Override
                public void onClick(View view) {
                    // The holder's banner is read at click time, so a reused view reports the
                    // banner bound to it last.
                    if (banner != null && listener != null) {
                        listener.onBannerClick(banner);
                    }
                }
            }
        }
    }
}
