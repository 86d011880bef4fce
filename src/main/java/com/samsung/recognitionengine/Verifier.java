/*
 * Checks signatures against a UserModel. The constructor builds a native verifier from the model's
 * address, isAuthentic asks native code about one Signature, and strictness is set and read as
 * Verifier$StrictnessLevel codes. The wrapper owns its native verifier and frees it in delete or
 * finalize.
 */
package com.samsung.recognitionengine;

public class Verifier {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected Verifier(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(Verifier obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Synchronized, and the flag and address are reset, so a later call or the finalizer does
   * nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_Verifier(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public Verifier(UserModel user_model) {
    this(RecognitionEngineJNI.new_Verifier(UserModel.getCPtr(user_model), user_model), true);
  }
  
  /**
   * The signature goes by address; a null signature is sent as 0.
   */
  public boolean isAuthentic(Signature signature) {
    return RecognitionEngineJNI.Verifier_isAuthentic(swigCPtr, this, Signature.getCPtr(signature), signature);
  }
  
  /**
   * Sends the constant's int code; a null level throws NullPointerException before any native
   * call.
   */
  public void setStrictnessLevel(Verifier$StrictnessLevel strictness_level) {
    RecognitionEngineJNI.Verifier_setStrictnessLevel(swigCPtr, this, strictness_level.swigValue());
  }
  
  /**
   * A native code with no matching constant makes swigToEnum throw IllegalArgumentException.
   */
  public Verifier$StrictnessLevel getStrictnessLevel() {
    return Verifier$StrictnessLevel.swigToEnum(RecognitionEngineJNI.Verifier_getStrictnessLevel(swigCPtr, this));
  }
  
}
