package com.evernote.eninkcontrol.gl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.evernote.eninkcontrol.pageview.InkController;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL surface's renderer when the page renderer is off: clears the surface to the paper colour;
 * the ink itself is drawn by the page view above it.
 */
public class FallbackPageRenderer implements GLSurfaceView.Renderer {
    protected final InkController controller;
    protected final GLSurfaceView view;

    public FallbackPageRenderer(Context context, InkController controller, GLSurfaceView view) {
        this.controller = controller;
        this.view = view;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(1f, 1f, 1f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
