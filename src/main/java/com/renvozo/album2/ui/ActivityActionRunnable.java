/*
 * A Runnable that holds one AlbumActivity; run passes it to AlbumActivity.access$3200. Instances
 * are made only through create.
 */
package com.renvozo.album2.ui;

final class ActivityActionRunnable implements Runnable
{

  private final AlbumActivity activity;

  private ActivityActionRunnable(AlbumActivity activity)
  {
    this.activity = activity;
  }


  public static Runnable create(AlbumActivity activity)
  {
    return new ActivityActionRunnable( activity );
  }


  public void run()
  {
    AlbumActivity.access$3200( this.activity );
  }

}
