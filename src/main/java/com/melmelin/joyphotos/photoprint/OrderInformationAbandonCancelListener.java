/*
 * Dialog button handler bound to an OrderInformation screen; clicking it takes no action, leaving
 * the screen and its state unchanged.
 */
package com.melmelin.joyphotos.photoprint;

import android.content.DialogInterface;

class OrderInformationAbandonCancelListener
  implements DialogInterface.OnClickListener
{
  final OrderInformation orderInformation;

  OrderInformationAbandonCancelListener(OrderInformation orderInformation)
  {
    this.orderInformation = orderInformation;
  }

  public void onClick(DialogInterface dialog, int which)
  {
  }
}
