package hh

import com.evernote.util.Global
import com.obnevio.library.bean.MaterialInfoBean
import com.obnevio.library.http.ApiClientProvider
import com.obnevio.library.http.LibraryApi
import app.gate.UserAgentInterceptor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Asks the material service for the first page of results of a keyword and hands them to the view;
 * an empty keyword or a failed request gives an empty list.
 */
class LibrarySearchPresenterImpl(private val view: LibrarySearchView) : LibrarySearchPresenter {

    override fun search(keyword: String) {
        if (keyword.isEmpty()) {
            view.onSearchResult(ArrayList())
            return
        }
        val token = Global.accountManager().account.info().authToken ?: ""
        ApiClientProvider.getApi().searchMaterials(token, LibraryApi.getAccountType(),
                UserAgentInterceptor.buildUserAgent(), keyword, "", 0f, PAGE_SIZE)
                .map { it.results ?: ArrayList<MaterialInfoBean>() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ view.onSearchResult(it) }, { view.onSearchResult(ArrayList()) })
    }

    companion object {
        private const val PAGE_SIZE = 100
    }
}
