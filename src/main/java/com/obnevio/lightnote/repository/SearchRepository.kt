/*
 * Wraps search endpoints in Result values so callers get either data or a Throwable instead of an
 * exception. Each method runs its request through callSearchApi, treats isSearchSuccess as
 * success, turns a failed response into an Exception carrying the server's error message, and
 * catches anything thrown on the way.
 */
package com.obnevio.lightnote.repository

import com.evernote.android.room.entity.Memo
import com.obnevio.lightnote.bean.ResponseSearchJson
import com.obnevio.lightnote.http.ServiceFactory
import com.obnevio.lightnote.http.callSearchApi
import com.obnevio.lightnote.request.SearchRequest
import base.BaseRepository
import result.Result

class SearchRepository : BaseRepository() {
    /**
     * Created on first use, so constructing the repository does no service lookup.
     */
    private val api by lazy {
        ServiceFactory.getService(SearchApi::class.java)
    }

    /**
     * Sends content to deleteSearchHistory and reports success only as true; a missing error
     * message yields an Exception with a null message.
     */
    fun checkContent(content: String): Result<Throwable, Boolean>{
        try {
            val responseJson: ResponseSearchJson<Boolean> = callSearchApi {
                api.deleteSearchHistory(content)
            }
            if(responseJson.isSearchSuccess()){
                return Result.Success(true)
            } else {
                return Result.Failure(Exception(responseJson.error?.msg))
            }

        }catch (e: Throwable) {
            return Result.Failure(e)
        }
    }

    fun searchMemos(
        searchRequest: SearchRequest
    ): Result<Throwable, List<Memo>> {
        try {
            val responseJson = callSearchApi {
                api.searchMemos(
                    "memo",
                    searchRequest.keyword,
                    searchRequest.filter,
                    "",
                    searchRequest.pageNumber,
                    searchRequest.pageSize
                )
            }
            // Null data becomes an empty list, so success never carries null.
            return if (responseJson.isSearchSuccess()) Result.Success(responseJson.data.orEmpty()) else Result.Failure(Exception(responseJson.error?.msg))
        } catch (throwable: Throwable) {
            return Result.Failure(throwable)
        }
    }

    fun getSuggestions(): Result<Throwable, ArrayList<String>> {
        try {
            val responseJson = callSearchApi {
                api.getSearchHistory()
            }
            // Null history likewise becomes an empty ArrayList.
            return if (responseJson.isSearchSuccess()) Result.Success(responseJson.data ?: ArrayList()) else Result.Failure(Exception(responseJson.error?.msg))
        } catch (throwable: Throwable) {
            return Result.Failure(throwable)
        }
    }
}
