package com.obnevio.lightnote.repository.file

import com.obnevio.lightnote.bean.ResponseJson
import okhttp3.x_2
import retrofit2.b_2

/**
 * The api is not touched at construction; each invoke makes a new uploadSingleFile call.
 */
internal class FileUploadLambda(
    private val api: MemoResourceApi,
    private val requestBody: x_2,
    private val serviceData: String,
    private val serviceType: Int?
) : Function0<b_2<ResponseJson<FileResultInfo>>> {
    override fun invoke(): b_2<ResponseJson<FileResultInfo>> =
        api.uploadSingleFile(requestBody, serviceData, serviceType)
}
