/*
 * Wraps a native vector of points, the form in which polylines are handed to ShapeInfo
 * constructors and to the smoother. Points go in through set and add, and come back from get as
 * PointF handles that do not own their native memory.
 */
package com.samsung.recognitionengine;

public class PointFVector {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected PointFVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PointFVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_PointFVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The point is wrapped with ownership false, so deleting or finalizing it never frees the
   * element. Its native memory is governed by whatever owns the element natively, not by this Java
   * handle.
   */
  public PointF get(int i) {
    return new PointF(RecognitionEngineJNI.PointFVector_get(swigCPtr, this, i), false);
  }

  public void set(int i, PointF val) {
    RecognitionEngineJNI.PointFVector_set(swigCPtr, this, i, PointF.getCPtr(val), val);
  }

  public boolean isEmpty() {
    return RecognitionEngineJNI.PointFVector_isEmpty(swigCPtr, this);
  }

  public long capacity() {
    return RecognitionEngineJNI.PointFVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    RecognitionEngineJNI.PointFVector_reserve(swigCPtr, this, n);
  }

  public PointFVector() {
    this(RecognitionEngineJNI.new_PointFVector__SWIG_0(), true);
  }

  public PointFVector(long n) {
    this(RecognitionEngineJNI.new_PointFVector__SWIG_1(n), true);
  }

  public long size() {
    return RecognitionEngineJNI.PointFVector_size(swigCPtr, this);
  }

  public void clear() {
    RecognitionEngineJNI.PointFVector_clear(swigCPtr, this);
  }

  public void add(PointF x) {
    // Both the address and the handle of x are passed, which keeps x reachable until the native
    // call returns.
    RecognitionEngineJNI.PointFVector_add(swigCPtr, this, PointF.getCPtr(x), x);
  }

}
