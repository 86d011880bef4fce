/*
 * Base wrapper for a native source that fills a FloatVector or UInt32Vector from stored model
 * data; UserModel.readModel reads through it. Each read reports success as a boolean from native
 * code.
 */
package com.samsung.recognitionengine;

public class UserModelReader {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected UserModelReader(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(UserModelReader obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Frees only when owned. Subclasses call this last, after clearing the shared flag, so here it
   * just zeroes the base pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_UserModelReader(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  /**
   * The vector goes by native address, so a null vector arrives as 0.
   */
  public boolean read(FloatVector vector) {
    return RecognitionEngineJNI.UserModelReader_read__SWIG_0(swigCPtr, this, FloatVector.getCPtr(vector), vector);
  }
  
  public boolean read(UInt32Vector vector) {
    return RecognitionEngineJNI.UserModelReader_read__SWIG_1(swigCPtr, this, UInt32Vector.getCPtr(vector), vector);
  }
  
}
