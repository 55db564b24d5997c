/*
 * Wraps an EGL window surface on an Android Surface, so frames drawn with an EglCore's context can
 * be posted to it. The usual order is construct, makeCurrent, draw, optionally
 * setPresentationTime, swapBuffers, and finally release before the core itself is released.
 * Whether the Android Surface is released too is fixed at construction.
 */
package surface;

import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import egl.EglCore;

/**
 * An EGL window surface drawing into an Android {@link Surface}, made on an {@link EglCore}.
 */
public class WindowSurface {
    public final EglCore eglCore;
    public EGLSurface eglSurface;
    public Surface surface;
    /**
     * Whether release() also releases the Surface.
     */
    public final boolean releaseSurface;

    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        this.eglCore = eglCore;
        this.surface = surface;
        this.releaseSurface = releaseSurface;
        int[] attribs = {EGL14.EGL_NONE};
        // Uses the core's display and config, so the core must be fully built and not yet
        // released; the empty attribute list asks for the defaults.
        eglSurface = EGL14.eglCreateWindowSurface(eglCore.display, eglCore.config, surface, attribs, 0);
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreateWindowSurface failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    /**
     * Makes the core's context current on this thread, drawing and reading this surface.
     */
    public void makeCurrent() {
        if (!EGL14.eglMakeCurrent(eglCore.display, eglSurface, eglSurface, eglCore.context)) {
            throw new RuntimeException("eglMakeCurrent failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    /**
     * Stamps the next frame swapped to the surface with this time, in nanoseconds.
     */
    public void setPresentationTime(long nsecs) {
        // Set before swapBuffers for the frame it should stamp; an encoder fed by this surface
        // takes its frame time from this value.
        EGLExt.eglPresentationTimeANDROID(eglCore.display, eglSurface, nsecs);
    }

    /**
     * Posts the frame drawn to the surface; false if EGL refused it.
     */
    public boolean swapBuffers() {
        return EGL14.eglSwapBuffers(eglCore.display, eglSurface);
    }

    public void release() {
        // Destroyed first and then marked as none, so the field never keeps a destroyed surface.
        EGL14.eglDestroySurface(eglCore.display, eglSurface);
        eglSurface = EGL14.EGL_NO_SURFACE;
        if (releaseSurface && surface != null) {
            surface.release();
        }
        // Cleared whether or not it was released, since this object no longer uses it either way.
        surface = null;
    }
}
