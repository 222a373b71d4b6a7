/*
 * Saves and restores four NewNoteFragment fields in a Bundle after the parent saver handles
 * SingleNoteFragment's state. save and restore must use the same keys, each named after its field,
 * so a new field needs a matching line in both.
 */
package com.evernote.ui

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.ui.note.`SingleNoteFragment$$StateSaver`

class `NewNoteFragment$$StateSaver`<T : NewNoteFragment<*>> : `SingleNoteFragment$$StateSaver`<T>() {

    companion object {
        private val BUNDLERS = HashMap<String, Bundler<*>>()
        /**
         * The name resolves to "com.evernote.ui.NewNoteFragment$$StateSaver", this class's own
         * name. No bundlers are ever added to the empty map.
         */
        private val HELPER = InjectionHelper("com.evernote.ui.${NewNoteFragment::class.java.simpleName}\$\$StateSaver", BUNDLERS)
    }

    override fun restore(target: T, savedState: Bundle) {
        super.restore(target, savedState)
        HELPER.run {
            target.mIsSingle = getBoolean(savedState, "mIsSingle")
            target.mUseDefaultBusinessCardNotebook = getBoolean(savedState, "mUseDefaultBusinessCardNotebook")
            target.mErrorCloseApp = getBoolean(savedState, "mErrorCloseApp")
            target.mSaveGuidOnSuccess = getString(savedState, "mSaveGuidOnSuccess")
        }
    }

    override fun save(target: T, targetState: Bundle) {
        super.save(target, targetState)
        HELPER.run {
            putBoolean(targetState, "mIsSingle", target.mIsSingle)
            putBoolean(targetState, "mUseDefaultBusinessCardNotebook", target.mUseDefaultBusinessCardNotebook)
            putBoolean(targetState, "mErrorCloseApp", target.mErrorCloseApp)
            putString(targetState, "mSaveGuidOnSuccess", target.mSaveGuidOnSuccess)
        }
    }
}
