/*
 * Fragment base that calls the open hook onViewDestroyed after the base class finishes
 * onDestroyView, so subclasses can release view-bound state.
 */
package com.evernote.ui

import com.evernote.thirtyinch.TiEvernoteFragment

abstract class ObservableFragment<State, UiEvent, Presenter : BaseViewPresenter<State, UiEvent, View>, View : UiEventSource<UiEvent>> :
    TiEvernoteFragment<Presenter, View>() {

    open fun onViewDestroyed() {}

    override fun onDestroyView() {
        super.onDestroyView()
        onViewDestroyed()
    }
}
