package app.api2

import com.evernote.android.room.entity.BelvoRo
import com.obnevio.lightnote.bean.ResponseJson
import com.obnevio.lightnote.bean.TagPageResponse
import com.obnevio.lightnote.bean.TopTagResponse
import com.obnevio.lightnote.http.CachedService
import java.util.HashMap
import po.a_2
import po.k_2
import po.o_2

interface TagApi : CachedService {

    /**
     * 修改标签的置顶状态
     * */
    @k_2("DISALLOW-TIP-NET-ERROR: TRUE")
    @o_2("/third/customized-tag/v1/saveStickTags")
    suspend fun saveStickTags(
        @a_2 param: HashMap<String, Any>
    ): ResponseJson<TopTagResponse>

    @k_2("DISALLOW-TIP-NET-ERROR: TRUE")
    @o_2("/third/customized-tag/v1/updateTag")
    suspend fun updateTag(
        @a_2 param: HashMap<String, Any>
    ): ResponseJson<BelvoRo>


    /**
     * 用于标签增量同步
     */
    @k_2("DISALLOW-TIP-NET-ERROR: TRUE")
    @o_2("/third/customized-tag/v1/getIncrementalTagList")
    suspend fun getIncrementalTagList(
        @a_2 param: HashMap<String, Any>
    ): ResponseJson<TagPageResponse>
}
