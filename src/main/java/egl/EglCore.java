/*
 * Sets up an EGL display and an OpenGL ES 2 context, choosing an RGBA 8-8-8-8 config that can
 * optionally feed a video encoder, and tears both down in release. Window surfaces read the public
 * display, config and context fields to create and bind surfaces, so those fields must stay valid
 * until every surface is released. The constructor throws on any failed step and does not return a
 * half-built core.
 */
package egl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;

/**
 * An EGL display with one OpenGL ES 2 context, and the config surfaces on it are made with.
 */
public class EglCore {
    /**
     * Asks for a config whose window surfaces can feed a video encoder's input Surface.
     */
    public static final int FLAG_RECORDABLE = 0x01;

    // EGLExt.EGL_RECORDABLE_ANDROID (API 26); the same value works on older releases.
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /**
     * Public and mutable so surfaces can reach them; release resets them to the EGL "no" values.
     */
    public EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    public EGLContext context = EGL14.EGL_NO_CONTEXT;
    public EGLConfig config;

    /**
     * @param sharedContext context to share textures with, or EGL14.EGL_NO_CONTEXT
     * @param flags         FLAG_RECORDABLE or 0
     */
    public EglCore(EGLContext sharedContext, int flags) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == null || display == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("no EGL display");
        }
        // eglInitialize writes the major version to index 0 and the minor version to index 1;
        // nothing reads them afterwards.
        int[] version = new int[2];
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            display = EGL14.EGL_NO_DISPLAY;
            throw new RuntimeException("eglInitialize failed");
        }
        boolean recordable = (flags & FLAG_RECORDABLE) != 0;
        // When not recordable the pair becomes EGL_NONE, 1, and EGL_NONE ends the list there, so
        // the recordable attribute is simply absent; with flags 0 the list ends after the
        // renderable type.
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                recordable ? EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Asks for at most one matching config; a call that succeeds with zero matches counts as
        // failure too, since configs[0] would then be null.
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new RuntimeException("no EGL config for flags " + flags);
        }
        config = configs[0];
        // Client version 2 matches the ES2 renderable bit asked for in the config.
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        context = EGL14.eglCreateContext(display, config, sharedContext, contextAttribs, 0);
        if (context == null || context == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    /**
     * Destroys the context and lets go of the display. Surfaces made on this core must be
     * released first.
     */
    public void release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            // Unbinds first, because EGL does not free a context that is still current on a
            // thread.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(display, context);
            // Frees this thread's EGL state before eglTerminate drops the display's resources.
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        // Reset on both paths, so a second release call finds no display and does nothing.
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        config = null;
    }
}
