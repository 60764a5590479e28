package com.melmelin.joyphotos.photoprint;

import android.content.DialogInterface;

/**
 * Dialog button with an empty handler; pressing it just closes the dialog.
 */
class OrderInformation$23
  implements DialogInterface.OnClickListener
{
  final OrderInformation orderInformation;

  OrderInformation$23(OrderInformation paramOrderInformation)
  {
    this.orderInformation = paramOrderInformation;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
  }
}
