/*
 * Wraps a native vector of Strokes, the form in which Trainer.addSignature accepts input. The Java
 * Stroke objects carry only pointers, so all element access goes through native functions, and the
 * ownership flag decides whether delete frees the vector.
 */
package com.samsung.recognitionengine;

public class Signature {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    protected Signature(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(Signature obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    protected void finalize() {
        this.delete();
    }

    /**
     * Synchronized and pointer-zeroing, so repeated calls and a later finalize free at most once.
     */
    public synchronized void delete() {
        if(this.swigCPtr != 0L) {
            if(this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_Signature(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }
    }

    public Signature() {
        this(RecognitionEngineJNI.new_Signature__SWIG_0(), true);
    }

    public Signature(long n) {
        this(RecognitionEngineJNI.new_Signature__SWIG_1(n), true);
    }

    public boolean isEmpty() {
        return RecognitionEngineJNI.Signature_isEmpty(this.swigCPtr, this);
    }

    public long size() {
        return RecognitionEngineJNI.Signature_size(this.swigCPtr, this);
    }

    public long capacity() {
        return RecognitionEngineJNI.Signature_capacity(this.swigCPtr, this);
    }

    public void reserve(long n) {
        RecognitionEngineJNI.Signature_reserve(this.swigCPtr, this, n);
    }

    public Stroke get(int i) {
        // The returned Stroke is marked as not owning its pointer, so deleting or finalizing it
        // never frees native memory.
        return new Stroke(RecognitionEngineJNI.Signature_get(this.swigCPtr, this, i), false);
    }

    public void set(int i, Stroke val) {
        // The Java Stroke is passed along with its pointer, which keeps it reachable, and so not
        // finalized, for the length of the native call; a null Stroke sends pointer 0.
        RecognitionEngineJNI.Signature_set(this.swigCPtr, this, i, Stroke.getCPtr(val), val);
    }

    public void add(Stroke value) {
        // Passes the Stroke object as well as its pointer for the same reachability reason as set.
        RecognitionEngineJNI.Signature_add(this.swigCPtr, this, Stroke.getCPtr(value), value);
    }

    public void clear() {
        RecognitionEngineJNI.Signature_clear(this.swigCPtr, this);
    }

}
