/*
 * Describes one shape held natively: its type, the points it was recognized from, its angle and
 * its relevance. Instances come from the constructors, from clone, from vectors and from
 * recognizer results. Each getter and mutator forwards to the native object. getRecognizedPoints,
 * generatePoints and clone each return a new owned object, which must be deleted or left to
 * finalization apart from this shape.
 */
package com.samsung.recognitionengine;

public class ShapeInfo {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected ShapeInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ShapeInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_ShapeInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ShapeInfo() {
    this(RecognitionEngineJNI.new_ShapeInfo__SWIG_0(), true);
  }

  /**
   * Each of these overloads turns the enum into its integer with swigValue before the native call,
   * so a null type throws NullPointerException here.
   */
  public ShapeInfo(ShapeType type, PointFVector polyline, int sidesNumber) {
    this(RecognitionEngineJNI.new_ShapeInfo__SWIG_1(type.swigValue(), PointFVector.getCPtr(polyline), polyline, sidesNumber), true);
  }

  public ShapeInfo(ShapeType type, PointFVector polyline) {
    this(RecognitionEngineJNI.new_ShapeInfo__SWIG_2(type.swigValue(), PointFVector.getCPtr(polyline), polyline), true);
  }

  public ShapeInfo(ShapeType type, PointFVector polyline, float slope, int lineStyle) {
    this(RecognitionEngineJNI.new_ShapeInfo__SWIG_3(type.swigValue(), PointFVector.getCPtr(polyline), polyline, slope, lineStyle), true);
  }

  public ShapeInfo(ShapeType type, PointFVector polyline, float slope) {
    this(RecognitionEngineJNI.new_ShapeInfo__SWIG_4(type.swigValue(), PointFVector.getCPtr(polyline), polyline, slope), true);
  }

  /**
   * Unlike the polyline forms, this passes only the rectangle's address and not its handle object.
   */
  public ShapeInfo(ShapeType type, SWIGTYPE_p_SShapesSDK__RectT_float_t rect, int sidesNumber) {
    this(RecognitionEngineJNI.new_ShapeInfo__SWIG_5(type.swigValue(), SWIGTYPE_p_SShapesSDK__RectT_float_t.getCPtr(rect), sidesNumber), true);
  }

  public ShapeInfo(ShapeType type, SWIGTYPE_p_SShapesSDK__RectT_float_t rect) {
    this(RecognitionEngineJNI.new_ShapeInfo__SWIG_6(type.swigValue(), SWIGTYPE_p_SShapesSDK__RectT_float_t.getCPtr(rect)), true);
  }

  public ShapeInfo(ShapeInfo other) {
    this(RecognitionEngineJNI.new_ShapeInfo__SWIG_7(ShapeInfo.getCPtr(other), other), true);
  }

  public ShapeType getShapeType() {
    // Maps the native integer back to a ShapeType through swigToEnum.
    return ShapeType.swigToEnum(RecognitionEngineJNI.ShapeInfo_getShapeType(swigCPtr, this));
  }

  public boolean isClosedShape() {
    return RecognitionEngineJNI.ShapeInfo_isClosedShape(swigCPtr, this);
  }

  public boolean isComplexShape() {
    return RecognitionEngineJNI.ShapeInfo_isComplexShape(swigCPtr, this);
  }

  public int getRelevance() {
    return RecognitionEngineJNI.ShapeInfo_getRelevance(swigCPtr, this);
  }

  public void setRecognizedPoints(PointFVector points) {
    RecognitionEngineJNI.ShapeInfo_setRecognizedPoints(swigCPtr, this, PointFVector.getCPtr(points), points);
  }

  public PointFVector getRecognizedPoints() {
    // Each returned handle owns its native vector and frees it on delete or finalization.
    return new PointFVector(RecognitionEngineJNI.ShapeInfo_getRecognizedPoints(swigCPtr, this), true);
  }

  public VectorPointFVectors generatePoints(long pointsNumber) {
    // pointsNumber is forwarded unchanged as the native count. The result is a vector of point
    // vectors owned by the caller.
    return new VectorPointFVectors(RecognitionEngineJNI.ShapeInfo_generatePoints(swigCPtr, this, pointsNumber), true);
  }

  public void adjustToAxis(float angleStep) {
    RecognitionEngineJNI.ShapeInfo_adjustToAxis__SWIG_0(swigCPtr, this, angleStep);
  }

  public void adjustToAxis() {
    // With no argument, the angle step is left to the native side.
    RecognitionEngineJNI.ShapeInfo_adjustToAxis__SWIG_1(swigCPtr, this);
  }

  public float angle() {
    return RecognitionEngineJNI.ShapeInfo_angle(swigCPtr, this);
  }

  public void setAngle(float angleRad, PointF rotationPivot) {
    RecognitionEngineJNI.ShapeInfo_setAngle(swigCPtr, this, angleRad, PointF.getCPtr(rotationPivot), rotationPivot);
  }

  public String shapeTypeToString() {
    return RecognitionEngineJNI.ShapeInfo_shapeTypeToString(swigCPtr, this);
  }

  /**
   * Like PointF.equals, this is an overload and not an override of Object.equals.
   */
  public boolean equals(ShapeInfo other) {
    return RecognitionEngineJNI.ShapeInfo_equals(swigCPtr, this, ShapeInfo.getCPtr(other), other);
  }

  /**
   * Overrides Object.clone without calling super.clone, so no Cloneable check applies. The copy is
   * made natively and is owned by the returned wrapper.
   */
  public ShapeInfo clone() {
    return new ShapeInfo(RecognitionEngineJNI.ShapeInfo_clone(swigCPtr, this), true);
  }

}
