/*
 * Picks an EGL framebuffer configuration for a GLSurfaceView and reports which OpenGL ES client
 * version to request. A static initializer runs once at class load. It opens the default display,
 * logs every ES 2 capable config with at least 4 bits per colour channel, then sets the version to
 * 2 if any were found and 1 if none. chooseConfig tries exact colour formats in order of
 * preference: RGB888, RGBA8888, RGB565 on ES 2, then RGB565 on ES 1. It returns the first config
 * whose channel sizes match exactly, or null.
 */
package com.calmelio.ctm.android.call.gui;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class PlaneEGLConfigChooser implements GLSurfaceView.EGLConfigChooser {
    
    /**
     * Bit values for EGL_RENDERABLE_TYPE, held here as constants: ES 1 and ES 2.
     */
    private static final int EGL_OPENGL_ES_BIT = 1;
    
    private static final int EGL_OPENGL_ES2_BIT = 4;
    
    /**
     * Static and set once at class load, so every instance reports the same version.
     */
    private static int EGLContextClientVersion;
    
    static {
        final int attrRed = 4;
        final int attrGreen = 4;
        final int attrBlue = 4;
        final int attrAlpha = 0;
        final int attrRenderableType = EGL_OPENGL_ES2_BIT;
        
        int[] version = new int[2];
        int[] numConfig = new int[1];
        int[] attribs = getAttribList(attrRed, attrGreen, attrBlue, attrAlpha, attrRenderableType);
        
        // Initialize the default display and look for ES2 configurations
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(display, version);
        // A first call with a null array only counts matches; the second fills an array of exactly
        // that size.
        egl.eglChooseConfig(display, attribs, null, 0, numConfig);
        
        EGLConfig[] configs = new EGLConfig[numConfig[0]];
        egl.eglChooseConfig(display, attribs, configs, configs.length, numConfig);
        
        // Log all available configurations
        int[] red = new int[1];
        int[] green = new int[1];
        int[] blue = new int[1];
        int[] alpha = new int[1];
        int[] depth = new int[1];
        int[] stencil = new int[1];
        
        for(EGLConfig config: configs) {
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_RED_SIZE, red);
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_GREEN_SIZE, green);
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_BLUE_SIZE, blue);
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_ALPHA_SIZE, alpha);
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_DEPTH_SIZE, depth);
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_STENCIL_SIZE, stencil);
            
            Log.d("PlaneEGLConfigChooser", "EGLConfig " +
                    "r:" + red[0] + " " +
                    "g:" + green[0] + " " +
                    "b:" + blue[0] + " " +
                    "a:" + alpha[0] + " " +
                    "depth:" + depth[0] + " " +
                    "stencil:" + stencil[0]
                    );
        }

        // Close the used EGL resources
        egl.eglTerminate(display);
        
        // Set the EGL context version
        EGLContextClientVersion = (numConfig[0] > 0 ? 2 : 1);
    }
    
    private static int[] getAttribList(int red, int green, int blue, int alpha, int renderableType) {
        // Attribute key/value pairs ending with EGL_NONE, the layout eglChooseConfig expects; the
        // sizes act as minimums there.
        return new int[] {
            EGL10.EGL_RED_SIZE,         red,
            EGL10.EGL_GREEN_SIZE,       green,
            EGL10.EGL_BLUE_SIZE,        blue,
            EGL10.EGL_ALPHA_SIZE,       alpha,
            EGL10.EGL_RENDERABLE_TYPE,  renderableType,
            EGL10.EGL_NONE
        };
    }
    
    /**
     * Returns the version found by the static probe, for use when the GL context is created.
     */
    public int getEGLContextClientVersion() {
        return EGLContextClientVersion;
    }
    
    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        // Tried in order: RGB888 without alpha, RGBA8888, RGB565 on ES 2, then RGB565 on ES 1; the
        // first non-null result wins.
        EGLConfig config = chooseConfig(egl, display,
                8, 8, 8, 0,
                EGL_OPENGL_ES2_BIT);
        
        if(config == null) {
            config = chooseConfig(egl, display,
                    8, 8, 8, 8,
                    EGL_OPENGL_ES2_BIT);
            
            if(config == null) {
                config = chooseConfig(egl, display,
                        5, 6, 5, 0,
                        EGL_OPENGL_ES2_BIT);
                
                if(config == null) {
                    config = chooseConfig(egl, display,
                            5, 6, 5, 0,
                            EGL_OPENGL_ES_BIT);
                }
            }
        }
        
        return config;
    }
    
    private EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, int red, int green, int blue, int alpha, int renderableType) {
        int[] attribs = getAttribList(red, green, blue, alpha, renderableType);
        
        // Get configuration count
        int[] numConfig = new int[1];
        egl.eglChooseConfig(display, attribs, null, 0, numConfig);

        // Do the requested attributes match?
        EGLConfig[] configs = new EGLConfig[numConfig[0]];
        egl.eglChooseConfig(display, attribs, configs, configs.length, numConfig);
        int[] value = new int[1];
        
        // eglChooseConfig also returns configs with larger channels, so sizes are compared
        // exactly; e.g. a 5-6-5 request skips 8-8-8 configs. Depth and stencil are not checked.
        for (EGLConfig config : configs) {
            if (egl.eglGetConfigAttrib(display, config, EGL10.EGL_RED_SIZE, value) && (value[0] == red)) {
                if (egl.eglGetConfigAttrib(display, config, EGL10.EGL_GREEN_SIZE, value) && (value[0] == green)) {
                    if (egl.eglGetConfigAttrib(display, config, EGL10.EGL_BLUE_SIZE, value) && (value[0] == blue)) {
                        if (egl.eglGetConfigAttrib(display, config, EGL10.EGL_ALPHA_SIZE, value) && (value[0] == alpha)) {
                            return config;
                        }
                    }
                }
            }
        }
        
        // Null tells the public chooseConfig to try the next format.
        return null;
    }
}
