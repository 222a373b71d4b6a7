/*
 * Hands each grid adapter request a new ReviewImgGridFactory built from that request's intent and
 * the application context.
 */
package com.obnevio.lightnote.appwidget

import android.content.Intent
import android.widget.RemoteViewsService

class ReviewImgGridWidgetService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return ReviewImgGridFactory(applicationContext, intent)
    }
}
