/*
 * Gives callers one place to read memos from the local Room database and to call the memo web API.
 * The DAO and the API service are both created lazily, so neither is built until a method first
 * needs it. Local queries are wrapped in try/catch and return Result.Success or Result.Failure.
 * Network calls go through safeCallApi and return its ResponseJson. Some queries return
 * MemoRelation lists and then fill in each item's referenceMemoRelation by looking up its first
 * referenced guid.
 */
package com.obnevio.lightnote.repository

import com.evernote.android.room.entity.MemoRelation
import com.evernote.android.room.entity.TagStatus
import com.obnevio.lightnote.bean.MemoCountBean
import com.obnevio.lightnote.bean.ResponseJson
import com.obnevio.lightnote.bean.ReviewSettingConfig
import com.obnevio.lightnote.bean.UserStats
import com.obnevio.lightnote.http.ServiceFactory
import com.obnevio.lightnote.http.safeCallApi
import com.obnevio.lightnote.repository.db.MemoSaver
import com.obnevio.lightnote.request.GetPublicUserProfilesRequest
import com.obnevio.lightnote.request.GetReviewSettingRequest
import com.obnevio.lightnote.request.ShareMemoRequest
import com.obnevio.lightnote.request.UpdateUserSettingRequest
import com.obnevio.lightnote.response.ReviewInfo
import com.obnevio.lightnote.response.SharePublicUserProfile
import result.Result

class MainMemoRepository {
    /**
     * The service comes from ServiceFactory on first access and is reused for every later call.
     */
    private val apiService by lazy { ServiceFactory.getService(UserMemoApi::class.java) }
    private val memoDao by lazy { MemoSaver.instance.getMemoDao() }

    // region Memo Queries
    fun getAllMemos(): Result<Throwable, List<MemoRelation>> = try {
        // Returns whatever findAudioMemos yields; any exception the DAO throws becomes a Failure
        // instead of propagating.
        Result.Success(memoDao.findAudioMemos())
    } catch (e: Throwable) {
        Result.Failure(e)
    }

    suspend fun getFollowWxStatus(): ResponseJson<Boolean> = safeCallApi { apiService.getFollowStatus() }

    fun getMemosByPrefix(prefix: String?): Result<Throwable, List<MemoRelation>> = try {
        // The trailing % makes this a prefix match, so "work" becomes the pattern "work%".
        Result.Success(memoDao.findByTagName("$prefix%"))
    } catch (e: Throwable) {
        Result.Failure(e)
    }

    fun getMemosByNamePrefixPaged(fullName: String, offset: Int, limit: Int): Result<Throwable, List<MemoRelation>> = try {
        // The offset and limit go straight to the DAO; for example, offset 20 with limit 20 asks
        // for the third page of twenty.
        Result.Success(memoDao.findTagMemosPaged("$fullName%", offset, limit))
    } catch (e: Throwable) {
        Result.Failure(e)
    }


    suspend fun getMemoCanShare(guid: String?): ResponseJson<Any> = safeCallApi { apiService.shareMemo(ShareMemoRequest(guid!!)) }

    /**
     * Each count comes from a separate DAO query, so the four numbers are not read as one
     * snapshot; "image/%" and "audio/%" match any subtype such as image/png.
     */
    fun getMemoCount() = MemoCountBean(
        memoNoteCount = memoDao.countByDeleted(TagStatus.ORDINARY.value),
        memoPhotoLibCount = memoDao.countResourcesByMime("image/%"),
        memoVoiceCount = memoDao.countResourcesByMime("audio/%"),
        memoRecycleBinCount = memoDao.countByDeleted(TagStatus.TRASHED.value)
    )

    /**
     * A null guid returns null without querying the DAO.
     */
    fun getMemoByGuid(guid: String?): MemoRelation? = guid?.let { memoDao.findByGuid(it) }

    suspend fun getMemoReviewList(): ResponseJson<List<ReviewInfo>> = safeCallApi { apiService.getMemoReviewList() }

    fun loadMemosWithReferences(): Result<Throwable, List<MemoRelation>> = try {
        // resolveReferences changes these same objects in place, so its return value is not needed
        // here.
        val memos = memoDao.findAllActive()
        resolveReferences(memos)
        Result.Success(memos)
    } catch (e: Throwable) {
        Result.Failure(e)
    }

    fun findMemoRelations(reference: String): Result<Throwable, List<MemoRelation>> = try {
        val relations = mutableListOf<MemoRelation>()
        relations.addAll(memoDao.findMemoRelations(reference))
        // The surrounding % turns the reference into a contains match. The results of both queries
        // are simply joined, with no duplicate removal.
        relations.addAll(memoDao.findByReference("%$reference%"))

        relations.forEach { relation ->
            val references = relation.memo.reference
            if (!references.isNullOrEmpty()) {
                // Only the first reference is resolved; any later entries are ignored.
                relation.referenceMemoRelation = getReferenceMemoRelation(references[0])
            }
        }
        Result.Success(relations)
    } catch (e: Throwable) {
        Result.Failure(e)
    }

    fun getReferenceMemoRelation(reference: String): MemoRelation? {
        return memoDao.findByGuid(reference)
    }

    // Attaches the first referenced memo to each relation and returns the same list.
    fun resolveReferences(memoRelationList: List<MemoRelation>): List<MemoRelation> {
        for (relation in memoRelationList) {
            val referenceGuid = relation.memo.reference
            // A null or empty reference list leaves referenceMemoRelation unchanged.
            if (!referenceGuid.isNullOrEmpty()) {
                relation.referenceMemoRelation = getReferenceMemoRelation(referenceGuid[0])
            }
        }
        return memoRelationList
    }

    fun getMemoRelationList(): Result<Throwable, List<MemoRelation>> = try {
        Result.Success(memoDao.findDeletedMemos())
    } catch (e: Throwable) {
        Result.Failure(e)
    }
    // endregion

    // region Review & Settings
    suspend fun getReviewSetting(settingType: Int): ResponseJson<ReviewSettingConfig> {
        return safeCallApi { apiService.getReviewSetting(GetReviewSettingRequest(settingType)) }
    }

    suspend fun getSharePublicProfile(userIds: Int): ResponseJson<SharePublicUserProfile> {
        return safeCallApi { apiService.getPublicProfile(GetPublicUserProfilesRequest(userIds)) }
    }

    suspend fun getUserStats(): Result<Throwable, UserStats?> = try {
        val result = safeCallApi { apiService.getUserStats() }
        // A non-success response becomes an exception carrying the server message, which the catch
        // below returns as a Failure.
        if (result.isSuccess()) Result.Success(result.data) else throw Exception(result.message)
    } catch (e: Throwable) {
        Result.Failure(e)
    }

    suspend fun updateUserSetting(request: UpdateUserSettingRequest?): ResponseJson<Any> =
        safeCallApi { apiService.updateUserSetting(request!!) }
    // endregion
}
