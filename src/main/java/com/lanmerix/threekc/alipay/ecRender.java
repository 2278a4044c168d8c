package com.lanmerix.threekc.alipay;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands the GL surface's callbacks and the touches to the native engine; every method runs on
 * the GL thread. Frames are drawn only while isAppRunning is set.
 */
public class ecRender implements GLSurfaceView.Renderer {

    /**
     * Static, so it applies to every renderer; pausing the activity clears it and resuming sets it
     * again.
     */
    public static boolean isAppRunning = false;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        nativeInit();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        nativeResize(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // While it is false, nothing reaches the engine for this frame.
        if (isAppRunning) {
            nativeRender();
        }
    }

    /**
     * type is 0 for down, 1 for up and 2 for move; last is 1 only for the first finger down.
     */
    public native void onTouch(int type, float x, float y, int last);

    private static native void nativeInit();
    private static native void nativeResize(int width, int height);
    private static native void nativeRender();
}
