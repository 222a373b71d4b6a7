package com.evernote.eninkcontrol.gl;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.evernote.eninkcontrol.pageview.InkController;

/**
 * Stand-in for the GL page renderer, which is not rebuilt: it renders as the fallback renderer does.
 */
public class PageRenderer extends FallbackPageRenderer {
    public PageRenderer(Context context, InkController controller, GLSurfaceView view) {
        super(context, controller, view);
    }
}
