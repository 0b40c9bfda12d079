/*
 * Shows album images and videos in a grid and reports taps on each cell's preview icon as an item
 * position. The click listener climbs from the icon to the cell and then to the GridView, asks for
 * the cell's grid position and subtracts rowOffset whole rows, so rows placed above the images in
 * the grid do not count. hidePreviewIcon is fixed at construction and applied when each cell is
 * first inflated.
 */
package com.renvozo.album2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.album2.provider.ImageInfo;
import com.renvozo.album2.util.AlbumImageLoader;
import com.renvozo.library.uxkit.widget.date.DateFormatter;
import com.renvozo.res.R;

public class ImageGridAdapter extends AbstractListAdapter<ImageInfo> {
  private static final String TAG = ImageGridAdapter.class.getSimpleName();
  private OnPositionClickListener listener;
  private boolean hidePreviewIcon = false;
  private View.OnClickListener positionClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      View parentView = (View) v.getParent();
      if (parentView != null && parentView.getParent() instanceof GridView) {
        // The grid position is shifted by rowOffset rows: with 3 columns and the default rowOffset
        // of 1, a cell at grid position 5 is reported as 2.
        int position =
            ((GridView) parentView.getParent()).getPositionForView(parentView);
        position =
            position - rowOffset * (((GridView) parentView.getParent()).getNumColumns());
        if (listener != null) {
          listener.onPositionClick(position);
        }
      }
    }
  };

  public ImageGridAdapter(boolean hidePreviewIcon) {
    super();
    this.hidePreviewIcon = hidePreviewIcon;
  }

  public void setListener(OnPositionClickListener listener) {
    this.listener = listener;
  }

  @Override
  public long getItemId(int position) {
    // Returns -1 when the position cannot be read from the list.
    long id = -1;
    try {
      id = items.get(position).getImageId();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return id;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    GridViewHolder vh;
    if (convertView == null) {
      convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_grid_item, parent, false);
      convertView.setBackgroundDrawable(null);
      vh = new GridViewHolder();
      vh.thumb = (ImageView) convertView.findViewById(R.id.album_thumb);
      vh.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
      vh.previewIcon = (ImageView) convertView.findViewById(R.id.icon_preview);
      vh.videoIcon = (ImageView) convertView.findViewById(R.id.image_video);
      vh.duration = (TextView) convertView.findViewById(R.id.video_duration);

      if (hidePreviewIcon) {
        vh.previewIcon.setVisibility(View.GONE);
      } else {
        vh.previewIcon.setVisibility(View.VISIBLE);
      }
      convertView.setTag(vh);
    } else {
      vh = (GridViewHolder) convertView.getTag();
    }
    vh.previewIcon.setOnClickListener(positionClickListener);
    // Positions past the end of the list leave the cell's views as they were.
    if (position < items.size()) {
      ImageInfo item = items.get(position);
      AlbumImageLoader.loadThumbnail(parent.getContext(), item.getImageUri(),
          vh.thumb);
      // Type 1 marks a video, which shows the video icon and a duration text. INVISIBLE rather
      // than GONE keeps the cell layout unchanged for images.
      if (item.getType() == 1) {
        vh.videoIcon.setVisibility(View.VISIBLE);
        vh.duration.setText(DateFormatter.formatDuration(item.getDateAdded()));
        vh.duration.setVisibility(View.VISIBLE);
      } else {
        vh.videoIcon.setVisibility(View.INVISIBLE);
        vh.duration.setVisibility(View.INVISIBLE);
      }
    }

    return convertView;
  }

  /**
   * Number of grid rows before the first image; the click listener subtracts this many rows of
   * positions.
   */
  private int rowOffset = 1;

  public void setRowOffset(int offset) {
    rowOffset = offset;
  }


  private class GridViewHolder {
    ImageView thumb;
    ImageView previewIcon;
    ImageView videoIcon;
    TextView duration;
  }

  public interface OnPositionClickListener {
    public void onPositionClick(int position);
  }
}
