/*
 * Writer whose native side collects the model data that UserModel.writeModel pushes into it.
 * getString returns that data as a Java String, the same type UserModelStringReader accepts.
 */
package com.samsung.recognitionengine;

public class UserModelStringWriter extends UserModelWriter {
  private long swigCPtr;
  
  protected UserModelStringWriter(long cPtr, boolean cMemoryOwn) {
    // Upcast address for the base, so inherited write calls target this same native writer.
    super(RecognitionEngineJNI.UserModelStringWriter_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(UserModelStringWriter obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Same order as the reader: the shared flag is cleared here, so super.delete only zeroes its own
   * pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_UserModelStringWriter(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  public UserModelStringWriter() {
    this(RecognitionEngineJNI.new_UserModelStringWriter(), true);
  }
  
  /**
   * Returns whatever text the native writer holds at the moment of the call.
   */
  public String getString() {
    return RecognitionEngineJNI.UserModelStringWriter_getString(swigCPtr, this);
  }
  
}
