/*
 * A Runnable that holds one AlbumActivity; each run passes that same activity to
 * AlbumActivity.access$2600. Build it through create.
 */
package com.renvozo.album2.ui;

final class ActivityCleanupRunnable implements Runnable
{

  private final AlbumActivity activity;

  private ActivityCleanupRunnable(AlbumActivity activity)
  {
    this.activity = activity;
  }


  public static Runnable create(AlbumActivity activity)
  {
    return new ActivityCleanupRunnable( activity );
  }


  @Override
  public void run()
  {
    AlbumActivity.access$2600( this.activity );
  }
}
