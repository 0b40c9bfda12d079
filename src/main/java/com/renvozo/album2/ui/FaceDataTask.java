/*
 * A Runnable that captures an AlbumActivity, a path string, a NativeBitmap and a FaceData when
 * created, and on run passes all four unchanged to AlbumActivity.access$3000. The fields are
 * final, so repeated runs reuse the same references.
 */
package com.renvozo.album2.ui;

import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

final class FaceDataTask implements Runnable
{
  private final AlbumActivity activity;
  private final String path;
  private final NativeBitmap bitmap;
  private final FaceData faceData;


  private FaceDataTask( AlbumActivity activity, String path, NativeBitmap bitmap, FaceData faceData )
  {
    this.activity = activity;
    this.path = path;
    this.bitmap = bitmap;
    this.faceData = faceData;
  }


  public static Runnable create( AlbumActivity activity, String path, NativeBitmap bitmap, FaceData faceData )
  {
    return new FaceDataTask( activity, path, bitmap, faceData );
  }


  @Override
  public void run()
  {
    AlbumActivity.access$3000( this.activity, this.path, this.bitmap, this.faceData );
  }
}
