/*
 * Builds a delete request from the given resource ids and returns the deleteResource call,
 * unexecuted, each time it is invoked.
 */
package com.obnevio.lightnote.repository

import com.obnevio.lightnote.bean.ResponseJson
import retrofit2.Call

internal class DeleteResCall(private val api: MemoService, private val deleteResIds: List<String>) : Function0<Call<ResponseJson<Any>>> {

    override fun invoke(): Call<ResponseJson<Any>> {
        var paramList = DeleteResRequestParam(deleteResIds)
        return api.deleteResource(paramList)
    }

}
