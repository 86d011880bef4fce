/*
 * Holds a native user model that can be made empty, copied from another model, or loaded through a
 * UserModelReader, and saved through a UserModelWriter. Verifier takes one when it is built. Like
 * the other wrappers, it keeps the native address in swigCPtr and frees it in delete only when
 * swigCMemOwn is set.
 */
package com.samsung.recognitionengine;

public class UserModel {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected UserModel(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(UserModel obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_UserModel(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public UserModel() {
    this(RecognitionEngineJNI.new_UserModel__SWIG_0(), true);
  }
  
  public boolean isValid() {
    return RecognitionEngineJNI.UserModel_isValid(swigCPtr, this);
  }
  
  /**
   * The copy wrapper owns the native object returned for other's address, so it must be deleted or
   * finalized on its own.
   */
  public UserModel(UserModel other) {
    this(RecognitionEngineJNI.new_UserModel__SWIG_1(getCPtr(other), other), true);
  }
  
  /**
   * The returned model always owns its native object (flag true).
   */
  public static UserModel readModel(UserModelReader reader) {
    return new UserModel(RecognitionEngineJNI.UserModel_readModel(UserModelReader.getCPtr(reader), reader), true);
  }
  
  /**
   * The writer is passed by its base-type address, so a UserModelStringWriter works here through
   * its upcast pointer.
   */
  public boolean writeModel(UserModelWriter writer) {
    return RecognitionEngineJNI.UserModel_writeModel(swigCPtr, this, UserModelWriter.getCPtr(writer), writer);
  }
  
  public long getSignaturesNumber() {
    return RecognitionEngineJNI.UserModel_getSignaturesNumber(swigCPtr, this);
  }
  
}
