/*
 * Retrofit contract for memo resources: a multipart single-file upload that answers with a
 * ResponseJson of FileResultInfo, and a raw download.
 */
package com.obnevio.lightnote.repository.file

import com.obnevio.lightnote.bean.ResponseJson
import com.obnevio.lightnote.http.CachedService
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface MemoResourceApi : CachedService {

    @POST("/files/common-services/uploaded/single")
    fun uploadSingleFile(
        @Body requestBody: RequestBody,
        @Query("serviceData") serviceData: String?,
        @Query("serviceType") serviceType: Int?
    ): Call<ResponseJson<FileResultInfo>>

    @Streaming
    @GET
    fun download(@Url url: String): Call<ResponseBody>
}
