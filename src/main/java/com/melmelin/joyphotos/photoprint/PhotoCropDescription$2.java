package com.melmelin.joyphotos.photoprint;

import android.view.View;

/**
 * The Next listener that PhotoCropDescription$2$2..$4 belong to; they read its this$0. The screen
 * itself inlines its Next listener, so this one does nothing on its own.
 */
class PhotoCropDescription$2
  implements View.OnClickListener
{
  final PhotoCropDescription this$0;

  PhotoCropDescription$2(PhotoCropDescription paramPhotoCropDescription)
  {
    this.this$0 = paramPhotoCropDescription;
  }

  public void onClick(View paramView)
  {
  }
}
