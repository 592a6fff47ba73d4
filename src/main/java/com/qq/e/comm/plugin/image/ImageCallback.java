package com.qq.e.comm.plugin.image;

import android.widget.ImageView;

/**
 * Hears how a load of ImageLoader ended, on the main thread.
 */
public interface ImageCallback
{
  /**
   * imageView is the one handed to the load, or null.
   */
  void onLoaded( String url, ImageView imageView, ImageResult result );

  /**
   * count is how many fetches were tried.
   */
  void onFailed( String url, int count, Exception exception );
}
