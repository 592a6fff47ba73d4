package com.qq.e.comm.plugin.image;

import java.io.File;

/**
 * A loaded image: the cache file that holds it.
 */
public class ImageResult
{
  private final File file;

  public ImageResult( File file ) {
    this.file = file;
  }

  public File getFile() {
    return file;
  }
}
