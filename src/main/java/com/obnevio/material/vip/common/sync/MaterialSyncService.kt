/*
 * Runs as a queued background job that refreshes locally stored material lists against the
 * account's service and then records which materials the account has purchased. Each job reads an
 * integer type from its intent. UNKNOWN fills pendingMaterials with five types, which
 * PendingMaterialSubscriber drains on an io thread; any other type goes through
 * MaterialTypeSubscriber. Both paths call updateMaterial, which compares the stored list version
 * with the server's, inserts newer material, and ends in finishMaterialUpdate, so the
 * purchased-material fetch follows the list update. Separately, group information for all five
 * types is requested asynchronously and written to private files.
 */
package com.obnevio.material.vip.common.sync

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import app.service2.ServiceRegistry
import com.evernote.Evernote
import app.http.callback.ResponseCallback
import com.evernote.android.service.EvernoteJobIntentService
import com.evernote.util.Global
import com.evernote.util.TextHighlightUtil
import com.google.gson.Gson
import com.obnevio.material.vip.common.bean.MaterialListVersion
import com.obnevio.material.vip.common.bean.PublishMaterialData
import com.obnevio.material.vip.common.bean.PublishMaterialResponseEntity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.HttpURLConnection
import logging.Logger
import material.cache.MaterialManager
import app.network.timeout.ErrorLogger
import okhttp3.Response
import org.json.JSONObject
import app.theme.model.ThemeType
import app.util.AppUtils2
import java.io.BufferedWriter
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean
import android.util.Log

class MaterialSyncService : EvernoteJobIntentService() {

    /**
     * Work queue for the all-types path: onHandleWork fills it, and PendingMaterialSubscriber
     * polls it until empty on an io thread, so it must be filled before the Observable is
     * subscribed.
     */
    internal val pendingMaterials = LinkedList<ThemeType>()

    companion object {
        private val sTitleAlbumChange = AtomicBoolean(false)

        /** Queues a refresh of one material type; UNKNOWN refreshes all five. */
        @JvmStatic
        fun syncMaterials(materialType: ThemeType) {
            // Schedules the job with the application context. The third argument is the job id,
            // taken from the service registry, and the intent carries the type's integer id under
            // material_type, which onHandleWork reads back.
            JobIntentService.enqueueWork(Evernote.getEvernoteApplicationContext(), MaterialSyncService::class.java,
                    ServiceRegistry.getServices().getValue(MaterialSyncService::class.java), Intent().putExtra("material_type", materialType.type))
        }
    }

