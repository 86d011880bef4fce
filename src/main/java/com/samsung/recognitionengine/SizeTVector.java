/*
 * Wraps a native vector of size values, exposed to Java as long, by forwarding each call with the
 * stored pointer. Only a wrapper built by a public constructor owns the vector and frees it on
 * delete or finalization.
 */
package com.samsung.recognitionengine;

public class SizeTVector {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    protected SizeTVector(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(SizeTVector obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    protected void finalize() {
        this.delete();
    }

    /**
     * Zeroes the pointer under the lock, so the native free runs at most once even if finalize
     * follows an explicit delete.
     */
    public synchronized void delete() {
        if(this.swigCPtr != 0L) {
            if(this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_SizeTVector(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }
    }

    public SizeTVector() {
        this(RecognitionEngineJNI.new_SizeTVector__SWIG_0(), true);
    }

    public SizeTVector(long n) {
        this(RecognitionEngineJNI.new_SizeTVector__SWIG_1(n), true);
    }

    public boolean isEmpty() {
        return RecognitionEngineJNI.SizeTVector_isEmpty(this.swigCPtr, this);
    }

    public long size() {
        return RecognitionEngineJNI.SizeTVector_size(this.swigCPtr, this);
    }

    public long capacity() {
        return RecognitionEngineJNI.SizeTVector_capacity(this.swigCPtr, this);
    }

    public void reserve(long n) {
        RecognitionEngineJNI.SizeTVector_reserve(this.swigCPtr, this, n);
    }

    public long get(int i) {
        // The index is an int while size() returns a long, so positions beyond Integer.MAX_VALUE
        // cannot be reached through this method.
        return RecognitionEngineJNI.SizeTVector_get(this.swigCPtr, this, i);
    }

    public void set(int i, long val) {
        RecognitionEngineJNI.SizeTVector_set(this.swigCPtr, this, i, val);
    }

    public void add(long value) {
        RecognitionEngineJNI.SizeTVector_add(this.swigCPtr, this, value);
    }

    public void clear() {
        RecognitionEngineJNI.SizeTVector_clear(this.swigCPtr, this);
    }

}
