/*
 * A Runnable that holds one AlbumActivity; each run passes it to AlbumActivity.access$2700. The
 * private constructor leaves create as the only factory.
 */
package com.renvozo.album2.ui;

final class ActivityRefreshRunnable implements Runnable
{

  private final AlbumActivity activity;

  private ActivityRefreshRunnable(AlbumActivity activity)
  {
    this.activity = activity;
  }


  public static Runnable create(AlbumActivity activity)
  {
    return new ActivityRefreshRunnable( activity );
  }


  @Override
  public void run()
  {
    AlbumActivity.access$2700( this.activity );
  }
}
