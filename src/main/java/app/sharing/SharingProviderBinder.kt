/*
 * Declares a single hook for handing a SharingContentProvider instance to an implementer.
 */
package app.sharing

import com.evernote.android.permission.sharing.SharingContentProvider

interface SharingProviderBinder {
    fun bindProvider(provider: SharingContentProvider)
}
