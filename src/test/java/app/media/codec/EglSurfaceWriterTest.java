/*
 * Records each EGL call that EglSurfaceWriter makes, by shadowing EGL14 and EGLExt, and checks
 * that one frame followed by a release gives exactly the expected sequence. The list is static
 * because the shadow methods are static, and the test clears it first so that earlier runs leave
 * nothing behind.
 */
package app.media.codec;

import static org.junit.Assert.assertEquals;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Robolectric's EGL14 shadow makes displays, configs, contexts and window surfaces and accepts
 * makeCurrent and swap; these shadows also note the calls the writer makes, in order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EglSurfaceWriterTest.NotingEGL14.class, EglSurfaceWriterTest.NotingEGLExt.class})
public class EglSurfaceWriterTest {
    static final List<String> calls = new ArrayList<>();

    @Implements(EGL14.class)
    public static class NotingEGL14 extends ShadowEGL14 {
        @Implementation
        protected static boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read,
                                                EGLContext context) {
            // Notes whether a real context or EGL_NO_CONTEXT is made current. A call whose draw
            // and read surfaces differ is flagged, so the expected list also proves they always
            // match.
            calls.add("makeCurrent " + (context == EGL14.EGL_NO_CONTEXT ? "none" : "context")
                    + (draw == read ? "" : " draw!=read"));
            return true;
        }

        @Implementation
        protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            calls.add("swap");
            return true;
        }

        @Implementation
        protected static boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
            calls.add("destroySurface");
            return true;
        }

        @Implementation
        protected static boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
            calls.add("destroyContext");
            return true;
        }
    }

    @Implements(EGLExt.class)
    public static class NotingEGLExt {
        @Implementation
        protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long nsecs) {
            // Records the nanoseconds passed in, so the test can check the unit conversion.
            calls.add("time " + nsecs);
            return true;
        }
    }

    @Test
    public void drawsAFramePerTimeAndReleasesSurfaceBeforeCore() {
        calls.clear();
        EglSurfaceWriter writer = new EglSurfaceWriter(new Surface(new SurfaceTexture(1)));
        // The frame time is given in microseconds. The expected "time 33366000" shows it is
        // multiplied by 1000 into nanoseconds before the swap.
        writer.drawFrame(33_366L);
        writer.release();
        // Order matters: the window surface is destroyed first, the context is released with
        // makeCurrent none, and only then is the context destroyed.
        assertEquals(Arrays.asList("makeCurrent context", "time 33366000", "swap",
                "destroySurface", "makeCurrent none", "destroyContext"), calls);
    }
}
