/*
 * Callback invoked by CommonEditorStyleDispatcher after each style update.
 */
package app.wave

interface StyleUpdateListener{
    fun onStyleUpdated(dispatcher: CommonEditorStyleDispatcher)
}