    override fun onHandleWork(intent: Intent) {
        // Prepares the material database before updateMaterial does any version lookup or insert
        // on the io thread.
        MaterialManager.initMaterialDB()
        // A missing extra falls back to UNKNOWN, so an intent without a type triggers the full
        // refresh.
        val type = intent.getIntExtra("material_type", ThemeType.UNKNOWN.type)
        if (type == ThemeType.UNKNOWN.type) {
            // These five types are updated in this order, and the same five receive group info
            // requests below.
            pendingMaterials.addAll(
                listOf(
                    ThemeType.IMAGE,
                    ThemeType.CLOUD_FONT,
                    ThemeType.HOME_BACKGROUND,
                    ThemeType.SHARING_THEMES,
                    ThemeType.SHARING_WATER_MARK
                )
            )
            val logger = Logger.instance
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "MaterialSyncService_updateAllMaterial start!")
            }
            // subscribeOn moves the blocking network work onto an io thread and subscribe returns
            // at once, so onHandleWork goes on to the group info requests without waiting; the
            // outcome is logged on the main thread.
            Observable.create(PendingMaterialSubscriber(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(UpdateAllSuccessConsumer, UpdateAllErrorConsumer)
        } else {
            // Turns the integer id back into a ThemeType for the single-type update.
            val materialType = AppUtils2.fromTypeId(type)
            val logger = Logger.instance
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "MaterialSyncService_updateMaterialWithType start!")
            }
            // This subscriber passes no callback, so updateMaterial itself fetches purchased
            // materials once this type is done.
            Observable.create(MaterialTypeSubscriber(this, materialType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MaterialTypeSuccessConsumer, MaterialTypeErrorConsumer)
        }
        // Group info is refreshed for all five types whatever type the job was for, and each call
        // only enqueues a request and returns.
        updateMaterialGroupInfo(ThemeType.CLOUD_FONT)
        updateMaterialGroupInfo(ThemeType.IMAGE)
        updateMaterialGroupInfo(ThemeType.HOME_BACKGROUND)
        updateMaterialGroupInfo(ThemeType.SHARING_THEMES)
        updateMaterialGroupInfo(ThemeType.SHARING_WATER_MARK)
    }

    /**
     * 更新素材
     */
    internal fun updateMaterial(
        materialType: ThemeType,
        callback: (() -> Unit)?
    ) {
        val logger = Logger.instance
        if (logger.isLoggable(Log.INFO, null)) {
            logger.log(Log.INFO, null, null, "MaterialSyncService_update material $materialType start!")
        }
        // Each return path below and the catch block end in finishMaterialUpdate, so a null
        // callback still leads to the purchased-material fetch and a given callback still runs.
        try {
            val materialManager = MaterialManager
            val responseEntity: PublishMaterialResponseEntity?
            val version = materialManager.getMaterialListVersion(materialType)
            val lastMaterialResponse = requestLastMaterial(
                materialType,
                version
            )

            // Getting no response skips parsing but still completes the update through
            // finishMaterialUpdate.
            if (lastMaterialResponse == null) {
                finishMaterialUpdate(callback)
                return
            }

            // Only an HTTP 200 with a body is parsed; any other status has its body closed before
            // returning.
            if (lastMaterialResponse.code() == HttpURLConnection.HTTP_OK && lastMaterialResponse.body() != null) {
                responseEntity = Gson().fromJson(lastMaterialResponse.body()!!.string(), PublishMaterialResponseEntity::class.java)
            } else {
                lastMaterialResponse.body()?.close()
                finishMaterialUpdate(callback)
                return
            }
            // A reply without a result object is logged and nothing is stored.
            val lastMaterialVersion = responseEntity?.result
            if (lastMaterialVersion != null) {
                // Matching versions mean the local list is current and nothing is written. For
                // example, stored 7 and server 7 leaves the database untouched, while stored 7 and
                // server 8 with items inserts them tagged with version 8.
                if (TextHighlightUtil.contentEquals(version, lastMaterialVersion.version)) {
                    if (logger.isLoggable(Log.INFO, null)) {
                        logger.log(Log.INFO, null, null, "MaterialSyncService_request material need not update!")
                    }
                } else {
                    if (logger.isLoggable(Log.INFO, null)) {
                        logger.log(Log.INFO, null, null, "MaterialSyncService_request material need update!")
                    }
                    // A changed version with an empty material list is only warned about, so the
                    // stored version is not replaced and the next sync asks again.
                    if (lastMaterialVersion.material.isNotEmpty()) {
                        materialManager.insertMaterials(
                            lastMaterialVersion.material,
                            MaterialListVersion(materialType.type, lastMaterialVersion.version)
                        )
                    } else if (logger.isLoggable(Log.WARN, null)) {
                        logger.log(
                            5, null, null,
                            "MaterialSyncService_request material version not equals but material is empty!"
                        )
                    }
                }
            } else if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "MaterialSyncService_request material response is null")
            }
            finishMaterialUpdate(callback)
        } catch (throwable: Throwable) {
            if (logger.isLoggable(Log.ERROR, null)) {
                logger.log(Log.ERROR, null, null, "MaterialSyncService_update material error:$throwable")
            }
            finishMaterialUpdate(callback)
        }
    }

    /**
     * Chooses the follow-up. Batch runs pass a callback and fetch purchases once after the loop,
     * while single-type runs pass null and fetch them here.
     */
    private fun finishMaterialUpdate(callback: (() -> Unit)?) {
        if (callback != null) {
            callback.invoke()
        } else {
            fetchPurchasedMaterial()
        }
    }

    /**
     * 拉取购买状态的素材
     */
    internal fun fetchPurchasedMaterial() {
        val logger = Logger.instance
        if (logger.isLoggable(Log.INFO, null)) {
            logger.log(Log.INFO, null, null, "MaterialSyncService_getPurchasedMaterial  start!")
        }
        // Blocking call on the current thread, which is the io thread when reached through either
        // subscriber.
        val response = updatePurchasedStatus()
        if (response?.body() != null) {
            try {
                val responseEntity = Gson().fromJson(response.body()!!.string(), PublishMaterialData::class.java)
                // Purchase flags are cleared and then set only for the returned materials, and
                // only when that list is non-empty, so an empty or unparsable reply leaves earlier
                // flags as they were.
                if (responseEntity != null && responseEntity.material.isNotEmpty()) {
                    val materialManager = MaterialManager
                    materialManager.resetPurchasedStatus()
                    val isSuccess = materialManager.markMaterialsPurchased(responseEntity.material)
                    if (isSuccess) {
                        if (logger.isLoggable(Log.INFO, null)) {
                            logger.log(Log.INFO, null, null, "MaterialSyncService_update PurchasedMaterial success!")
                        }
                    } else if (logger.isLoggable(Log.INFO, null)) {
                        logger.log(Log.INFO, null, null, "MaterialSyncService_update PurchasedMaterial fail!")
                    }
                } else if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, "MaterialSyncService_getPurchasedMaterial  is empty!")
                }
            } catch (throwable: Throwable) {
                if (logger.isLoggable(Log.ERROR, null)) {
                    logger.log(
                        6, null, null,
                        "MaterialSyncService_getPurchasedMaterial  error msg is:${throwable.message}!"
                    )
                }
            }
        } else if (logger.isLoggable(Log.INFO, null)) {
            logger.log(Log.INFO, null, null, "MaterialSyncService_updatePurchasedStatus  error response is null!")
        }
    }

    /**
     * Posts a body holding only the client field, with the account's auth token as header or an
     * empty string when there is none, and blocks until the response or null comes back.
     */
    private fun updatePurchasedStatus(): Response? {
        val jsonObject = JSONObject()
        jsonObject.put("client", 3)
        val request = ErrorLogger.getInstance().newPostRequest()
        request.addHeader("auth", Global.accountManager().account.info().authToken ?: "")
        request.setMediaType(jsonObject.toString())
        request.setUrl(Global.accountManager().account.info().serviceUrl + "/third/official-material-service/material/getPurchasedMaterial")
        return request.execute()
    }

    /**
     * 请求最新素材
     */
    private fun requestLastMaterial(materialType: ThemeType, version: String?): Response? {
        // The body carries the type id, the client field and the stored version, and the URL is
        // built from the signed-in account's service URL.
        val jsonObject = JSONObject()
        jsonObject.put("materialType", materialType.type)
        jsonObject.put("client", 3)
        jsonObject.put("version", version)
        val apiUrl = Global.accountManager().account.info().serviceUrl + "/third/official-material-service/material/getlastMaterial"
        val request = ErrorLogger.getInstance().newPostRequest()
        request.addHeader("auth", Global.accountManager().account.info().authToken
            ?: "")
        request.setMediaType(jsonObject.toString())
        request.setUrl(apiUrl)
        // Runs synchronously and returns the raw response, leaving its body for updateMaterial to
        // read or close.
        return request.execute()
    }

    /**
     * 更新素材分组信息
     */
    private fun updateMaterialGroupInfo(materialType: ThemeType) {
        // These callbacks run after the async request finishes and capture materialType, so each
        // reply is saved under that type's file.
        val responseCallback = object : ResponseCallback() {
            override fun onFailure(statusCode: Int, msg: String?) {
                val logger = Logger.instance
                if (logger.isLoggable(Log.ERROR, null)) {
                    logger.log(
                        6, null, null,
                        "MaterialSyncService_updateCloudFontMaterialGroupInfo  error statusCode:" + statusCode + " error msg:" + msg + "!"
                    )
                }
            }

            override fun onSuccess(statusCode: Int, msg: String?) {
                val logger = Logger.instance
                // Saving requires both status 200 and a non-empty body; anything else is only
                // logged as a warning.
                if (statusCode == HttpURLConnection.HTTP_OK && !TextHighlightUtil.isEmpty(msg)) {
                    if (logger.isLoggable(Log.INFO, null)) {
                        logger.log(
                            4, null, null,
                            "MaterialSyncService_updateCloudFontMaterialGroupInfo successful  statusCode:$statusCode"
                        )
                    }
                    val context = this@MaterialSyncService.applicationContext
                    // The file name is derived from the type, so each of the five types keeps its
                    // own group info file.
                    val name = AppUtils2.getGroupInfoKey(materialType)
                    val result = msg!!
                    var stream: FileOutputStream? = null
                    var writer: BufferedWriter? = null
                    try {
                        // MODE_PRIVATE replaces any earlier content, so the file holds the reply
                        // from the last successful write.
                        stream = context.openFileOutput(name, Context.MODE_PRIVATE)
                        writer = BufferedWriter(OutputStreamWriter(stream))
                        writer.write(result)
                        writer.flush()
                    } catch (e: Exception) {
                        if (logger.isLoggable(Log.ERROR, null)) {
                            logger.log(
                                6, null, null,
                                "MaterialManager_updateCloudFontMaterialGroupInfo error msg:" + e.message
                            )
                        }
                    } finally {
                        stream?.close()
                        writer?.close()
                    }
                } else if (logger.isLoggable(Log.WARN, null)) {
                    logger.log(
                        5, null, null,
                        "MaterialSyncService_updateCloudFontMaterialGroupInfo error statusCode:$statusCode response:$msg"
                    )
                }
            }
        }
        // The group request body uses the key type rather than materialType, plus the client
        // field.
        val jsonObject = JSONObject()
        jsonObject.put("type", materialType.type)
        jsonObject.put("client", 3)
        val apiUrl = Global.accountManager().account.info().serviceUrl + "/third/official-material-service/material/getlastGroup"
        val logger = Logger.instance
        if (logger.isLoggable(Log.INFO, null)) {
            logger.log(Log.INFO, null, null, "MaterialManager_ updateMaterialGroupInfo url$apiUrl")
        }
        val request = ErrorLogger.getInstance().newPostRequest()

        request.addHeader(
            "auth",
            Global.accountManager().account.info().authToken
                ?: ""
        )
        request.setMediaType(jsonObject.toString())
        request.setUrl(apiUrl)
        // Asynchronous, unlike the blocking execute calls used for lists and purchases.
        request.enqueue(responseCallback)
    }
}
