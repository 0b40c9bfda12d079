/*
 * Pages through album images at full size, each page a new TouchImageView loaded from the image's
 * file path without disk caching.
 */
package com.renvozo.album2.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renvozo.album2.provider.ImageInfo;
import com.renvozo.album2.util.TouchImageView;
import com.renvozo.res.R;

public class ImagePagerAdapter extends AbstractPagerAdapter<ImageInfo> {
  public ImageInfo getItemAt(int pos) {
    return items.get(pos);
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // The page object returned by instantiateItem is the view itself, so an identity comparison is
    // enough.
    return view == object;
  }

  @Override
  public Object instantiateItem(ViewGroup container, final int position) {
    TouchImageView view = new TouchImageView(container.getContext());
    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
    ImageInfo item = items.get(position);

    // The same placeholder drawable covers both loading and failure.
    com.renvozo.library.imageloader.ImageLoader.with(view.getContext()).load(item.getImagePath())
        .placeholder(R.drawable.ic_gallery_empty_photo_big)
        .error(R.drawable.ic_gallery_empty_photo_big)
        .diskCacheStrategy(DiskCacheStrategy.NONE).into(view);

    container.addView(view);

    return view;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object view) {
    container.removeView((View) view);
  }

  /**
   * Reporting every page as gone makes notifyDataSetChanged rebuild all pages, so added items
   * appear.
   */
  @Override
  public int getItemPosition(Object object) {
    return PagerAdapter.POSITION_NONE;
  }
}
