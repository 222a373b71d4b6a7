package com.obnevio.lightnote.ui

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import com.evernote.android.room.entity.MemoRelation
import com.google.gson.Gson
import com.obnevio.lightnote.R

class QuoteNoteObserver(private val activity: ReferenceNoteDetailActivity) : Observer<List<MemoRelation>> {
    override fun onChanged(it: List<MemoRelation>) {
        activity.relations.addAll(it)
        // A blank relation is inserted at index 1, so it is only added when the list already
        // holds at least one entry.
        if (activity.relations.isNotEmpty()) {
            activity.relations.add(1, MemoRelation())
        }
        activity.findViewById<RecyclerView>(R.id.rv_quote_note_detail).getAdapter()?.notifyDataSetChanged()
        AppUtils.logInfo("QuoteNoteDetailActivity_ quoteMemoDetailListLiveData is ${Gson().toJson(it)}")
    }
}
