/*
 * Base presenter typed by screen state, UI event type and a view that emits those events.
 */
package com.evernote.ui

import app.presenter.BasePresenter

abstract class BaseViewPresenter<State, UiEvent, View : UiEventSource<UiEvent>> :
    BasePresenter<View>()
