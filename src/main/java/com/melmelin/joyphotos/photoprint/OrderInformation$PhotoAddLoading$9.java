package com.melmelin.joyphotos.photoprint;

class OrderInformation$PhotoAddLoading$9
  implements Runnable
{
  final OrderInformation.PhotoAddLoading photoAddLoading;

  OrderInformation$PhotoAddLoading$9(OrderInformation.PhotoAddLoading paramPhotoAddLoading)
  {
    this.photoAddLoading = paramPhotoAddLoading;
  }

  /**
   * Posts 100 as the upload progress value.
   */
  public void run()
  {
    this.photoAddLoading.publishProgress(new Integer[] { Integer.valueOf(100) });
  }
}
