package hh

import com.obnevio.library.bean.MaterialInfoBean

/** The screen that shows a library search's results. */
interface LibrarySearchView {
    fun onSearchResult(searchResult: ArrayList<MaterialInfoBean>)
}
