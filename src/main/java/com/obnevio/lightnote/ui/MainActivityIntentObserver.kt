/*
 * Reacts to an Intent from the main activity's LiveData that carries a chosen note filter. It
 * updates the title, passes the filter to the memo view model and logs the change. The drawer is
 * closed on every emission, even when the intent is null or has no filter extra.
 */
package com.obnevio.lightnote.ui

import android.content.Intent
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.lifecycle.Observer
import com.obnevio.lightnote.R
import com.obnevio.lightnote.bean.FilterParam
import com.obnevio.lightnote.bean.NoteFilterType
import com.obnevio.lightnote.widget.GestureDrawerLayout
import logging.Logger
import android.util.Log

internal class MainActivityIntentObserver(private val activity: MemoMainActivity) : Observer<Intent> {

    override fun onChanged(intent: Intent?) {
        if (intent != null && intent.hasExtra("extra_note_type")) {    //根据回传的NoteFilterType切换内容
            // A type extra that is not a NoteFilterType throws here.
            val noteFilterType = intent.getSerializableExtra("extra_note_type") as NoteFilterType
            // May be null; a null filter parameter only matters for the filtered case below.
            val filterParam: FilterParam? = intent.getParcelableExtra("extra_filter_param")

            if (noteFilterType == NoteFilterType.ALL_NOTE) {//全部笔记
                activity.findViewById<TextView>(R.id.tv_title).setText(R.string.app_name)
            } else if (noteFilterType == NoteFilterType.FILTER_NOTE) {  //筛选笔记
                // A null filterParam or tagName becomes an empty key, which shows the app name.
                val key = filterParam?.tagName ?: ""
                if (key.isEmpty()) {
                    activity.findViewById<TextView>(R.id.tv_title).setText(R.string.app_name)
                } else {
                    // Drops the last character of the tag name, so a tagName of "abc" shows as
                    // "ab".
                    activity.findViewById<TextView>(R.id.tv_title).text =
                        key.subSequence(0, key.length - 1)
                }
            }

            // Runs for every filter type, including those that leave the title unchanged.
            activity.memoViewModel.updateShowType(noteFilterType, filterParam)
            val logger = Logger.DEFAULT
            // The check skips building the message string when INFO logging is off.
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "LightNoteMainActivity_ noteShowType is $noteFilterType")
            }
        }

        activity.findViewById<GestureDrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
    }
}
