/*
 * Declares the callback fired when an album file item at a given position is clicked.
 */
package app.album.listener;

import com.obnevio.album.bean.AlbumFile;

public interface AlbumFileClickListener {
    void onItemClick(AlbumFile album, int pisition);
}
