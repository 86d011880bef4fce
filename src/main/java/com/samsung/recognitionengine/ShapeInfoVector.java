/*
 * Wraps a native vector of shape descriptions, such as the one PolylineSmoother.smoothPolyline
 * returns. It owns its storage when it is created here or when it is returned as owned, and delete
 * frees that storage once.
 */
package com.samsung.recognitionengine;

public class ShapeInfoVector {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected ShapeInfoVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ShapeInfoVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees the vector only when it is owned; a vector held without ownership just drops its
   * pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_ShapeInfoVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The ShapeInfo comes back without ownership, so deleting it leaves the element in place;
   * calling clone on it gives an owned copy.
   */
  public ShapeInfo get(int i) {
    return new ShapeInfo(RecognitionEngineJNI.ShapeInfoVector_get(swigCPtr, this, i), false);
  }

  public void set(int i, ShapeInfo val) {
    RecognitionEngineJNI.ShapeInfoVector_set(swigCPtr, this, i, ShapeInfo.getCPtr(val), val);
  }

  public boolean isEmpty() {
    return RecognitionEngineJNI.ShapeInfoVector_isEmpty(swigCPtr, this);
  }

  public long capacity() {
    return RecognitionEngineJNI.ShapeInfoVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    RecognitionEngineJNI.ShapeInfoVector_reserve(swigCPtr, this, n);
  }

  public ShapeInfoVector() {
    this(RecognitionEngineJNI.new_ShapeInfoVector__SWIG_0(), true);
  }

  public ShapeInfoVector(long n) {
    this(RecognitionEngineJNI.new_ShapeInfoVector__SWIG_1(n), true);
  }

  public long size() {
    return RecognitionEngineJNI.ShapeInfoVector_size(swigCPtr, this);
  }

  public void clear() {
    RecognitionEngineJNI.ShapeInfoVector_clear(swigCPtr, this);
  }

  public void add(ShapeInfo x) {
    // Passing x's handle with its address keeps x reachable until the native add returns.
    RecognitionEngineJNI.ShapeInfoVector_add(swigCPtr, this, ShapeInfo.getCPtr(x), x);
  }

}
