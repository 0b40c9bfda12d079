/*
 * A Runnable that holds one AlbumActivity; each run hands that activity to
 * AlbumActivity.access$3300. The private constructor leaves create as the only factory.
 */
package com.renvozo.album2.ui;

final class ActivityUpdateRunnable implements Runnable
{

  private final AlbumActivity activity;

  private ActivityUpdateRunnable(AlbumActivity activity)
  {
    this.activity = activity;
  }


  public static Runnable create(AlbumActivity activity)
  {
    return new ActivityUpdateRunnable( activity );
  }


  @Override
  public void run()
  {
    AlbumActivity.access$3300( this.activity );
  }
}
