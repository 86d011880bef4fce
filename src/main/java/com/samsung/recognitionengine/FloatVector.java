/*
 * Wraps a native growable float array behind a Java handle, and each accessor forwards the stored
 * pointer to a RecognitionEngineJNI call. The public constructors create the native vector and own
 * it. delete, called directly or by finalize, frees it once and then zeroes the pointer.
 */
package com.samsung.recognitionengine;

public class FloatVector {
  /**
   * Native address of the vector; zero means there is none or it has already been released.
   */
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected FloatVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FloatVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that a direct call and the finalizer cannot both free the vector, and
   * ownership is cleared before the native free; a second call finds the pointer zeroed and does
   * nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_FloatVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public float get(int i) {
    // The wrapper itself is passed along with the pointer, which keeps it reachable, and so not
    // finalized, for the duration of the native call.
    return RecognitionEngineJNI.FloatVector_get(swigCPtr, this, i);
  }

  public void set(int i, float val) {
    RecognitionEngineJNI.FloatVector_set(swigCPtr, this, i, val);
  }

  public boolean isEmpty() {
    return RecognitionEngineJNI.FloatVector_isEmpty(swigCPtr, this);
  }

  public long capacity() {
    return RecognitionEngineJNI.FloatVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    RecognitionEngineJNI.FloatVector_reserve(swigCPtr, this, n);
  }

  public FloatVector() {
    this(RecognitionEngineJNI.new_FloatVector__SWIG_0(), true);
  }

  public FloatVector(long n) {
    this(RecognitionEngineJNI.new_FloatVector__SWIG_1(n), true);
  }

  public long size() {
    return RecognitionEngineJNI.FloatVector_size(swigCPtr, this);
  }

  public void clear() {
    RecognitionEngineJNI.FloatVector_clear(swigCPtr, this);
  }

  public void add(float x) {
    RecognitionEngineJNI.FloatVector_add(swigCPtr, this, x);
  }

}
