/*
 * Wraps a native vector whose elements are PointFVector objects, offering list-style size,
 * capacity, reserve, add, get and set calls. Each call forwards this container's address to
 * RecognitionEngineJNI. Elements cross as native addresses: add and set pass the argument's
 * address, while get hands back a wrapper that does not own what it points to.
 */
package com.samsung.recognitionengine;

public class VectorPointFVectors {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected VectorPointFVectors(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  /**
   * Returns 0 for null, which is how a missing container reaches native code.
   */
  protected static long getCPtr(VectorPointFVectors obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_VectorPointFVectors(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public VectorPointFVectors() {
    this(RecognitionEngineJNI.new_VectorPointFVectors__SWIG_0(), true);
  }
  
  public VectorPointFVectors(long size) {
    this(RecognitionEngineJNI.new_VectorPointFVectors__SWIG_1(size), true);
  }
  
  public boolean isEmpty() {
    return RecognitionEngineJNI.VectorPointFVectors_isEmpty(swigCPtr, this);
  }
  
  public void clear() {
    RecognitionEngineJNI.VectorPointFVectors_clear(swigCPtr, this);
  }
  
  /**
   * The element goes by address, so a null x is sent as 0.
   */
  public void add(PointFVector x) {
    RecognitionEngineJNI.VectorPointFVectors_add(swigCPtr, this, PointFVector.getCPtr(x), x);
  }
  
  public void reserve(long n) {
    RecognitionEngineJNI.VectorPointFVectors_reserve(swigCPtr, this, n);
  }
  
  /**
   * The returned PointFVector is built with ownership false, so deleting it never frees the
   * element. It points into this container's native storage and is only meaningful while this
   * vector is alive.
   */
  public PointFVector get(int i) {
    return new PointFVector(RecognitionEngineJNI.VectorPointFVectors_get(swigCPtr, this, i), false);
  }
  
  /**
   * The index is an int while size reports a long, and the value goes by address.
   */
  public void set(int i, PointFVector val) {
    RecognitionEngineJNI.VectorPointFVectors_set(swigCPtr, this, i, PointFVector.getCPtr(val), val);
  }
  
  public long size() {
    return RecognitionEngineJNI.VectorPointFVectors_size(swigCPtr, this);
  }
  
  public long capacity() {
    return RecognitionEngineJNI.VectorPointFVectors_capacity(swigCPtr, this);
  }
  
}
