/*
 * Supplies the selector pages of the long image preview's ViewPager: theme, an optional watermark
 * page, an optional QR code page, and signature. The page list is fixed at construction from the
 * two mode flags. getItem and getPageTitle both index into that list and throw for positions
 * outside it. Whenever the visible page changes, setPrimaryItem turns on nested scrolling only for
 * the visible page's RecyclerView tagged "nested".
 */
package com.evernote.ui.long_image

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.ui.long_image.qrcode.QRCodeSelectorFragment
import com.evernote.ui.long_image.signature.SignatureSelectorFragment
import com.evernote.ui.long_image.theme.ThemeSelectorFragment
import com.evernote.ui.long_image.watermark.WatermarkSelectorFragment
import com.obnevio.lightnote.R

internal class PreviewPagerAdapter(
    fm: FragmentManager,
    behavior: Int,
    private val notebookGuid: String,
    inWatermarkMode: Boolean,
    inQrCodeMode: Boolean
) :
    FragmentPagerAdapter(fm, behavior) {

    companion object {
        /**
         * The application context is resolved once, when the class is first loaded, and is shared
         * by every adapter instance.
         */
        private val appContext: Context = Evernote.getEvernoteApplicationContext()
    }

    private class PageItem(
        @StringRes val titleResId: Int,
        val fragmentCreator: (Bundle) -> Fragment
    )

    /**
     * The page order is theme first and signature last. Example: with watermark mode on and QR
     * code mode off there are three pages, so position 1 is watermark and position 2 is signature.
     */
    private val pages = ArrayList<PageItem>().apply {
        add(PageItem(R.string.preview_theme, { ThemeSelectorFragment().apply { arguments = it } }))
        if (inWatermarkMode) {
            add(PageItem(R.string.preview_watermark, { WatermarkSelectorFragment().apply { arguments = it } }))
        }
        if (inQrCodeMode) {
            add(PageItem(R.string.preview_long_image_qrcode, { QRCodeSelectorFragment().apply { arguments = it } }))
        }
        add(PageItem(R.string.preview_long_image_signature, { SignatureSelectorFragment().apply { arguments = it } }))
    }

    override fun getCount(): Int {
        return pages.size
    }

    override fun getItem(position: Int): Fragment {
        // A new Bundle is built on every call, so each created fragment gets its own arguments,
        // with "extra_guid" set to the notebook guid.
        val arg = Bundle()
        arg.putString("extra_guid", notebookGuid)
        // A position outside the page list gives null here, and the elvis operator turns that into
        // an IllegalStateException.
        return pages.getOrNull(position)?.fragmentCreator?.invoke(arg)
            ?: throw IllegalStateException("invalidate position : $position")
    }

    override fun getPageTitle(position: Int): CharSequence {
        return pages.getOrNull(position)?.run { appContext.getString(titleResId) }
            ?: throw IllegalStateException("invalidate position : $position")
    }

    /**
     * The framework calls this when the visible page changes, and the objects argument is the
     * fragment that getItem created for that position.
     */
    override fun setPrimaryItem(container: ViewGroup, position: Int, objects: Any) {
        super.setPrimaryItem(container, position, objects)

        val fragment = objects as Fragment
        val tag = fragment.tag

        // Turning on nested scrolling only for the visible page's list means that just one
        // RecyclerView takes part in nested scrolling at a time.
        fragment.view?.run {
            val nestedView = findViewWithTag<View>("nested")
            if (nestedView is RecyclerView) {
                nestedView.isNestedScrollingEnabled = true
            }
        }
        // Every other fragment in the same manager has nested scrolling turned off for its tagged
        // RecyclerView.
        val fragmentManager = fragment.parentFragmentManager
        for (item in fragmentManager.fragments) {
            // Tags are compared by reference, not by string content.
            if (item.tag === tag) {
                // skip current fragment
                continue
            }
            item.view?.run {
                val nestedView = findViewWithTag<View>("nested")
                if (nestedView is RecyclerView) {
                    nestedView.isNestedScrollingEnabled = false
                }
            }
        }

        // A relayout is requested so the container can adjust after the scrolling settings change.
        container.requestLayout()
    }
}
