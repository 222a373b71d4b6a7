/*
 * Raw-typed Dagger factory that creates a new FormDialogRequestViewModel on each get() from the
 * FormDialogRequest its provider yields then. Callers receive an Object and must cast it.
 */
package com.evernote.android.ce.formdialogrequest;

import com.evernote.android.ce.event.FormDialogRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FormDialogRequestViewModelFactory implements Factory {
  private final Provider<FormDialogRequest> requestProvider;

  public FormDialogRequestViewModelFactory(Provider<FormDialogRequest> requestProvider) {
    this.requestProvider = requestProvider;
  }

  @Override
  public Object get() {
    return new FormDialogRequestViewModel(requestProvider.get());
  }
}
