/*
 * Dialog button handler that abandons the current order: it cancels whichever of the screen's
 * login, album-add and photo-add tasks exist, clears the shared order number, album id and
 * position, then opens PhotoCropDescription and closes the order screen.
 */
package com.melmelin.joyphotos.photoprint;

import android.content.DialogInterface;
import android.content.Intent;

import com.melmelin.joyphotos.util.AppGlobalVariable;

class OrderInformationAbandonListener
  implements DialogInterface.OnClickListener
{
  final OrderInformation orderInformation;

  OrderInformationAbandonListener(OrderInformation orderInformation)
  {
    this.orderInformation = orderInformation;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    // Each task field may be null when that step was never started, so each one is checked before
    // cancel.
    if (this.orderInformation.loginLoading != null)
      this.orderInformation.loginLoading.cancel(true);
    if (this.orderInformation.albumAddLoading != null)
      this.orderInformation.albumAddLoading.cancel(true);
    if (this.orderInformation.photoAddLoading != null)
      this.orderInformation.photoAddLoading.cancel(true);
    // The shared state is reset before navigating, so the next screen starts with no order number,
    // album 0 and position 0.
    AppGlobalVariable.getInstance().setOrder_number(null);
    AppGlobalVariable.getInstance().setAlbumId(0);
    AppGlobalVariable.getInstance().setPosition(0);
    Intent intent = new Intent();
    intent.setClass(this.orderInformation, PhotoCropDescription.class);
    this.orderInformation.startActivity(intent);
    this.orderInformation.finish();
  }
}
