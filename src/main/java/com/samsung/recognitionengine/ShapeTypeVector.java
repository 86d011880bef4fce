/*
 * Wraps a native vector of shape codes through a raw pointer, and every call forwards that pointer
 * to a native function. Elements cross the boundary as ShapeType int codes and are turned back
 * into constants on read. The native vector is freed only by a wrapper that owns it, either
 * through an explicit delete or through finalization.
 */
package com.samsung.recognitionengine;

public class ShapeTypeVector {
    private long swigCPtr;
    /**
     * True when this wrapper must free the native vector; both public constructors pass true.
     */
    protected boolean swigCMemOwn;

    protected ShapeTypeVector(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(ShapeTypeVector obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    protected void finalize() {
        this.delete();
    }

    /**
     * Synchronized, and it zeroes the pointer, so a second call, or finalize after an explicit
     * delete, never frees the vector twice.
     */
    public synchronized void delete() {
        if(this.swigCPtr != 0L) {
            if(this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_ShapeTypeVector(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }
    }

    public ShapeTypeVector() {
        this(RecognitionEngineJNI.new_ShapeTypeVector__SWIG_0(), true);
    }

    public ShapeTypeVector(long n) {
        this(RecognitionEngineJNI.new_ShapeTypeVector__SWIG_1(n), true);
    }

    public boolean isEmpty() {
        return RecognitionEngineJNI.ShapeTypeVector_isEmpty(this.swigCPtr, this);
    }

    public long size() {
        return RecognitionEngineJNI.ShapeTypeVector_size(this.swigCPtr, this);
    }

    public long capacity() {
        return RecognitionEngineJNI.ShapeTypeVector_capacity(this.swigCPtr, this);
    }

    public void reserve(long n) {
        RecognitionEngineJNI.ShapeTypeVector_reserve(this.swigCPtr, this, n);
    }

    public ShapeType get(int i) {
        // A stored code that has no matching constant makes swigToEnum throw
        // IllegalArgumentException.
        return ShapeType.swigToEnum(RecognitionEngineJNI.ShapeTypeVector_get(this.swigCPtr, this, i));
    }

    public void set(int i, ShapeType val) {
        // A null val throws NullPointerException before any native call is made.
        RecognitionEngineJNI.ShapeTypeVector_set(this.swigCPtr, this, i, val.swigValue());
    }

    public void add(ShapeType value) {
        RecognitionEngineJNI.ShapeTypeVector_add(this.swigCPtr, this, value.swigValue());
    }

    public void clear() {
        RecognitionEngineJNI.ShapeTypeVector_clear(this.swigCPtr, this);
    }

}
