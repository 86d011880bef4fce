/*
 * Base wrapper for a native sink that UserModel.writeModel writes through. The two overloads push
 * a FloatVector or a UInt32Vector, and each reports success as a boolean from native code.
 */
package com.samsung.recognitionengine;

public class UserModelWriter {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected UserModelWriter(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(UserModelWriter obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Frees only when owned; a subclass's delete clears the flag first and then calls this.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_UserModelWriter(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  /**
   * A null vector is sent as address 0.
   */
  public boolean write(FloatVector vector) {
    return RecognitionEngineJNI.UserModelWriter_write__SWIG_0(swigCPtr, this, FloatVector.getCPtr(vector), vector);
  }
  
  public boolean write(UInt32Vector vector) {
    return RecognitionEngineJNI.UserModelWriter_write__SWIG_1(swigCPtr, this, UInt32Vector.getCPtr(vector), vector);
  }
  
}
