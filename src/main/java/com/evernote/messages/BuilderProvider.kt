/*
 * Supplies builders for the activity injector declared alongside it.
 */
package com.evernote.messages

interface BuilderProvider {
    fun newBuilder(): ActivityInjector.ActivityInjectorBuilder
}
