/*
 * Dialog button handler that holds the PhotoAddLoading task its dialog belongs to; its click takes
 * no action and leaves that task untouched.
 */
package com.melmelin.joyphotos.photoprint;

import android.content.DialogInterface;

class PhotoAddLoadingFinishedDialogListener
  implements DialogInterface.OnClickListener
{
  final OrderInformation.PhotoAddLoading photoAddLoading;

  PhotoAddLoadingFinishedDialogListener(OrderInformation.PhotoAddLoading photoAddLoading)
  {
    this.photoAddLoading = photoAddLoading;
  }

  public void onClick(DialogInterface dialog, int which)
  {
  }
}
