package com.melmelin.joyphotos.photoprint;

import android.content.DialogInterface;

/**
 * Empty handler on the upload task's dialog; pressing the button only closes it.
 */
class OrderInformation$PhotoAddLoading$8
  implements DialogInterface.OnClickListener
{
  final OrderInformation.PhotoAddLoading photoAddLoading;

  OrderInformation$PhotoAddLoading$8(OrderInformation.PhotoAddLoading paramPhotoAddLoading)
  {
    this.photoAddLoading = paramPhotoAddLoading;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
  }
}
