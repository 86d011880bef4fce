/*
 * Wraps a native vector of integer values: the Java object keeps the native address in swigCPtr,
 * and each method passes that address and this to RecognitionEngineJNI. Values are carried as Java
 * long. Freeing is governed by swigCMemOwn: delete, also run from finalize, frees the native
 * vector only when the wrapper owns it, then zeroes the address so any later call does nothing.
 */
package com.samsung.recognitionengine;

public class UInt32Vector {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected UInt32Vector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  /**
   * Returns 0 for a null wrapper, so a missing vector reaches native code as address 0.
   */
  protected static long getCPtr(UInt32Vector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Synchronized so an explicit call racing finalize cannot free the vector twice. The flag is
   * cleared before the free and the pointer zeroed after it.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_UInt32Vector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public UInt32Vector() {
    this(RecognitionEngineJNI.new_UInt32Vector__SWIG_0(), true);
  }
  
  public UInt32Vector(long size) {
    this(RecognitionEngineJNI.new_UInt32Vector__SWIG_1(size), true);
  }
  
  public boolean isEmpty() {
    return RecognitionEngineJNI.UInt32Vector_isEmpty(swigCPtr, this);
  }
  
  public void clear() {
    RecognitionEngineJNI.UInt32Vector_clear(swigCPtr, this);
  }
  
  public void add(long x) {
    RecognitionEngineJNI.UInt32Vector_add(swigCPtr, this, x);
  }
  
  public void reserve(long n) {
    RecognitionEngineJNI.UInt32Vector_reserve(swigCPtr, this, n);
  }
  
  /**
   * Takes an int index even though size reports a long count.
   */
  public long get(int i) {
    return RecognitionEngineJNI.UInt32Vector_get(swigCPtr, this, i);
  }
  
  public void set(int i, long x) {
    RecognitionEngineJNI.UInt32Vector_set(swigCPtr, this, i, x);
  }
  
  public long size() {
    return RecognitionEngineJNI.UInt32Vector_size(swigCPtr, this);
  }
  
  public long capacity() {
    return RecognitionEngineJNI.UInt32Vector_capacity(swigCPtr, this);
  }
  
}
