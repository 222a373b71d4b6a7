/*
 * Holds one upload's multipart body, service data and service type, and turns them into a Call
 * only when invoked, passing the same stored values each time.
 */
package com.obnevio.lightnote.repository.file

import com.obnevio.lightnote.bean.ResponseJson
import okhttp3.MultipartBody
import retrofit2.Call

internal class FileUploadLambda(
    private val api: MemoResourceApi,
    private val requestBody: MultipartBody,
    private val serviceData: String,
    private val serviceType: Int?
) : Function0<Call<ResponseJson<FileResultInfo>>> {
    override fun invoke(): Call<ResponseJson<FileResultInfo>> =
        api.uploadSingleFile(requestBody, serviceData, serviceType)
}
