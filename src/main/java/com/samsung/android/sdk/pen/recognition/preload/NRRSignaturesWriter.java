/*
 * Opens an encrypted signature file so new signatures can be appended. A cipher stream cannot be
 * extended in place, so the constructor first decrypts the whole existing file into memory with
 * the read cipher. It then reopens the file, which truncates it, and re-encrypts the old bytes
 * with the write cipher, leaving the writer positioned after them. `append` writes a signature in
 * the text format `NRRSignaturesReader` parses, and `close` must be called to flush and finish the
 * encrypted stream.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.util.Log;

import com.samsung.recognitionengine.Signature;
import com.samsung.recognitionengine.Stroke;
import com.samsung.recognitionengine.TouchPoint;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

class NRRSignaturesWriter
{
  private static final String LOG_TAG = NRRSignaturesWriter.class.getSimpleName();
  private BufferedWriter mWriter;

  public NRRSignaturesWriter(String filePath, Cipher writeCipher, Cipher readCipher)
    throws FileNotFoundException
  {
    // Existing signatures are decrypted and written back, so new ones can be appended to the same stream
    byte[] originalData = null;
    CipherInputStream cipherInputStream = null;
    try {
      // Separate read and write ciphers are needed because each `Cipher` instance is initialized
      // for one direction.
      cipherInputStream = new CipherInputStream(new FileInputStream(filePath), readCipher);
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      int bufferSize = 16384;
      byte[] buffer = new byte[bufferSize];
      int nread = -1;
      while ((nread = cipherInputStream.read(buffer, 0, buffer.length)) != -1) {
        outputStream.write(buffer, 0, nread);
      }
      outputStream.flush();
      originalData = outputStream.toByteArray();
    } catch (FileNotFoundException e) {
      Log.w(LOG_TAG, "File with original signatures does not exist, may be plugin runing first time!", e);
    } catch (IOException e) {
      Log.w(LOG_TAG, "IO error ocured while reading original signatures from file!", e);
      // A failed read is rethrown before the file is opened for writing, so existing data is not
      // truncated; wrapping it keeps within the constructor's declared exception type.
      FileNotFoundException readError = new FileNotFoundException("Original signatures can not be read: " + filePath);
      readError.initCause(e);
      throw readError;
    }
    finally {
      if (cipherInputStream != null)
        try {
          cipherInputStream.close();
        } catch (IOException e) {
          Log.w(LOG_TAG, "IO error ocured while closing file with original signatures!", e);
        }
    }
  CipherOutputStream cipherOutputStream = null;
    // An existing but empty file gives a non-null, zero-length array, which still takes this
    // branch.
    if (originalData != null)
      try {
        // Opening `FileOutputStream` truncates the file, so from here the old signatures exist
        // only in `originalData` until they are rewritten.
        cipherOutputStream = new CipherOutputStream(new FileOutputStream(filePath), writeCipher);
        cipherOutputStream.write(originalData);
        cipherOutputStream.flush();
      } catch (FileNotFoundException e) {
        Log.e(LOG_TAG, "File with original signatures ca not be opend for writing!", e);
      }
      catch (IOException e)
      {
        Log.e(LOG_TAG, "IO exeption ocured while rewriting original signatures to file, prewious data will be destroyed!", e);
        try
        {
          cipherOutputStream.close();
        } catch (IOException closeException) {
          closeException.printStackTrace();
        }
        // Nulling the stream sends control to the fallback below, which opens the file afresh; the
        // old content is lost.
        cipherOutputStream = null;
      }

    if (cipherOutputStream != null) {
      this.mWriter = new BufferedWriter(new OutputStreamWriter(cipherOutputStream));
    } else {
      cipherOutputStream = new CipherOutputStream(new FileOutputStream(filePath), writeCipher);
      this.mWriter = new BufferedWriter(new OutputStreamWriter(cipherOutputStream));
    }
  }

  public boolean append(Signature signature) {
    boolean rv = false;
    if (signature != null) {
      StringBuilder sb = new StringBuilder();
      // Example: one stroke with one point gives "1\n" followed by "1.0 2.0 0.5 100.0 0.0 0.0 \n";
      // the trailing space is harmless because the reader tokenizes on spaces.
      sb.append(signature.size()).append('\n');
      for (int i = 0; i < signature.size(); i++) {
        Stroke strImpl = signature.get(i);
        for (int j = 0; j < strImpl.size(); j++) {
          TouchPoint point = strImpl.get(j);
          sb.append(point.getPoint().getX()).append(' ');
          sb.append(point.getPoint().getY()).append(' ');
          sb.append(point.getPressure()).append(' ');
          sb.append(point.getTimestamp()).append(' ');
          sb.append(point.getOrientation()).append(' ');
          sb.append(point.getTilt()).append(' ');
        }
        sb.append('\n');
      }
      try
      {
        // The text only goes into the buffer here, so `true` means it was buffered; it reaches the
        // file when the writer is flushed or closed.
        mWriter.write(sb.toString());
        rv = true;
      } catch (IOException e) {
        Log.e(LOG_TAG, "Can not write to file!", e);
      }
    }
    return rv;
  }

  public void close()
  {
    try {
      // Closing flushes the buffer and finishes the cipher stream, which writes the final
      // encrypted block; without it the last signatures may be missing.
      this.mWriter.close();
    } catch (IOException e) {
      Log.e(LOG_TAG, "Can not close writer!", e);
    }
  }
}
