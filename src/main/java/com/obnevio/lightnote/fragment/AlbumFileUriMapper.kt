/*
 * Turns an album file into a string by parsing its uriString as a Uri and printing that Uri back.
 */
package com.obnevio.lightnote.fragment

import android.net.Uri
import com.obnevio.album.bean.AlbumFile

internal object AlbumFileUriMapper : (AlbumFile) -> String {
    override fun invoke(albumFile: AlbumFile): String {
        return Uri.parse(albumFile.uriString).toString()
    }
}
