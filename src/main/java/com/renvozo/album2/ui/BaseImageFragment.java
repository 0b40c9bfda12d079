/*
 * Base fragment for image lists. In onCreate it reads the thumbnail size and spacing from
 * resources, and in onAttach it finds an ImageCallback host. Subclasses send thumbnail loading,
 * the scroll listener and the load-images check through that callback. When no host implements it,
 * these do nothing, return null, or return true. After a pause, onResume calls the subclass's
 * loadData again while autoLoad is on.
 */
package com.renvozo.album2.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.renvozo.resources.R;

public abstract class BaseImageFragment extends Fragment
{
  private static final String TAG = BaseImageFragment.class.getSimpleName();
  protected int thumbnailSize;
  protected int thumbnailSpacing;
  private ImageCallback callback;
  protected LayoutInflater inflater;
  private boolean autoLoad = true;
  private boolean wasPaused = false;

  public void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    this.inflater = getLayoutInflater( savedInstanceState );
    this.thumbnailSize = getResources().getDimensionPixelSize( R.dimen.image_thumbnail_size );
    this.thumbnailSpacing = getResources().getDimensionPixelSize( R.dimen.image_thumbnail_spacing );
  }

  public void onAttach( Activity activity )
  {
    super.onAttach( activity );
    // The activity is checked first, so it wins when both it and the parent fragment implement
    // ImageCallback; when neither does, callback stays null.
    if ((activity instanceof ImageCallback))
    {
      this.callback = ((ImageCallback)activity);
    }
    else
    {
      Fragment parent = getParentFragment();
      if ((parent != null) && ((parent instanceof ImageCallback)))
      {
        this.callback = ((ImageCallback)parent);
      }
    }
  }

  public void onPause()
  {
    super.onPause();
    this.wasPaused = true;
  }

  public void onResume()
  {
    super.onResume();
    // Only onPause sets wasPaused, so the first resume after creation skips loadData and only
    // later resumes reload. setAutoLoad(false) stops even those reloads.
    if (this.wasPaused)
    {
      this.wasPaused = false;
      if (this.autoLoad)
      {
        loadData();
      }
    }
  }

  protected abstract void loadData();

  protected void loadThumbnail( ImageView imageView, String imageId )
  {
    if (callback != null)
    {
      callback.loadThumbnail(imageId, imageView);
    }
  }

  protected AbsListView.OnScrollListener getScrollListener()
  {
    return callback != null ? callback.getScrollListener() : null;
  }

  protected boolean shouldLoadImages()
  {
    return callback != null ? callback.shouldLoadImages() : true;
  }

  public void setAutoLoad( boolean autoLoad )
  {
    this.autoLoad = autoLoad;
  }

  public static abstract interface ImageCallback
  {
    public abstract void loadThumbnail(String imageId, ImageView imageView);

    public abstract AbsListView.OnScrollListener getScrollListener();

    public abstract boolean shouldLoadImages();
  }
}
