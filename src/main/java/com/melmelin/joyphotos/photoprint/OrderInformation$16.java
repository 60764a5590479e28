package com.melmelin.joyphotos.photoprint;

import android.content.DialogInterface;

import org.apache.http.client.CookieStore;

class OrderInformation$16
  implements DialogInterface.OnClickListener
{
  final OrderInformation orderInformation;
  final boolean isShoppingCart;
  final int listShoppingCartDataPosition;
  final int position;
  final String photoName;
  final CookieStore cookieStore;

  /**
   * Captures the arguments for a later photo upload so the click can start it with the same cart
   * position, photo and cookies.
   */
  OrderInformation$16(OrderInformation paramOrderInformation, boolean paramBoolean, int paramInt1, int paramInt2, String paramString, CookieStore paramCookieStore)
  {
    this.orderInformation = paramOrderInformation;
    this.isShoppingCart = paramBoolean;
    this.listShoppingCartDataPosition = paramInt1;
    this.position = paramInt2;
    this.photoName = paramString;
    this.cookieStore = paramCookieStore;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // The upload starts only when this button is pressed; dismissing the dialog another way starts
    // nothing.
    this.orderInformation.startPhotoAddLoading(this.isShoppingCart, this.listShoppingCartDataPosition, this.position, this.photoName, this.cookieStore);
  }
}
