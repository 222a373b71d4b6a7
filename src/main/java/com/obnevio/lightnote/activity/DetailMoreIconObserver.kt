/*
 * Observes the memo relation of the detail screen and reveals the "more" icon once a value
 * arrives.
 */
package com.obnevio.lightnote.activity

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import com.evernote.android.room.entity.MemoRelation
import com.obnevio.lightnote.R

internal class DetailMoreIconObserver(
        private val activity: MemoImgTextNoteDetailActivity
) : Observer<MemoRelation> {

    /**
     * The relation itself is never read, so even a null emission shows and enables the icon.
     */
    override fun onChanged(relation: MemoRelation?) {
        activity.findViewById<AppCompatImageView>(R.id.iv_more).visibility = View.VISIBLE
        activity.findViewById<AppCompatImageView>(R.id.iv_more).isEnabled = true
    }
}
