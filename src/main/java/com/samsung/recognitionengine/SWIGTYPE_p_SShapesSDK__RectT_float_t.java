/*
 * Opaque handle for a native float rectangle that has no ownership flag and no release method;
 * ShapeInfo constructors receive its address.
 */
package com.samsung.recognitionengine;

public class SWIGTYPE_p_SShapesSDK__RectT_float_t {
  private long swigCPtr;

  protected SWIGTYPE_p_SShapesSDK__RectT_float_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_SShapesSDK__RectT_float_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_SShapesSDK__RectT_float_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
