/*
 * Lists photo album folders, with each row showing a thumbnail, the folder name, its item count
 * and its path. Rows reuse views through a holder stored in the view tag, and item ids come from
 * the bucket id, which hasStableIds declares fixed.
 */
package com.renvozo.album2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.album2.provider.BucketInfo;
import com.renvozo.album2.util.AlbumImageLoader;
import com.renvozo.res.R;

import java.io.File;

public class AlbumDirAdapter extends AbstractListAdapter<BucketInfo> {

  @Override
  public long getItemId(int position) {
    return items.get(position).getBucketId();
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    DirViewHolder vh;
    if (convertView == null) {
      convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_list_item, parent, false);
      vh = new DirViewHolder();
      vh.thumb = (ImageView) convertView.findViewById(R.id.album_dir_thumb);
      vh.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
      vh.name = (TextView) convertView.findViewById(R.id.album_dir_name);
      vh.itemCount = (TextView) convertView.findViewById(R.id.album_dir_item_num);
      vh.path = (TextView) convertView.findViewById(R.id.album_dir_path);
      convertView.setTag(vh);
    } else {
      vh = (DirViewHolder) convertView.getTag();
    }
    vh.name.setText(items.get(position).getBucketName());
    // The item count is inserted into a localized format string; a count of 12, for example, fills
    // its placeholder.
    vh.itemCount.setText(String.format(parent.getContext()
        .getString(R.string.album_dir_item_num), items.get(position)
        .getCount()));

    // Without a bucket path, fall back to the folder of the thumbnail file.
    if (items.get(position).getBucketPath() == null
        && items.get(position).getThumbPath() != null) {
      // The fallback writes into the shared BucketInfo, so later binds of the same row skip this
      // step. The modified time comes from the thumbnail file and is 0 if that file does not
      // exist.
      File file = new File(items.get(position).getThumbPath());
      items.get(position).setBucketPath(file.getParent());
      items.get(position).setModifiedTime(file.lastModified());
    }
    vh.path.setText(items.get(position).getBucketPath());
    // The thumbnail is loaded by URI on every bind, so a recycled view shows the current folder's
    // image.
    AlbumImageLoader.loadThumbnail(parent.getContext(), items.get(position)
        .getThumbUri(), vh.thumb);
    return convertView;
  }
  
  @Override
  public boolean hasStableIds() {
    return true;
  }

  private class DirViewHolder {
    ImageView thumb;
    TextView name;
    TextView itemCount;
    TextView path;
  }
}
