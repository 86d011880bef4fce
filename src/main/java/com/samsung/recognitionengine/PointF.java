/*
 * Represents a native two-dimensional float point through a Java handle. Getters and setters read
 * and write the native fields directly, so a change is seen by every handle that shares the same
 * pointer.
 */
package com.samsung.recognitionengine;

public class PointF {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected PointF(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PointF obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_PointF(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public float getX() {
    return RecognitionEngineJNI.PointF_getX(swigCPtr, this);
  }

  public float getY() {
    return RecognitionEngineJNI.PointF_getY(swigCPtr, this);
  }

  public void setX(float arg0) {
    RecognitionEngineJNI.PointF_setX(swigCPtr, this, arg0);
  }

  public void setY(float arg0) {
    RecognitionEngineJNI.PointF_setY(swigCPtr, this, arg0);
  }

  /**
   * This overloads rather than overrides Object.equals, so Object-typed calls and hash-based
   * collections never use this comparison; the comparison itself is done natively.
   */
  public boolean equals(PointF other) {
    return RecognitionEngineJNI.PointF_equals(swigCPtr, this, PointF.getCPtr(other), other);
  }

  /**
   * The returned point is owned by the caller and is freed on delete or finalization.
   */
  public static PointF infinitePoint() {
    return new PointF(RecognitionEngineJNI.PointF_infinitePoint(), true);
  }

  public PointF() {
    this(RecognitionEngineJNI.new_PointF__SWIG_0(), true);
  }

  public PointF(float x, float y) {
    this(RecognitionEngineJNI.new_PointF__SWIG_1(x, y), true);
  }

}
