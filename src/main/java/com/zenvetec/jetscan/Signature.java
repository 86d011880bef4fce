/*
 * Places a saved signature image on a scanned page, in page image pixels. The constructor reads
 * the current file name and both image sizes, then scales the signature so its longer side is a
 * tenth of the page's longer side. Its top-left corner sits at 80 % of the page width and height.
 * bounds stays null when the file cannot be read, and SignatureView edits bounds in place.
 */
package com.zenvetec.jetscan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.RectF;

import java.io.InputStream;

public class Signature {
  Context context;
  public String fileName;
  RectF bounds;

  public Signature(Context context, ScanPage scanPage) {
    this.context = context;
    this.fileName = Preferences.getCurSignature(context);

    Point size = AppUtils.getImageSize(scanPage.getPageImagePath());
    int width = size.x;
    int height = size.y;

    int signWidth, signHeight;
    float scale;
    // Example: a 2000 x 1000 page gives maxSize 200, and a 400 x 100 signature then gives scale
    // 0.5, so bounds becomes (1600, 800, 1800, 850).
    try (InputStream in = context.openFileInput(fileName)) {
      size = AppUtils.getImageSize(in);
      signWidth = size.x;
      signHeight = size.y;
      float maxSize;
      if (width > height) {
        maxSize = width / 10.0f;
      } else {
        maxSize = height / 10.0f;
      }
      if (signWidth > signHeight) {
        scale = maxSize / signWidth;
      } else {
        scale = maxSize / signHeight;
      }
    } catch (Exception e) {
      bounds = null;
      return;
    }

    float x = width * 8.0f / 10.0f;
    float y = height * 8.0f / 10.0f;
    float xx = x + signWidth * scale;
    float yy = y + signHeight * scale;
    bounds = new RectF(x, y, xx, yy);

  }

  /**
   * Opens and decodes the current file on every call; returns null when the file cannot be opened
   * or decoded.
   */
  public Bitmap decodeBitmap() {
    Bitmap b = null;

    try (InputStream in = context.openFileInput(fileName)) {
      b = BitmapFactory.decodeStream(in);
    } catch (Exception e) {
      b = null;
    }

    return b;
  }
  
  public void reload(Context context, ScanPage scanPage) {
    this.fileName = Preferences.getCurSignature(context);
    // A signature made while its file was missing has no bounds yet: it is placed as a new one.
    if (bounds == null) {
      bounds = new Signature(context, scanPage).bounds;
      return;
    }

    int signWidth, signHeight;
    // Example: with bounds 50 high and a 300 x 150 file, scale is 1/3 and the right edge becomes
    // left + 100.
    try (InputStream in = context.openFileInput(fileName)) {
      Point size = AppUtils.getImageSize(in);
      signWidth = size.x;
      signHeight = size.y;
    } catch (Exception e) {
      bounds = null;
      return;
    }

    // Keeps the current height and left edge and moves the right edge so the new file keeps its
    // own aspect ratio.
    float scale = bounds.height() / signHeight;
    float right = bounds.left + scale * signWidth;

    bounds.right = right;
  }

}
