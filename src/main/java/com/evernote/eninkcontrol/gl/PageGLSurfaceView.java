/*
 * Draws an ink page with OpenGL ES 2 and passes layout and touch events to an InkController.
 * setController must be called before the view is laid out or touched, because onLayout and
 * onTouchEvent use the controller directly. setController also picks the renderer from the
 * controller's setting and switches to on-demand rendering, so a frame is drawn only when
 * onRectChanged calls requestRender. GLSurfaceView accepts setRenderer once per view, so
 * setController can be called only once.
 */
package com.evernote.eninkcontrol.gl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;

import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.pageview.InkController;
import render.ContentView;
import debuglog.Logger;

public class PageGLSurfaceView extends GLSurfaceView implements ContentView {
	
	private Renderer renderer;
	private InkController controller;
	
	public PageGLSurfaceView(Context context) {
		super(context);
		initGl(context);
	}
	
	public PageGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGl(context);
	}

	private void initGl(Context aContext) {
		// Requests an ES 2 context with 8 bits per RGBA channel and no depth or stencil buffer.
		setEGLContextClientVersion(2);
		setEGLConfigChooser(8, 8, 8, 8, 0, 0);
		getHolder().setFormat(PixelFormat.RGBA_8888);
		// The later setFormat call decides the format, so the surface ends up translucent.
		getHolder().setFormat(PixelFormat.TRANSLUCENT);		
	}
	
	@Override
	public void onRectChanged(PURectF aRect) {
		// With RENDERMODE_WHEN_DIRTY nothing is redrawn on its own, so a changed rect requests
		// exactly one new frame.
		requestRender();
	}

	@Override
	protected void onAnimationStart() {
		Logger.debug("============= onAnimationStart(): ");
		super.onAnimationStart();
	}
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		Logger.debug("============= onConfigurationChanged(): before");
		super.onConfigurationChanged(newConfig);
		Logger.debug("============= onConfigurationChanged(): after");
		clearAnimation();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	    Logger.debug(String.format("============= onLayout(): entrance {%d,%d,%d,%d}", left,top,right,bottom));
		super.onLayout(changed, left, top, right, bottom);
		// Runs after the base layout, so the controller sees the view's new position and size.
		controller.onPageViewLayout(this);
	}
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent aEvent) {
		// The controller decides whether the event is consumed; its result is returned as is.
		return controller.onContentTouchEvent(this, aEvent);
	}

	@Override
	public void setController(InkController aController) {
		controller = aController;
		if (controller.isPageRendererEnabled()) {
			renderer = new PageRenderer(getContext(), aController, this);
		}
		else {
			renderer = new FallbackPageRenderer(getContext(), aController, this);
		}
		setRenderer(renderer);
		// GLSurfaceView needs setRenderer to have run before setRenderMode, which is why the mode
		// is set only after the renderer.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		clearAnimation();
	}

	// Rotation is ignored for this view.
	@Override
	public void setRotation(float rotation) {
		Logger.debug("============= setRotation(): ");
	}

	@Override
	public void setRotationX(float rotationX) {
		Logger.debug("============= setRotationX(): ");
	}

	@Override
	public void setRotationY(float rotationY) {
		Logger.debug("============= setRotationY(): ");
	}

	@Override
	public void startAnimation(Animation animation) {
		Logger.debug("============= setAnimation(): ");
		super.startAnimation(animation);
	}
	
	
}
