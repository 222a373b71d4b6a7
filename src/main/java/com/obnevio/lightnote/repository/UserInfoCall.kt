/*
 * Returns the getUserInfo call from the given service each time it is invoked, without executing
 * it.
 */
package com.obnevio.lightnote.repository

import com.obnevio.lightnote.bean.ResponseJson
import com.obnevio.lightnote.bean.UserInfoBean
import retrofit2.Call

internal class UserInfoCall(private val api: MemoService) : Function0<Call<ResponseJson<UserInfoBean>>> {

    override fun invoke(): Call<ResponseJson<UserInfoBean>> {
        return api.getUserInfo()
    }

}
