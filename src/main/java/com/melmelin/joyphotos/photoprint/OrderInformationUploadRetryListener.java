/*
 * Dialog button handler that retries a photo add: at construction it captures every argument
 * OrderInformation.startPhotoAddLoading takes, and on each click it passes them back unchanged.
 */
package com.melmelin.joyphotos.photoprint;

import android.content.DialogInterface;

import org.apache.http.client.CookieStore;

class OrderInformationUploadRetryListener
  implements DialogInterface.OnClickListener
{
  final OrderInformation orderInformation;
  final boolean isShoppingCart;
  final int listShoppingCartDataPosition;
  final int position;
  final String photoName;
  final CookieStore cookieStore;

  /**
   * The cart flag, both positions, the photo name and the cookie store are fixed when the dialog
   * is built, so every click repeats the same call with the same session cookies.
   */
  OrderInformationUploadRetryListener(OrderInformation orderInformation, boolean isShoppingCart, int listShoppingCartDataPosition, int position, String photoName, CookieStore cookieStore)
  {
    this.orderInformation = orderInformation;
    this.isShoppingCart = isShoppingCart;
    this.listShoppingCartDataPosition = listShoppingCartDataPosition;
    this.position = position;
    this.photoName = photoName;
    this.cookieStore = cookieStore;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    this.orderInformation.startPhotoAddLoading(this.isShoppingCart, this.listShoppingCartDataPosition, this.position, this.photoName, this.cookieStore);
  }
}
