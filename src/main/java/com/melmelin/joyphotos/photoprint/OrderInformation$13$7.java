package com.melmelin.joyphotos.photoprint;

import android.content.DialogInterface;

/**
 * Dialog button handler that does nothing, so pressing it only closes the dialog.
 */
class OrderInformation$13$7
  implements DialogInterface.OnClickListener
{
  final OrderInformation$13 outer;

  OrderInformation$13$7(OrderInformation$13 paramAnonymous13)
  {
    this.outer = paramAnonymous13;
  }

  public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
  {
  }
}
