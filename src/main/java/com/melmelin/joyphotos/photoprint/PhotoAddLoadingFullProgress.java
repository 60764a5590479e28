/*
 * Runnable that, when run, publishes a progress value of 100 through the held PhotoAddLoading
 * task, reporting the add as complete.
 */
package com.melmelin.joyphotos.photoprint;

class PhotoAddLoadingFullProgress
  implements Runnable
{
  final OrderInformation.PhotoAddLoading photoAddLoading;

  PhotoAddLoadingFullProgress(OrderInformation.PhotoAddLoading photoAddLoading)
  {
    this.photoAddLoading = photoAddLoading;
  }

  public void run()
  {
    this.photoAddLoading.publishProgress(new Integer[] { 100 });
  }
}
