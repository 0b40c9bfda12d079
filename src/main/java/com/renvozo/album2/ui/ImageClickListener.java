/*
 * A click listener that captures an AlbumActivity, a path, a NativeBitmap and a FaceData when
 * created. On each click it forwards them, together with the clicked View, to
 * AlbumActivity.access$2900. The captured fields are final, so every click sends the same four
 * values and only the view can differ.
 */
package com.renvozo.album2.ui;

import android.view.View;

import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

final class ImageClickListener implements View.OnClickListener
{
  private final AlbumActivity activity;
  private final String path;
  private final NativeBitmap bitmap;
  private final FaceData faceData;


  private ImageClickListener( AlbumActivity activity, String path, NativeBitmap bitmap, FaceData faceData )
  {
    this.activity = activity;
    this.path = path;
    this.bitmap = bitmap;
    this.faceData = faceData;
  }


  public static View.OnClickListener create( AlbumActivity activity, String path, NativeBitmap bitmap, FaceData faceData )
  {
    return new ImageClickListener( activity, path, bitmap, faceData );
  }


  public void onClick( View v )
  {
    AlbumActivity.access$2900( this.activity, this.path, this.bitmap, this.faceData, v );
  }
}
