/*
 * Fetches the entity list and folds the outcome into a Result: the service is created on first
 * access through the lazy, the call runs through callApi, and any thrown error or unsuccessful
 * response ends as a Failure.
 */
package com.obnevio.lightnote.repository

import base.BaseRepository
import com.evernote.android.room.entity.EntityData
import com.obnevio.lightnote.bean.ResponseJson
import com.obnevio.lightnote.http.ServiceFactory
import com.obnevio.lightnote.http.callApi
import result.Result

class EntityListRepository : BaseRepository() {

    private val serviceLazy = lazy {
        ServiceFactory.getService(EntityApi::class.java)
    }

    private val entityApi: EntityApi
        get() = serviceLazy.value

    fun fetchEntityList(request: EntityListRequest): Result<Throwable, ResponseJson<List<EntityData>>> {
        return try {
            val response: ResponseJson<List<EntityData>> = callApi { entityApi.getListForEntity(request) }
            if (response.isSuccess()) {
                Result.Success(response)
            } else {
                // Throwing here lets the catch below turn an unsuccessful response into Failure; a
                // missing error gives an exception with a null message.
                throw Exception(response.error?.msg)
            }
        } catch (e: Throwable) {
            Result.Failure(e)
        }
    }
}
