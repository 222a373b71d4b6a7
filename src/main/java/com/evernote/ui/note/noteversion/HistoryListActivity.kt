/*
 * Shows a note's saved versions in a RecyclerView fed by HistoryListViewModel. onCreate reads the
 * note guid, observes each load state and asks for the first page. Scrolling to the end asks for
 * the next page while no load runs. Each observed state either replaces or extends the shared
 * versions list, which the adapter reads for every row.
 */
package com.evernote.ui.note.noteversion

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.note.bean.NoteVersion
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R

/** The saved versions of a note, newest first, each with the users who edited it. */
class HistoryListActivity : AppCompatActivity() {

    /**
     * Owned by the activity and read by VersionAdapter; it changes only in the observer, which
     * then calls notifyDataSetChanged.
     */
    private val versions = mutableListOf<NoteVersion>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_note_history)
        title = getString(R.string.note_history)
        // Without a note guid the activity finishes and returns before any view or load is set up.
        val noteGuid = intent.getStringExtra(EXTRA_NOTE_GUID) ?: return finish()
        val model = ViewModelProvider(this)[HistoryListViewModel::class.java]
        val list: RecyclerView = findViewById(R.id.history_list)
        val empty: TextView = findViewById(R.id.history_empty)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = VersionAdapter()
        model.getVersionListState().observe(this) { state ->
            if (!state.isLoadMore) versions.clear()
            state.response?.data?.let { versions.addAll(it) }
            list.adapter!!.notifyDataSetChanged()
            empty.visibility = if (versions.isEmpty()) View.VISIBLE else View.GONE
            if (!state.isSuccess) ToastUtils.showToast(R.string.memo_net_error_tip)
        }
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                // dy > 0 keeps this to downward scrolls, and canScrollVertically(1) being false
                // means the end is reached. The loading check stops a second request while loading
                // is true.
                if (dy > 0 && !view.canScrollVertically(1) && model.getLoading().value != true) {
                    model.loadVersions(noteGuid, true)
                }
            }
        })
        model.loadVersions(noteGuid, false)
    }

    private inner class VersionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = versions.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_note_version, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val version = versions[position]
            holder.itemView.findViewById<TextView>(R.id.version_time).text = DateUtils.formatDateTime(
                this@HistoryListActivity, version.updated, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME)
            val portraits: RecyclerView = holder.itemView.findViewById(R.id.version_portraits)
            portraits.layoutManager = LinearLayoutManager(this@HistoryListActivity, RecyclerView.HORIZONTAL, false)
            // Each bind builds a new horizontal portrait list and starts the profile loads for
            // that version's users.
            val adapter = ItemHistoryPortraitAdapter(this@HistoryListActivity, version.userInfos)
            portraits.adapter = adapter
            adapter.loadProfiles()
        }
    }

    companion object {
        const val EXTRA_NOTE_GUID = "NOTE_GUID"

        @JvmStatic
        fun start(activity: Activity?, noteGuid: String?) {
            activity?.startActivity(Intent(activity, HistoryListActivity::class.java).putExtra(EXTRA_NOTE_GUID, noteGuid))
        }
    }
}
