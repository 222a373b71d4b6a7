package listutil

import com.obnevio.album.bean.AlbumFile

/** Questions about the album's lists of files. */
object ListChecker {
    /** Whether every file of the list is checked; an empty or missing list counts as all checked. */
    @JvmStatic
    fun isAllChecked(files: List<AlbumFile>?): Boolean = files.orEmpty().all { it.isChecked }
}
