/*
 * Mutable settings holder for one file: an output format defaulting to JPEG, a quality, maximum
 * width and height, and a size limit.
 */
package luban.core;

import android.graphics.Bitmap;

import java.io.File;

public class CompressConfig {

  public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

  //质量压缩，默认为 3
  public int quality = 3;
  public File file;

  public int maxWidth;
  public int maxHeight;

  public int sizeLimit;

  public CompressConfig(File file) {
    this.file = file;
  }
}
