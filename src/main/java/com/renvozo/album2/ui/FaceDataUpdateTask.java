/*
 * A Runnable that stores an AlbumActivity, a path, a NativeBitmap and a FaceData at creation and,
 * each time it runs, forwards them unchanged to AlbumActivity.access$2800. Nothing here copies or
 * checks the bitmap or the face data.
 */
package com.renvozo.album2.ui;

import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

final class FaceDataUpdateTask implements Runnable
{
  private final AlbumActivity activity;
  private final String path;
  private final NativeBitmap bitmap;
  private final FaceData faceData;


  private FaceDataUpdateTask( AlbumActivity activity, String path, NativeBitmap bitmap, FaceData faceData )
  {
    this.activity = activity;
    this.path = path;
    this.bitmap = bitmap;
    this.faceData = faceData;
  }


  public static Runnable create( AlbumActivity activity, String path, NativeBitmap bitmap, FaceData faceData )
  {
    return new FaceDataUpdateTask( activity, path, bitmap, faceData );
  }


  @Override
  public void run()
  {
    AlbumActivity.access$2800( this.activity, this.path, this.bitmap, this.faceData );
  }
}
