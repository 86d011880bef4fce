/*
 * Runs shape recognition natively. It is configured with a set of shape types, either at
 * construction or through setEnabledShapes. recognize maps a vector of point vectors to a vector
 * of shape-description vectors. The two gesture queries take a ShapeInfo and return the associated
 * point vectors or size_t indexes. Each result is wrapped as owned by the caller.
 */
package com.samsung.recognitionengine;

public class ShapeRecognizer {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected ShapeRecognizer(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ShapeRecognizer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_ShapeRecognizer(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ShapeRecognizer() {
    // The default constructor leaves the choice of enabled shapes to the native side.
    this(RecognitionEngineJNI.new_ShapeRecognizer__SWIG_0(), true);
  }

  public ShapeRecognizer(ShapeTypeVector shapes) {
    this(RecognitionEngineJNI.new_ShapeRecognizer__SWIG_1(ShapeTypeVector.getCPtr(shapes), shapes), true);
  }

  public void setEnabledShapes(ShapeTypeVector enabledShapes) {
    RecognitionEngineJNI.ShapeRecognizer_setEnabledShapes(swigCPtr, this, ShapeTypeVector.getCPtr(enabledShapes), enabledShapes);
  }

  public VectorShapeInfoVectors recognize(VectorPointFVectors recognitionInputs) {
    // recognitionInputs is passed with its handle, so it stays reachable during the native call.
    return new VectorShapeInfoVectors(RecognitionEngineJNI.ShapeRecognizer_recognize(swigCPtr, this, VectorPointFVectors.getCPtr(recognitionInputs), recognitionInputs), true);
  }

  public VectorPointFVectors getGesturesForShapeInfo(ShapeInfo info) {
    return new VectorPointFVectors(RecognitionEngineJNI.ShapeRecognizer_getGesturesForShapeInfo(swigCPtr, this, ShapeInfo.getCPtr(info), info), true);
  }

  public SizeTVector getIndexesOfGesturesForShapeInfo(ShapeInfo info) {
    return new SizeTVector(RecognitionEngineJNI.ShapeRecognizer_getIndexesOfGesturesForShapeInfo(swigCPtr, this, ShapeInfo.getCPtr(info), info), true);
  }

}
