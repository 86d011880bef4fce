/*
 * Keeps a single input point in native memory and refers to it only by a pointer. Every getter and
 * setter forwards to a native function, so the Java object holds no coordinates of its own. The
 * constructor overloads differ only in which of the position, timestamp and pressure they supply,
 * given either as a PointF or as raw x and y. Earlier samples are read by a long position index
 * alongside getHistorySize, and they are appended through the addHistoricalPoint overloads.
 */
package com.samsung.recognitionengine;

/**
 * Class representing single data gathering point.
 * It stores X, Y coordinates - (x, y).
 * Also, there can be additional information such as
 * pressure, tilt, orientation and others.
 * This particular point can also be understood as a 'batch'
 * of data corresponding to a single event.
 * In this case, every batch may also contain historical events:
 * '/addBatch' method.
 * TouchPoint can also check another instance to determine
 * whether it is equal or different from the current one - '/equals' method.
 */
public class TouchPoint {
    /**
     * Native address of the point; delete resets it to 0.
     */
    private long swigCPtr;
    /**
     * True for points created by the public constructors; false for wrappers around a point owned
     * elsewhere, such as those returned by Stroke.get.
     */
    protected boolean swigCMemOwn;

    /**
     * Adopts an existing pointer without copying it; cMemoryOwn alone decides whether delete frees
     * that pointer.
     */
    protected TouchPoint(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(TouchPoint obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    protected void finalize() {
        this.delete();
    }

    /**
     * Synchronized, and it zeroes the pointer, so an explicit delete followed by finalize frees
     * the native point at most once.
     */
    public synchronized void delete() {
        if(this.swigCPtr != 0L) {
            if(this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_TouchPoint(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }
    }

    /**
     * Builds an owning native point with every field left to the native default constructor.
     */
    public TouchPoint() {
        this(RecognitionEngineJNI.new_TouchPoint__SWIG_0(), true);
    }

    /**
     * The PointF is passed both as a pointer and as an object, which keeps it reachable during the
     * native call; a null PointF sends pointer 0.
     */
    public TouchPoint(PointF point, double timestamp, float pressure) {
        this(RecognitionEngineJNI.new_TouchPoint__SWIG_1(PointF.getCPtr(point), point, timestamp, pressure), true);
    }

    public TouchPoint(PointF point, double timestamp) {
        this(RecognitionEngineJNI.new_TouchPoint__SWIG_2(PointF.getCPtr(point), point, timestamp), true);
    }

    public TouchPoint(PointF point) {
        this(RecognitionEngineJNI.new_TouchPoint__SWIG_3(PointF.getCPtr(point), point), true);
    }

    /**
     * Takes raw coordinates, so no PointF wrapper has to be built first.
     */
    public TouchPoint(float x, float y, double timestamp, float pressure) {
        this(RecognitionEngineJNI.new_TouchPoint__SWIG_4(x, y, timestamp, pressure), true);
    }

    public TouchPoint(float x, float y, double timestamp) {
        this(RecognitionEngineJNI.new_TouchPoint__SWIG_5(x, y, timestamp), true);
    }

    public TouchPoint(float x, float y) {
        this(RecognitionEngineJNI.new_TouchPoint__SWIG_6(x, y), true);
    }

    public float getX() {
        return RecognitionEngineJNI.TouchPoint_getX(this.swigCPtr, this);
    }

    public float getY() {
        return RecognitionEngineJNI.TouchPoint_getY(this.swigCPtr, this);
    }

    public void setTimestamp(double value) {
        RecognitionEngineJNI.TouchPoint_setTimestamp(this.swigCPtr, this, value);
    }

    public void setPressure(float pressure) {
        RecognitionEngineJNI.TouchPoint_setPressure(this.swigCPtr, this, pressure);
    }

    public void setTilt(float tilt) {
        RecognitionEngineJNI.TouchPoint_setTilt(this.swigCPtr, this, tilt);
    }

    public void setOrientation(float orientation) {
        RecognitionEngineJNI.TouchPoint_setOrientation(this.swigCPtr, this, orientation);
    }

    public double getTimestamp() {
        return RecognitionEngineJNI.TouchPoint_getTimestamp(this.swigCPtr, this);
    }

    public PointF getPoint() {
        // The returned PointF is marked as not owning its pointer, so deleting it leaves the
        // native memory untouched.
        return new PointF(RecognitionEngineJNI.TouchPoint_getPoint(this.swigCPtr, this), false);
    }

    public float getPressure() {
        return RecognitionEngineJNI.TouchPoint_getPressure(this.swigCPtr, this);
    }

    public float getTilt() {
        return RecognitionEngineJNI.TouchPoint_getTilt(this.swigCPtr, this);
    }

    public float getOrientation() {
        return RecognitionEngineJNI.TouchPoint_getOrientation(this.swigCPtr, this);
    }

    /**
     * Gives the count that bounds the pos arguments of the getHistorical accessors below, which
     * take a long to match it.
     */
    public long getHistorySize() {
        return RecognitionEngineJNI.TouchPoint_getHistorySize(this.swigCPtr, this);
    }

    public float getHistoricalX(long pos) {
        return RecognitionEngineJNI.TouchPoint_getHistoricalX(this.swigCPtr, this, pos);
    }

    public float getHistoricalY(long pos) {
        return RecognitionEngineJNI.TouchPoint_getHistoricalY(this.swigCPtr, this, pos);
    }

    public PointF getHistoricalPoint(long pos) {
        // Returns a non-owning PointF, like getPoint.
        return new PointF(RecognitionEngineJNI.TouchPoint_getHistoricalPoint(this.swigCPtr, this, pos), false);
    }

    public float getHistoricalPressure(long pos) {
        return RecognitionEngineJNI.TouchPoint_getHistoricalPressure(this.swigCPtr, this, pos);
    }

    public double getHistoricalTimestamp(long pos) {
        return RecognitionEngineJNI.TouchPoint_getHistoricalTimestamp(this.swigCPtr, this, pos);
    }

    public float getHistoricalTilt(long pos) {
        return RecognitionEngineJNI.TouchPoint_getHistoricalTilt(this.swigCPtr, this, pos);
    }

    public float getHistoricalOrientation(long pos) {
        return RecognitionEngineJNI.TouchPoint_getHistoricalOrientation(this.swigCPtr, this, pos);
    }

    /**
     * Each shorter overload drops arguments from the right: first orientation, then tilt, then
     * pressure, then timestamp. The native side chooses the values used for the omitted ones.
     */
    public void addHistoricalPoint(PointF point, double timestamp, float pressure, float tilt, float orientation) {
        RecognitionEngineJNI.TouchPoint_addHistoricalPoint__SWIG_0(this.swigCPtr, this, PointF.getCPtr(point), point, timestamp, pressure, tilt, orientation);
    }

    public void addHistoricalPoint(PointF point, double timestamp, float pressure, float tilt) {
        RecognitionEngineJNI.TouchPoint_addHistoricalPoint__SWIG_1(this.swigCPtr, this, PointF.getCPtr(point), point, timestamp, pressure, tilt);
    }

    public void addHistoricalPoint(PointF point, double timestamp, float pressure) {
        RecognitionEngineJNI.TouchPoint_addHistoricalPoint__SWIG_2(this.swigCPtr, this, PointF.getCPtr(point), point, timestamp, pressure);
    }

    public void addHistoricalPoint(PointF point, double timestamp) {
        RecognitionEngineJNI.TouchPoint_addHistoricalPoint__SWIG_3(this.swigCPtr, this, PointF.getCPtr(point), point, timestamp);
    }

    public void addHistoricalPoint(PointF point) {
        RecognitionEngineJNI.TouchPoint_addHistoricalPoint__SWIG_4(this.swigCPtr, this, PointF.getCPtr(point), point);
    }

    public void setHistoricalPoint(long pos, PointF point) {
        // The PointF is kept reachable for the call, and a null point sends pointer 0.
        RecognitionEngineJNI.TouchPoint_setHistoricalPoint(this.swigCPtr, this, pos, PointF.getCPtr(point), point);
    }

    public void setPoint(PointF point) {
        RecognitionEngineJNI.TouchPoint_setPoint(this.swigCPtr, this, PointF.getCPtr(point), point);
    }

    public boolean equals(TouchPoint pt) {
        // Takes a TouchPoint rather than an Object, so it overloads Object.equals instead of
        // overriding it. Hash-based collections, and calls made through an Object reference, still
        // compare by identity. A null argument sends pointer 0.
        return RecognitionEngineJNI.TouchPoint_equals(this.swigCPtr, this, getCPtr(pt), pt);
    }

    public void addBatch(PointF point, double timestamp, float pressure, float tilt, float orientation) {
        // The overloads below drop trailing arguments in the same right-to-left order as
        // addHistoricalPoint.
        RecognitionEngineJNI.TouchPoint_addBatch__SWIG_0(this.swigCPtr, this, PointF.getCPtr(point), point, timestamp, pressure, tilt, orientation);
    }

    public void addBatch(PointF point, double timestamp, float pressure, float tilt) {
        RecognitionEngineJNI.TouchPoint_addBatch__SWIG_1(this.swigCPtr, this, PointF.getCPtr(point), point, timestamp, pressure, tilt);
    }

    public void addBatch(PointF point, double timestamp, float pressure) {
        RecognitionEngineJNI.TouchPoint_addBatch__SWIG_2(this.swigCPtr, this, PointF.getCPtr(point), point, timestamp, pressure);
    }

    public void addBatch(PointF point, double timestamp) {
        RecognitionEngineJNI.TouchPoint_addBatch__SWIG_3(this.swigCPtr, this, PointF.getCPtr(point), point, timestamp);
    }

    public void addBatch(PointF point) {
        RecognitionEngineJNI.TouchPoint_addBatch__SWIG_4(this.swigCPtr, this, PointF.getCPtr(point), point);
    }

}
