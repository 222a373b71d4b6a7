/*
 * Declares the Retrofit GET that fetches one numbered page of a note's version history as an
 * unparsed response body.
 */
package com.evernote.ui.note.noteversion

import com.obnevio.lightnote.http.CachedService
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/** The service's history of a note. */
interface NoteVersionApi : CachedService {

    @GET("/third/note/versions")
    fun getNoteVersionList(@Query("noteGuid") noteGuid: String, @Query("page") page: Int): Call<ResponseBody>
}
