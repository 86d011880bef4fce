// Stand-in for the device's EGL (Android's native com.google.android.gles_jni.EGLImpl, which
// javax.microedition.khronos.egl.EGLContext.getEGL() hands out). Robolectric leaves javax.* to the
// plain class loader, so this class, found on the test class path before android-all, takes the
// native one's place. This host has no GPU: the display opens and offers no configurations, so
// AppUtils.getMaxTextureSize falls back to its 2048-pixel minimum; contexts and surfaces cannot be
// made.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {
    private static final EGLDisplay DISPLAY = new EGLDisplay() {
    };
    private boolean initialized = false;
    private int error = EGL_SUCCESS;

    private boolean fail(int code) {
        error = code;
        return false;
    }

    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return DISPLAY;
    }

    public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        if (display != DISPLAY) {
            return fail(EGL_BAD_DISPLAY);
        }
        if (majorMinor != null && majorMinor.length >= 2) {
            majorMinor[0] = 1;
            majorMinor[1] = 4;
        }
        initialized = true;
        return true;
    }

    public boolean eglTerminate(EGLDisplay display) {
        initialized = false;
        return display == DISPLAY || fail(EGL_BAD_DISPLAY);
    }

    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) {
        if (!initialized) {
            return fail(EGL_NOT_INITIALIZED);
        }
        // The display lists no configurations at all and still reports success, unlike a device's
        // EGL, which lists what its GPU offers.
        numConfig[0] = 0;
        return true;
    }

    /**
     * attribList is ignored, so every request matches the same zero configurations.
     */
    public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
        return eglGetConfigs(display, configs, configSize, numConfig);
    }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        return fail(EGL_BAD_CONFIG);
    }

    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList) {
        fail(EGL_BAD_CONFIG);
        return EGL_NO_CONTEXT;
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) {
        fail(EGL_BAD_CONFIG);
        return EGL_NO_SURFACE;
    }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attribList) {
        fail(EGL_BAD_CONFIG);
        return EGL_NO_SURFACE;
    }

    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList) {
        fail(EGL_BAD_CONFIG);
        return EGL_NO_SURFACE;
    }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return fail(EGL_BAD_CONTEXT);
    }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return fail(EGL_BAD_SURFACE);
    }

    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        // Only a call with EGL_NO_CONTEXT succeeds, and it leaves nothing current, because no
        // context can be made here.
        return context == EGL_NO_CONTEXT || fail(EGL_BAD_CONTEXT);
    }

    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        return fail(EGL_BAD_CONTEXT);
    }

    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        return fail(EGL_BAD_SURFACE);
    }

    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        return fail(EGL_BAD_SURFACE);
    }

    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) {
        return fail(EGL_BAD_SURFACE);
    }

    public String eglQueryString(EGLDisplay display, int name) {
        // The display is not checked and other names give an empty string, where EGL returns null
        // with an error for an uninitialized display or an unknown name.
        return name == EGL_VERSION ? "1.4" : (name == EGL_VENDOR ? "none" : "");
    }

    public EGLContext eglGetCurrentContext() {
        return EGL_NO_CONTEXT;
    }

    public EGLDisplay eglGetCurrentDisplay() {
        return EGL_NO_DISPLAY;
    }

    public EGLSurface eglGetCurrentSurface(int readdraw) {
        return EGL_NO_SURFACE;
    }

    public int eglGetError() {
        int e = error;
        error = EGL_SUCCESS;
        return e;
    }

    public boolean eglReleaseThread() {
        return true;
    }

    public boolean eglWaitGL() {
        return true;
    }

    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }
}
