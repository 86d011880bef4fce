/*
 * Wraps a native vector of TouchPoints that together make up one stroke; a Signature holds several
 * such strokes. Each method forwards the stored pointer to a native function, and the ownership
 * flag decides whether delete frees the vector.
 */
package com.samsung.recognitionengine;

public class Stroke {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    protected Stroke(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(Stroke obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    protected void finalize() {
        this.delete();
    }

    /**
     * Clearing the flag before the native free and zeroing the pointer afterwards make repeated
     * calls no-ops.
     */
    public synchronized void delete() {
        if(this.swigCPtr != 0L) {
            if(this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_Stroke(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }
    }

    public Stroke() {
        this(RecognitionEngineJNI.new_Stroke__SWIG_0(), true);
    }

    public Stroke(long n) {
        this(RecognitionEngineJNI.new_Stroke__SWIG_1(n), true);
    }

    public boolean isEmpty() {
        return RecognitionEngineJNI.Stroke_isEmpty(this.swigCPtr, this);
    }

    public long size() {
        return RecognitionEngineJNI.Stroke_size(this.swigCPtr, this);
    }

    public long capacity() {
        return RecognitionEngineJNI.Stroke_capacity(this.swigCPtr, this);
    }

    public void reserve(long n) {
        RecognitionEngineJNI.Stroke_reserve(this.swigCPtr, this, n);
    }

    public TouchPoint get(int i) {
        // The returned TouchPoint does not own its pointer, so calling delete on it frees nothing.
        return new TouchPoint(RecognitionEngineJNI.Stroke_get(this.swigCPtr, this, i), false);
    }

    public void set(int i, TouchPoint val) {
        // Passing val alongside its pointer keeps the Java object alive during the call; a null
        // val sends pointer 0.
        RecognitionEngineJNI.Stroke_set(this.swigCPtr, this, i, TouchPoint.getCPtr(val), val);
    }

    public void add(TouchPoint value) {
        RecognitionEngineJNI.Stroke_add(this.swigCPtr, this, TouchPoint.getCPtr(value), value);
    }

    public void clear() {
        RecognitionEngineJNI.Stroke_clear(this.swigCPtr, this);
    }

}
