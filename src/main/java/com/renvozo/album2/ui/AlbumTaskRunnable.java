/*
 * A stateless Runnable kept as one shared instance; run calls the static AlbumActivity.access$2400
 * with no arguments.
 */
package com.renvozo.album2.ui;

final class AlbumTaskRunnable implements Runnable
{

  private static final AlbumTaskRunnable instance = new AlbumTaskRunnable();

  private AlbumTaskRunnable()
  {
  }


  public static Runnable getInstance()
  {
    return instance;
  }


  @Override
  public void run()
  {
    AlbumActivity.access$2400();
  }
}
