/*
 * Forwards clicks from folder view holders to the owning AlbumFolderAdapter's listener, read at
 * click time.
 */
package com.obnevio.album.adapter;

import android.view.View;

import app.album.listener.ViewClickListener;

class FolderClickRelay implements ViewClickListener {

    final AlbumFolderAdapter folderAdapter;

    FolderClickRelay(AlbumFolderAdapter folderAdapter) {
        this.folderAdapter = folderAdapter;
    }

    @Override
    public void onViewClick(View v, int position) {
        // Clicks are dropped while no listener is set.
        if(folderAdapter.clickListener!=null){
            folderAdapter.clickListener.onViewClick(v,position);
        }
    }
}
