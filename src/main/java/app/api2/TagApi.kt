/*
 * Declares Retrofit calls for customized tags; each posts a free-form HashMap body, returns a
 * ResponseJson wrapper and carries the same DISALLOW-TIP-NET-ERROR header.
 */
package app.api2

import com.evernote.android.room.entity.BelvoRo
import com.obnevio.lightnote.bean.ResponseJson
import com.obnevio.lightnote.bean.TagPageResponse
import com.obnevio.lightnote.bean.TopTagResponse
import com.obnevio.lightnote.http.CachedService
import java.util.HashMap
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface TagApi : CachedService {

    /**
     * 修改标签的置顶状态
     * */
    @Headers("DISALLOW-TIP-NET-ERROR: TRUE")
    @POST("/third/customized-tag/v1/saveStickTags")
    suspend fun saveStickTags(
        @Body param: HashMap<String, Any>
    ): ResponseJson<TopTagResponse>

    /**
     * The map's keys are not checked at compile time, and the reply wraps a BelvoRo room entity.
     */
    @Headers("DISALLOW-TIP-NET-ERROR: TRUE")
    @POST("/third/customized-tag/v1/updateTag")
    suspend fun updateTag(
        @Body param: HashMap<String, Any>
    ): ResponseJson<BelvoRo>


    /**
     * 用于标签增量同步
     */
    @Headers("DISALLOW-TIP-NET-ERROR: TRUE")
    @POST("/third/customized-tag/v1/getIncrementalTagList")
    suspend fun getIncrementalTagList(
        @Body param: HashMap<String, Any>
    ): ResponseJson<TagPageResponse>
}
