/*
 * Dagger factory for EditorJsInitializer with three entry points: instance get(), static create()
 * that wraps three providers, and static newEditorJsInitializer() for values the caller has
 * already resolved. get() delegates to provideInstance, which asks every provider again on each
 * call. Each call therefore builds a new initializer from whatever context, setup data and
 * JavaScript scheduler the providers hand out at that moment.
 */
package com.evernote.android.ce.javascript.initializers;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import io.reactivex.Scheduler;

public final class EditorJsInitializer_Factory implements Factory<EditorJsInitializer> {
  private final Provider<Context> contextProvider;

  private final Provider<CommonEditorSetup> setupDataProvider;

  private final Provider<Scheduler> javascriptSchedulerProvider;

  public EditorJsInitializer_Factory(Provider<Context> contextProvider,
      Provider<CommonEditorSetup> setupDataProvider,
      Provider<Scheduler> javascriptSchedulerProvider) {
    this.contextProvider = contextProvider;
    this.setupDataProvider = setupDataProvider;
    this.javascriptSchedulerProvider = javascriptSchedulerProvider;
  }

  @Override
  public EditorJsInitializer get() {
    // Passes its stored providers unchanged, so repeated get() calls never cache the result.
    return provideInstance(contextProvider, setupDataProvider, javascriptSchedulerProvider);
  }

  public static EditorJsInitializer_Factory create(Provider<Context> contextProvider,
      Provider<CommonEditorSetup> setupDataProvider, Provider<Scheduler> javascriptSchedulerProvider) {
    return new EditorJsInitializer_Factory(contextProvider, setupDataProvider, javascriptSchedulerProvider);
  }

  /**
   * Skips providers entirely; the caller supplies the three dependencies directly.
   */
  public static EditorJsInitializer newEditorJsInitializer(Context context,
      CommonEditorSetup setupData, Scheduler javascriptScheduler) {
    return new EditorJsInitializer(context, setupData, javascriptScheduler);
  }

  public static EditorJsInitializer provideInstance(Provider<Context> contextProvider,
      Provider<CommonEditorSetup> setupDataProvider, Provider<Scheduler> javascriptSchedulerProvider) {
    // Providers are resolved left to right in argument order: context, setup data, then scheduler.
    return new EditorJsInitializer(contextProvider.get(), setupDataProvider.get(), javascriptSchedulerProvider.get());
  }
}
