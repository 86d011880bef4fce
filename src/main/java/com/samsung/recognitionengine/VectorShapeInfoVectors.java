/*
 * Wraps a native vector of ShapeInfoVector elements with the same list-style calls as the other
 * container wrappers, each forwarding this object's address to RecognitionEngineJNI. add and set
 * pass elements by native address. get returns a non-owning ShapeInfoVector view, so only this
 * container's own delete, guarded by swigCMemOwn, releases native memory.
 */
package com.samsung.recognitionengine;

public class VectorShapeInfoVectors {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected VectorShapeInfoVectors(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(VectorShapeInfoVectors obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Clearing the flag before the free and zeroing the address after it makes repeated or racing
   * calls harmless.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_VectorShapeInfoVectors(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public VectorShapeInfoVectors() {
    this(RecognitionEngineJNI.new_VectorShapeInfoVectors__SWIG_0(), true);
  }
  
  public VectorShapeInfoVectors(long size) {
    this(RecognitionEngineJNI.new_VectorShapeInfoVectors__SWIG_1(size), true);
  }
  
  public boolean isEmpty() {
    return RecognitionEngineJNI.VectorShapeInfoVectors_isEmpty(swigCPtr, this);
  }
  
  public void clear() {
    RecognitionEngineJNI.VectorShapeInfoVectors_clear(swigCPtr, this);
  }
  
  /**
   * A null x is sent as address 0.
   */
  public void add(ShapeInfoVector x) {
    RecognitionEngineJNI.VectorShapeInfoVectors_add(swigCPtr, this, ShapeInfoVector.getCPtr(x), x);
  }
  
  public void reserve(long n) {
    RecognitionEngineJNI.VectorShapeInfoVectors_reserve(swigCPtr, this, n);
  }
  
  /**
   * Built with ownership false: the view's delete only drops its pointer. It refers to storage
   * owned by this container, so it should not outlive it.
   */
  public ShapeInfoVector get(int i) {
    return new ShapeInfoVector(RecognitionEngineJNI.VectorShapeInfoVectors_get(swigCPtr, this, i), false);
  }
  
  /**
   * The value is passed by address; the index is an int although size returns a long.
   */
  public void set(int i, ShapeInfoVector val) {
    RecognitionEngineJNI.VectorShapeInfoVectors_set(swigCPtr, this, i, ShapeInfoVector.getCPtr(val), val);
  }
  
  public long size() {
    return RecognitionEngineJNI.VectorShapeInfoVectors_size(swigCPtr, this);
  }
  
  public long capacity() {
    return RecognitionEngineJNI.VectorShapeInfoVectors_capacity(swigCPtr, this);
  }
  
}
