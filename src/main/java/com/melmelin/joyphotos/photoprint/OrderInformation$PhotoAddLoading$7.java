package com.melmelin.joyphotos.photoprint;

class OrderInformation$PhotoAddLoading$7
  implements Runnable
{
  final OrderInformation.PhotoAddLoading photoAddLoading;

  OrderInformation$PhotoAddLoading$7(OrderInformation.PhotoAddLoading paramPhotoAddLoading)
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
