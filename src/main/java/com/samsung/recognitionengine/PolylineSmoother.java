/*
 * Holds a native smoother object and exposes one operation, smoothPolyline, which turns a point
 * vector into a vector of shape descriptions.
 */
package com.samsung.recognitionengine;

public class PolylineSmoother {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected PolylineSmoother(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PolylineSmoother obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_PolylineSmoother(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public PolylineSmoother() {
    this(RecognitionEngineJNI.new_PolylineSmoother(), true);
  }

  public ShapeInfoVector smoothPolyline(PointFVector polyline) {
    // The result is wrapped as owned, so the caller's ShapeInfoVector frees it on delete or
    // finalization. The input polyline is passed together with its handle, which keeps it
    // reachable during the call.
    return new ShapeInfoVector(RecognitionEngineJNI.PolylineSmoother_smoothPolyline(swigCPtr, this, PointFVector.getCPtr(polyline), polyline), true);
  }

}
