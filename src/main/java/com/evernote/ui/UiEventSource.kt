/*
 * A view that exposes its user interface events as an observable stream.
 */
package com.evernote.ui

import mvp.BaseView
import io.reactivex.Observable

interface UiEventSource<UiEvent> : BaseView {
    val uiEvents: Observable<UiEvent>
}
