/*
 * A Runnable that pairs an AlbumActivity with a path string; run passes both to
 * AlbumActivity.access$2500. Instances come only from create.
 */
package com.renvozo.album2.ui;

final class PathTask implements Runnable
{
  private final AlbumActivity activity;
  private final String path;

  private PathTask( AlbumActivity activity, String path )
  {
    this.activity = activity;
    this.path = path;
  }

  public static Runnable create( AlbumActivity activity, String path )
  {
    return new PathTask( activity, path );
  }

  public void run()
  {
    AlbumActivity.access$2500( this.activity, this.path );
  }
}
