/*
 * Reader backed by a model string given at construction. It keeps its own native address, while
 * the base class holds the upcast address that the inherited read methods use.
 */
package com.samsung.recognitionengine;

public class UserModelStringReader extends UserModelReader {
  private long swigCPtr;
  
  protected UserModelStringReader(long cPtr, boolean cMemoryOwn) {
    // The base gets the address converted to the base type, so inherited read calls reach the same
    // native object.
    super(RecognitionEngineJNI.UserModelStringReader_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(UserModelStringReader obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Frees through the subclass deleter when owned, then calls super.delete. Because swigCMemOwn is
   * shared and already cleared, the base does not free again.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_UserModelStringReader(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  public UserModelStringReader(String _user_model) {
    this(RecognitionEngineJNI.new_UserModelStringReader(_user_model), true);
  }
  
}
