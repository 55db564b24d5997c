/*
 * Wraps an Android Surface in an EGL window surface made current on construction, so GL drawing on
 * that thread targets it; drawFrame stamps a presentation time and swaps buffers, and release
 * frees the window surface before the EGL core.
 */
package app.media.codec;

import android.opengl.EGL14;
import android.view.Surface;

import androidx.annotation.NonNull;

import egl.EglCore;
import surface.WindowSurface;

public class EglSurfaceWriter {
    public EglCore eglCore = new EglCore(EGL14.EGL_NO_CONTEXT, 1);
    public WindowSurface windowSurface;

    public EglSurfaceWriter(@NonNull Surface surface) {
        windowSurface = new WindowSurface(eglCore, surface, true);
        windowSurface.makeCurrent();
    }

    public void drawFrame(long pts) {
        // pts is scaled by 1000 before being passed on, e.g. 33 becomes 33000.
        windowSurface.setPresentationTime(pts * 1000);
        // swap buffer
        windowSurface.swapBuffers();
    }

    public void release() {
        windowSurface.release();
        eglCore.release();
    }
}
