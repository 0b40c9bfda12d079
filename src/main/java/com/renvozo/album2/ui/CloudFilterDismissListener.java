/*
 * A DialogDismissListener with no state, kept as one shared instance; each onDialogDismiss calls
 * CloudFilterAnalytics.reportSizeCancel. getInstance returns the same object every time.
 */
package com.renvozo.album2.ui;

import com.renvozo.library.uxkit.widget.dialog.DialogDismissListener;
import com.renvozo.meitupic.cloudfilter.CloudFilterAnalytics;

final class CloudFilterDismissListener implements DialogDismissListener
{

  private static final CloudFilterDismissListener instance = new CloudFilterDismissListener();

  private CloudFilterDismissListener()
  {

  }


  public static DialogDismissListener getInstance()
  {
    return instance;
  }


  @Override
  public void onDialogDismiss()
  {
    CloudFilterAnalytics.reportSizeCancel();
  }
}
