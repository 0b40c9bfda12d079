/*
 * A dialog click listener that holds one AlbumActivity. Each click forwards that activity, the
 * dialog and the which button value to AlbumActivity.ActivityHandler.access$1800. Instances come
 * only from create.
 */
package com.renvozo.album2.ui;

import android.content.DialogInterface;

final class ActivityDialogListener implements DialogInterface.OnClickListener
{
  private final AlbumActivity activity;

  private ActivityDialogListener( AlbumActivity activity )
  {
    this.activity = activity;
  }

  public static DialogInterface.OnClickListener create( AlbumActivity activity )
  {
    return new ActivityDialogListener( activity );
  }

  public void onClick( DialogInterface dialog, int which )
  {
    AlbumActivity.ActivityHandler.access$1800( this.activity, dialog, which );
  }
}
