/*
 * A stateless dismiss callback for CloudFilterDialog, kept as one shared instance; onDismiss calls
 * the static AlbumActivity.access$3100 with no arguments.
 */
package com.renvozo.album2.ui;

import com.renvozo.meitupic.cloudfilter.CloudFilterDialog;

final class CloudFilterCallback implements CloudFilterDialog.DismissCallback
{

  private static final CloudFilterCallback instance = new CloudFilterCallback();

  private CloudFilterCallback()
  {

  }


  public static CloudFilterDialog.DismissCallback getInstance()
  {
    return instance;
  }


  @Override
  public void onDismiss()
  {
    AlbumActivity.access$3100();
  }
}
