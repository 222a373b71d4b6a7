/*
 * Dagger factory for TemplateGalleryJsInitializer. It follows the same pattern as the editor
 * initializer factory but adds a fourth dependency, the bridge BridgeInfo. get() delegates to the
 * static provideInstance, which resolves all four providers on every call and builds a new
 * initializer. The static create() wraps providers into a factory, and
 * newTemplateGalleryJsInitializer() builds one from values the caller already has.
 */
package com.evernote.android.ce.javascript.initializers;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import io.reactivex.Scheduler;

public final class TemplateGalleryJsInitializer_Factory implements Factory<TemplateGalleryJsInitializer> {
  private final Provider<Context> contextProvider;

  private final Provider<CommonEditorSetup> setupDataProvider;

  private final Provider<Scheduler> javascriptSchedulerProvider;

  /**
   * Extra dependency compared with the editor factory; it is passed as the last constructor
   * argument.
   */
  private final Provider<com.evernote.android.ce.javascript.bridge.BridgeInfo> infoProvider;

  public TemplateGalleryJsInitializer_Factory(Provider<Context> contextProvider,
      Provider<CommonEditorSetup> setupDataProvider,
      Provider<Scheduler> javascriptSchedulerProvider,
      Provider<com.evernote.android.ce.javascript.bridge.BridgeInfo> infoProvider) {
    this.contextProvider = contextProvider;
    this.setupDataProvider = setupDataProvider;
    this.javascriptSchedulerProvider = javascriptSchedulerProvider;
    this.infoProvider = infoProvider;
  }

  @Override
  public TemplateGalleryJsInitializer get() {
    // Forwards its stored providers, so every call produces a distinct instance.
    return provideInstance(contextProvider, setupDataProvider, javascriptSchedulerProvider, infoProvider);
  }

  public static TemplateGalleryJsInitializer_Factory create(Provider<Context> contextProvider,
      Provider<CommonEditorSetup> setupDataProvider, Provider<Scheduler> javascriptSchedulerProvider,
      Provider<com.evernote.android.ce.javascript.bridge.BridgeInfo> infoProvider) {
    return new TemplateGalleryJsInitializer_Factory(contextProvider, setupDataProvider, javascriptSchedulerProvider, infoProvider);
  }

  /**
   * Bypasses providers; argument order must match the TemplateGalleryJsInitializer constructor:
   * context, setup data, scheduler, bridge info.
   */
  public static TemplateGalleryJsInitializer newTemplateGalleryJsInitializer(Context context,
      CommonEditorSetup setupData, Scheduler javascriptScheduler, com.evernote.android.ce.javascript.bridge.BridgeInfo info) {
    return new TemplateGalleryJsInitializer(context, setupData, javascriptScheduler, info);
  }

  public static TemplateGalleryJsInitializer provideInstance(Provider<Context> contextProvider,
      Provider<CommonEditorSetup> setupDataProvider, Provider<Scheduler> javascriptSchedulerProvider,
      Provider<com.evernote.android.ce.javascript.bridge.BridgeInfo> infoProvider) {
    // Each provider is queried once per call, in order context, setup data, scheduler, then bridge
    // info.
    return new TemplateGalleryJsInitializer(contextProvider.get(), setupDataProvider.get(), javascriptSchedulerProvider.get(), infoProvider.get());
  }
}
