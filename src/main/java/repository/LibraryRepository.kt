package repository

import com.google.gson.Gson
import com.obnevio.library.http.LibraryApi

/** The material library's data, read through the library service's api and parsed with gson. */
class LibraryRepository(private val api: LibraryApi, private val gson: Gson)
