/*
 * Declares suspending Retrofit endpoints for the user side of the memo service: stats, membership,
 * setting updates, follow status, sharing, the review list, review settings and public profiles.
 * Each is a POST returning ResponseJson of its own payload type, and those without a @Body
 * parameter send no body.
 */
package com.obnevio.lightnote.repository

import com.obnevio.lightnote.bean.ResponseJson
import com.obnevio.lightnote.bean.ReviewSettingConfig
import com.obnevio.lightnote.bean.UserStats
import com.obnevio.lightnote.http.CachedService
import com.obnevio.lightnote.membership.LightUserInfo
import com.obnevio.lightnote.request.GetPublicUserProfilesRequest
import com.obnevio.lightnote.request.GetReviewSettingRequest
import com.obnevio.lightnote.request.ShareMemoRequest
import com.obnevio.lightnote.request.UpdateUserSettingRequest
import com.obnevio.lightnote.response.ReviewInfo
import com.obnevio.lightnote.response.SharePublicUserProfile
import retrofit2.http.Body
import retrofit2.http.POST

interface UserMemoApi : CachedService {

    @POST("/third/memo/restful/v1/getUserStats")
    suspend fun getUserStats(): ResponseJson<UserStats>

    @POST("/third/memo/restful/v1/membership")
    suspend fun getMembership(): ResponseJson<LightUserInfo>

    @POST("/third/memo/restful/v1/updateUserSetting")
    suspend fun updateUserSetting(@Body request: UpdateUserSettingRequest): ResponseJson<Any>

    @POST("/third/memo/restful/v1/followStatus")
    suspend fun getFollowStatus(): ResponseJson<Boolean>

    /**
     * Same path as MemoActionApi.shareMemo, but suspends and returns the ResponseJson directly
     * instead of a Call.
     */
    @POST("/third/memo/restful/v1/sharedMemo")
    suspend fun shareMemo(@Body request: ShareMemoRequest): ResponseJson<Any>

    @POST("/third/memo/restful/v2/getMemoReviewList")
    suspend fun getMemoReviewList(): ResponseJson<List<ReviewInfo>>

    /**
     * Unlike the other endpoints here, this path lies under the public profile service rather than
     * the memo one.
     */
    @POST("/third/profile/public/restful/public-profile")
    suspend fun getPublicProfile(@Body request: GetPublicUserProfilesRequest): ResponseJson<SharePublicUserProfile>

    @POST("/third/memo/restful/v1/getReviewSetting")
    suspend fun getReviewSetting(@Body request: GetReviewSettingRequest): ResponseJson<ReviewSettingConfig>
}
