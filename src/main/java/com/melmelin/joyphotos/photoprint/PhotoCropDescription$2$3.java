package com.melmelin.joyphotos.photoprint;

import android.content.DialogInterface;

class PhotoCropDescription$2$3
  implements DialogInterface.OnClickListener
{
  final PhotoCropDescription$2 listener;

  PhotoCropDescription$2$3(PhotoCropDescription$2 param2)
  {
    this.listener = param2;
  }

  /**
   * Empty handler; pressing this button only closes the dialog.
   */
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
  }
}
