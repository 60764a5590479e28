/*
 * Dialog button handler bound to an OrderInformation screen; its click takes no action and, unlike
 * the retry handler, starts no new photo-add call.
 */
package com.melmelin.joyphotos.photoprint;

import android.content.DialogInterface;

class OrderInformationUploadCancelListener
  implements DialogInterface.OnClickListener
{
  final OrderInformation orderInformation;

  OrderInformationUploadCancelListener(OrderInformation orderInformation)
  {
    this.orderInformation = orderInformation;
  }

  public void onClick(DialogInterface dialog, int which)
  {
  }
}
