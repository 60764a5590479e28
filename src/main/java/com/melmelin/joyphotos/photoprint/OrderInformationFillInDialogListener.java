/*
 * Positive-button handler for the fill-in-all-fields dialog; its onClick does nothing, so pressing
 * it only lets the dialog close.
 */
package com.melmelin.joyphotos.photoprint;

import android.content.DialogInterface;

class OrderInformationFillInDialogListener
  implements DialogInterface.OnClickListener
{
  final OrderInformationNextListener outer;

  OrderInformationFillInDialogListener(OrderInformationNextListener nextListener)
  {
    this.outer = nextListener;
  }

  public void onClick(DialogInterface dialog, int which)
  {
  }
}
