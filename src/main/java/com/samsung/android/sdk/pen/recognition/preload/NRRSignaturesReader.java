/*
 * Reads stored signatures back from an encrypted text file, decrypting through the given `Cipher`
 * as it reads. Each signature starts with a line holding its stroke count, followed by one line
 * per stroke. Each stroke line lists, for each point, six space-separated numbers. `read` turns
 * these into engine `Signature` objects made of `Stroke` and `TouchPoint` values; the caller must
 * call `close` afterwards.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.util.Log;

import com.samsung.recognitionengine.PointF;
import com.samsung.recognitionengine.Signature;
import com.samsung.recognitionengine.Stroke;
import com.samsung.recognitionengine.TouchPoint;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

class NRRSignaturesReader
{
  private static final String LOG_TAG = NRRSignaturesReader.class.getSimpleName();
  /**
   * Values per point, in the index order below, matching the order `NRRSignaturesWriter.append`
   * writes them.
   */
  private static final int NUMBER_OF_COMPONENTS = 6;
  private static final int COMPONENT_X = 0;
  private static final int COMPONENT_Y = 1;
  private static final int COMPONENT_PRESSURE = 2;
  private static final int COMPONENT_TIMESTAMP = 3;
  private static final int COMPONENT_ORIENTATION = 4;
  private static final int COMPONENT_TILT = 5;
  private BufferedReader mReader;

  public NRRSignaturesReader(String filePath, Cipher cipher)
    throws FileNotFoundException
  {
    this.mReader = new BufferedReader(new InputStreamReader(new CipherInputStream(new FileInputStream(filePath), cipher)));
  }

  public void close()
  {
    try {
      this.mReader.close();
    } catch (IOException e) {
      Log.w(LOG_TAG, "", e);
    }
  }

  /**
   * On an `IOException` or `NullPointerException` the whole result is discarded and an empty list
   * is returned, not a partial one.
   */
  public ArrayList read() {
    ArrayList signatures = new ArrayList();
    try {
      String line;
      // Each signature: a line with the stroke count, then one line of point components per stroke
      while ((line = this.mReader.readLine()) != null) {
        Signature signature = new Signature();
        int i = Integer.valueOf(line).intValue();
        while (i-- > 0) {
          String strokeLine = this.mReader.readLine();
          // If the file ends before the promised stroke count, the signatures completed so far are
          // returned and the unfinished one is dropped.
          if (strokeLine == null) {
            return signatures;
          }

          Stroke strimpl = new Stroke();
          StringTokenizer st = new StringTokenizer(strokeLine, " ");
          int tokensCounter = 0;
          TouchPoint point = null;
          while (st.hasMoreElements()) {
            // Tokens are grouped by position: for "1 2 0.5 100 0 0 3 4 …", tokens 0–5 fill point
            // (1,2), and token 6 starts the next point, which first adds the finished one to the
            // stroke.
            switch (tokensCounter % NUMBER_OF_COMPONENTS) {
              case 0:
                if (point != null) {
                  strimpl.add(point);
                }
                point = new TouchPoint();
                // Y is set to 0 for now and replaced when the next token is read.
                point.setPoint(new PointF(Float.valueOf(st.nextToken()).floatValue(), 0.0F));
                break;
              case 1:
                float x = point.getPoint().getX();
                point.setPoint(new PointF(x, Float.valueOf(st.nextToken()).floatValue()));
                break;
              case 2:
                point.setPressure(Float.valueOf(st.nextToken()));
                break;
              case 3:
                point.setTimestamp(Double.valueOf(st.nextToken()));
                break;
              case 4:
                point.setOrientation(Float.valueOf(st.nextToken()));
                break;
              case 5:
                point.setTilt(Float.valueOf(st.nextToken()));
              }

            tokensCounter++;
          }
          // The last point of a line is never flushed by a following group, so it is added here,
          // even if its group had fewer than six values.
          if (point != null) {
            strimpl.add(point);
          }
          signature.add(strimpl);
        }
        signatures.add(signature);
      }
    } catch (IOException e) {
      signatures.clear();
      Log.w(LOG_TAG, "Can not read from file!", e);
    } catch (NullPointerException e) {
      signatures.clear();
      Log.w(LOG_TAG, "tokenizer is null", e);
    }

    return signatures;
  }
}
