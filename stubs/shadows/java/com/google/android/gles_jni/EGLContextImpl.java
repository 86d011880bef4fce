// Stand-in for the device's EGL context handle (com.google.android.gles_jni.EGLContextImpl), which
// EGL10's constants (EGL_NO_CONTEXT) are made of. The native one opens a GL binding at once; this
// host has no GL, so getGL has none to give. See EGLImpl in this folder.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof EGLContextImpl) && ((EGLContextImpl) o).mEGLContext == mEGLContext;
    }

    @Override
    public int hashCode() {
        return (int) (mEGLContext ^ (mEGLContext >>> 32));
    }
}
