/*
 * A stateless dialog click listener kept as one shared instance; each click passes the dialog and
 * the which value to the static AlbumActivity.ActivityHandler.access$1400, with no activity
 * attached.
 */
package com.renvozo.album2.ui;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener
{

  private static final DialogClickListener instance = new DialogClickListener();

  private DialogClickListener()
  {
  }


  public static DialogInterface.OnClickListener getInstance()
  {
    return instance;
  }


  public void onClick( DialogInterface dialog, int which )
  {
    AlbumActivity.ActivityHandler.access$1400( dialog, which );
  }
}
