package com.melmelin.joyphotos.photoprint;

import android.content.DialogInterface;

/**
 * Dialog button with an empty handler; pressing it only closes the dialog.
 */
class OrderInformation$17
  implements DialogInterface.OnClickListener
{
  final OrderInformation orderInformation;

  OrderInformation$17(OrderInformation paramOrderInformation)
  {
    this.orderInformation = paramOrderInformation;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
  }
}
