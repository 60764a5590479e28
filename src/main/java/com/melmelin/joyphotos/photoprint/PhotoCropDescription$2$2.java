package com.melmelin.joyphotos.photoprint;

import android.content.DialogInterface;
import android.content.Intent;

import com.melmelin.joyphotos.util.AppGlobalVariable;

class PhotoCropDescription$2$2
  implements DialogInterface.OnClickListener
{
  final PhotoCropDescription$2 listener;

  PhotoCropDescription$2$2(PhotoCropDescription$2 param2)
  {
    this.listener = param2;
  }

  /**
   * Sends the user on from the dialog, to registration or to the order information screen.
   */
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Guests and users without a stored password have to register first
    if ((AppGlobalVariable.getInstance().getUserName().equals("guest")) || (AppGlobalVariable.getInstance().getUserPassword().length() <= 0))
    {
      Intent localIntent2 = new Intent();
      localIntent2.setClass(this.listener.this$0, UserRegistration.class);
      this.listener.this$0.startActivity(localIntent2);
      this.listener.this$0.finish();
      return;
    }
    Intent localIntent1 = new Intent();
    localIntent1.setClass(this.listener.this$0, OrderInformation.class);
    this.listener.this$0.startActivity(localIntent1);
    this.listener.this$0.finish();
  }
}
