package com.melmelin.joyphotos.photoprint;

import android.content.DialogInterface;

/**
 * Empty handler on the upload task's dialog; the button only dismisses it.
 */
class OrderInformation$PhotoAddLoading$10
  implements DialogInterface.OnClickListener
{
  final OrderInformation.PhotoAddLoading photoAddLoading;

  OrderInformation$PhotoAddLoading$10(OrderInformation.PhotoAddLoading paramPhotoAddLoading)
  {
    this.photoAddLoading = paramPhotoAddLoading;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
  }
}
