/*
 * Turns pinch gestures into the web view's step-wise zoomIn and zoomOut calls: onTouchEvent passes
 * events to a ScaleGestureDetector, whose listener multiplies a running scale, clamps it to
 * 0.3–3.0 and fires one zoom step each time it moves more than 0.2 from the scale at the last
 * step. The begin, scale and end callbacks each set webView.wasScaled.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import app.log.AppLogger;
import com.evernote.ui.EvernoteWebView;

public class WebViewZoomHelper {
    private static final AppLogger logger = new AppLogger(WebViewZoomHelper.class.getSimpleName(), null);
    protected ScaleGestureDetector scaleDetector = null;
    protected EvernoteWebView webView = null;
    private float scale = 1f;
    private float lastScale = 1f;

    public WebViewZoomHelper(Context context, EvernoteWebView webview) {
        webView = webview;
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleListener());
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (webView == null) {
                return false;
            }
            scale *= detector.getScaleFactor();

            scale = Math.max(0.3f, Math.min(scale, 3.0f));
            webView.wasScaled = true;
            // For example, with lastScale at 1.0 a pinch reaching 1.25 zooms in and sets lastScale
            // to 1.25; a later 1.1 differs by only 0.15 and does nothing.
            if (Math.abs(lastScale - scale) > 0.2f) {
                if (scale > lastScale) {
                    webView.zoomIn();
                } else {
                    webView.zoomOut();
                }
                lastScale = scale;
                return true;
            } else {
                return false;
            }

        }


        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            webView.wasScaled = true;
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            webView.wasScaled = true;
            super.onScaleEnd(detector);
        }
    }

    public boolean onTouchEvent(MotionEvent ev) {
        return scaleDetector.onTouchEvent(ev);
    }
}
