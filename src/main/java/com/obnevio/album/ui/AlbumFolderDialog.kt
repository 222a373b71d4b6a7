/*
 * Lists the album's folders in a vertical RecyclerView. A tap marks that folder as the checked
 * one, closes the dialog, and then passes the tapped view and position to the caller's listener.
 */
package com.obnevio.album.ui

import android.app.Activity
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.album.listener.ViewClickListener
import com.obnevio.album.adapter.AlbumFolderAdapter
import com.obnevio.album.bean.AlbumFolder
import com.obnevio.lightnote.R
import com.obnevio.share.dialog.ShareBaseDialog

/** The album's folders; picking one closes the dialog and goes to the listener. */
class AlbumFolderDialog(
    activity: Activity,
    private val folders: List<AlbumFolder>,
    private val listener: ViewClickListener
) : ShareBaseDialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.album_dialog_folder)
        val list = findViewById<RecyclerView>(R.id.album_folder_list)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = AlbumFolderAdapter(context, folders).apply {
            // Setting the flag by index clears every other folder, so exactly one is checked when
            // the position is in range. The listener runs after dismiss and gets the same
            // position.
            setOnItemClickListener(ViewClickListener { v, position ->
                folders.forEachIndexed { index, folder -> folder.isChecked = index == position }
                dismiss()
                listener.onViewClick(v, position)
            })
        }
    }
}
