package com.evernote

/**
 * Entry point of the application's Dagger component, in its generated form: the builder of
 * [AppComponentImpl].
 */
object DaggerAppComponent {
    @JvmStatic
    fun builder(): AppComponent.Builder = AppComponentImpl.AppComponentBuilder()
}
