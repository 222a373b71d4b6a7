/*
 * Caches purchasable material records in a local SQLite database and finds or downloads their
 * asset files. initMaterialDB opens the single database handle that every query and write goes
 * through. Until it succeeds that handle is null, so the database calls do nothing and return
 * empty results or null. insertMaterials stores a server list together with its list version, and
 * markMaterialsPurchased and resetPurchasedStatus set or clear the hasPurchase flag. The read
 * methods rebuild MaterialVip objects through parseMaterial, and asset paths sit in a per-type
 * Material_VIP folder, first under the app root directory and then under the internal files
 * directory.
 */
package material.cache

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import app.theme.model.ThemeStatus
import app.theme.model.ThemeType
import app.util.AppUtils2
import com.evernote.Evernote
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.Global
import com.evernote.util.TextHighlightUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.lightnote.R
import com.obnevio.material.vip.common.bean.CloudFont
import com.obnevio.material.vip.common.bean.LargeImageTheme
import com.obnevio.material.vip.common.bean.LargeImageWaterMark
import com.obnevio.material.vip.common.bean.MaterialGroupData
import com.obnevio.material.vip.common.bean.MaterialListVersion
import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.material.vip.common.bean.ProfileBackground
import com.obnevio.utils.fromJson
import app.http.callback.FileDownloadCallback
import app.network.timeout.ErrorLogger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging.Logger
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

object MaterialManager {

    /**
     * Shared handle for material.db, set only by initMaterialDB. Every other database call uses a
     * safe call on it, so a null handle turns inserts and updates into no-ops and queries into
     * empty or null results.
     */
    private var database: SQLiteDatabase? = null

    /**
     * Maps a material to the material_table columns used by insertMaterials. hasPurchase is not
     * written here, so a CONFLICT_REPLACE insert gives that column its default instead of keeping
     * the old row's purchase flag.
     */
    private fun MaterialVip<Any?>.toContentValues(): ContentValues {
        val values = ContentValues()
        values.put("_id", id)
        values.put("title", title)
        values.put("type", materialType)
        values.put("price", price)
        values.put("description", description)
        values.put("thumbnailUrl", thumbnailUrl)
        values.put("usingLimit", usingLimit)
        values.put("content", content)
        values.put("materialSource", materialSource)
        values.put("version", version)
        values.put("productCode", productCode)
        values.put("status", status)
        values.put("purchaseType", purchaseType)
        values.put("serviceLevel", serviceLevel)
        values.put("assetFormat", assetFormat)
        values.put("publishId", publishId)
        values.put("materialCode", materialCode)
        // The map is stored as a JSON string and only when present; parseMaterial reads it back
        // with a Gson TypeToken of Map<Int?, Int?>.
        if (userLimitMap != null) {
            values.put("userLimitMap", Gson().toJson(userLimitMap))
        }
        values.put("extra", extra)
        return values
    }

    /**
     * Reads the row at the cursor's current position and does not move the cursor, so callers
     * position it first. materialType picks which class the JSON in content is decoded into. The
     * unchecked cast means the caller's T must match that class.
     */
    private fun <T> parseMaterial(cursor: Cursor, materialType: ThemeType): MaterialVip<T> {
        val material = MaterialVip<T>()
        material.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
        material.title = cursor.getString(cursor.getColumnIndexOrThrow("title"))
        material.materialType = cursor.getInt(cursor.getColumnIndexOrThrow("type"))
        material.assetFormat =
            cursor.getString(cursor.getColumnIndexOrThrow("assetFormat")) ?: ""
        material.price = cursor.getInt(cursor.getColumnIndexOrThrow("price"))
        material.description =
            cursor.getString(cursor.getColumnIndexOrThrow("description")) ?: ""
        material.thumbnailUrl =
            cursor.getString(cursor.getColumnIndexOrThrow("thumbnailUrl")) ?: ""
        material.usingLimit = cursor.getInt(cursor.getColumnIndexOrThrow("usingLimit"))
        material.content = cursor.getString(cursor.getColumnIndexOrThrow("content"))
        material.materialSource =
            cursor.getInt(cursor.getColumnIndexOrThrow("materialSource"))
        material.version = cursor.getString(cursor.getColumnIndexOrThrow("version")) ?: ""
        material.productCode =
            cursor.getString(cursor.getColumnIndexOrThrow("productCode")) ?: ""
        material.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"))
        material.purchaseType = cursor.getInt(cursor.getColumnIndexOrThrow("purchaseType"))
        material.serviceLevel = cursor.getInt(cursor.getColumnIndexOrThrow("serviceLevel"))
        material.extra = cursor.getString(cursor.getColumnIndexOrThrow("extra"))
        material.publishId = cursor.getInt(cursor.getColumnIndex("publishId"))
        material.materialCode =
            cursor.getString(cursor.getColumnIndex("materialCode")) ?: ""
        val userLimitMapString =
            cursor.getString(cursor.getColumnIndex("userLimitMap"))
        // A null or empty stored string leaves userLimitMap unset rather than parsing it.
        if (!TextHighlightUtil.isEmpty(userLimitMapString)) {
            val type = object : TypeToken<Map<Int?, Int?>?>() {}.type
            material.userLimitMap = Gson().fromJson(userLimitMapString, type)
        }
        // The flag is stored as an integer, and only the value 1 counts as purchased.
        material.hasPurchase = (cursor.getInt(cursor.getColumnIndex("hasPurchase")) == 1)
        // For example, a CLOUD_FONT row has its content parsed into CloudFont and a
        // HOME_BACKGROUND row into ProfileBackground. Any other type gets a null entity.
        material.entity = when (materialType) {
            ThemeType.CLOUD_FONT -> fromJson(material.content, CloudFont::class.java)
            ThemeType.SHARING_THEMES -> fromJson(
                material.content,
                LargeImageTheme::class.java
            )
            ThemeType.SHARING_WATER_MARK -> fromJson(
                material.content,
                LargeImageWaterMark::class.java
            )
            ThemeType.HOME_BACKGROUND -> fromJson(
                material.content,
                ProfileBackground::class.java
            )
            else -> null
        } as T
        return material
    }

    /**
     * Gives ".png" for an assetFormat of "png", and an empty suffix when the format is null or
     * blank, so file names then carry no extension.
     */
    private fun <T> MaterialVip<T>.getAssetSuffix(): String {
        return if (assetFormat.isNullOrBlank()) "" else ".${assetFormat}"
    }

    /**
     * Must run before the other database methods. On failure the error is only logged and the
     * handle keeps its previous value.
     */
    fun initMaterialDB() {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "MaterialManager_initMaterialDB")
        }
        runCatching {
            database =
                    DatabaseHelperProvider.get(
                            Evernote.getEvernoteApplicationContext(),
                            "material.db"
                    ).writableDatabase
        }.onFailure {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, it, "MaterialManager_initMaterialDB error:${it.message}")
            }
        }
    }

    /**
     * Sends a GET request for the asset and hands the result to the callback asynchronously
     * through enqueue.
     */
    fun downloadMaterial(
            context: Context,
            downloadUrl: String,
            callback: FileDownloadCallback
    ) {
        // With no network the callback gets code 404 and a generic communication error message,
        // and no request is sent.
        if (NetworkUtils.isNetworkUnreachable(context)) {
            callback.onFailure(404, context.getString(R.string.generic_communications_error))
            return
        }
        val builder = ErrorLogger.getClient().newGetRequest()
        // The same auth token goes under two header names, and an empty string is sent when the
        // account has no token.
        builder.addHeader("yxbj-auth-token", Global.accountManager().account.info().authToken ?: "")
        builder.addHeader("auth", Global.accountManager().account.info().authToken ?: "")
        builder.setUrl(downloadUrl)
        builder.enqueue(callback)
    }

    /**
     * Builds the target path for a downloaded asset and creates its folder if needed. For code
     * "abc" and assetFormat "png" the result is <rootDir>/Material_VIP/<type name>/abc.png.
     */
    fun <T> getMaterialFilePath(material: MaterialVip<T>, context: Context): String {
        val code = material.materialCode
        val suffix = material.getAssetSuffix()
        val sb = StringBuilder()
        val materialType = AppUtils2.fromTypeId(material.materialType)
        var path = ""
        try {
            path =
                    "${Global.file().rootDir}/Material_VIP/${materialType.name}"
            val folder = File(path)
            // mkdirs returning false does not throw, so the internal-directory fallback below runs
            // only when building or checking the external path raises an exception.
            if (!folder.isDirectory) {
                folder.mkdirs()
            }
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(
                        Log.ERROR,
                        null,
                        null,
                        "MaterialManager_create external material save dir error,error msg:${e.message}"
                )
            }
            // Fall back to the app's internal files directory
            try {
                path = "${context.filesDir.path}/Material_VIP/${materialType.name}"
                val folder = File(path)
                if (!folder.exists() || !folder.isDirectory) {
                    folder.mkdirs()
                }
            } catch (e: Exception) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(
                            Log.ERROR,
                            null,
                            null,
                            "MaterialManager_create internal material save dir error,error msg:${e.message}"
                    )
                }
            }
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "MaterialManager_save material path:$path")
            }
        }
        // If both directory attempts throw, path still holds whichever string was last assigned
        // and the file name is appended to it.
        return sb.append(path).append("/").append(code).append(suffix).toString()
    }

    /**
     * Writes the whole list and its list version in one transaction. An empty list returns before
     * anything is written, so the stored version stays unchanged.
     */
    fun insertMaterials(materials: ArrayList<MaterialVip<Any?>>, version: MaterialListVersion) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "MaterialManager_insertMaterials")
        }
        if (materials.size == 0) {
            return
        }
        runCatching {
            // setTransactionSuccessful is reached only if every insert below completes. Any
            // exception skips it, so endTransaction rolls back all rows and the version row
            // together.
            database?.beginTransaction()
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "MaterialManager_insertMaterials size:${materials.size}")
            }
            materials.forEach {
                val values = it.toContentValues()
                // CONFLICT_REPLACE lets a material already stored under the same key be
                // overwritten by the server copy.
                database?.insertWithOnConflict(
                        "material_table",
                        null,
                        values,
                        SQLiteDatabase.CONFLICT_REPLACE
                )
            }
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(
                        Log.INFO,
                        null,
                        null,
                        "MaterialManager_updateMaterialVersionInfo materialType:${version.type} materialListVersion:${version.version}"
                )
            }
            val contentValues = ContentValues()
            contentValues.put("material_type", version.type)
            contentValues.put("material_list_version", version.version)
            // Keeps one version row per material type under REPLACE. getMaterialListVersion reads
            // it back.
            database?.insertWithOnConflict(
                    "material_list_version_table",
                    null,
                    contentValues,
                    SQLiteDatabase.CONFLICT_REPLACE
            )
            database?.setTransactionSuccessful()
        }.onFailure {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "MaterialManager_error:${it.message}")
            }
        }.onSuccess {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "MaterialManager_insert material success")
            }
        }
        // Runs outside runCatching so the transaction is ended on both success and failure.
        database?.endTransaction()
    }

    /**
     * Sets hasPurchase to 1 row by row by _id, with no transaction. The first failed update
     * returns false at once, and rows already updated stay marked. Ids with no matching row change
     * nothing but still count as success.
     */
    fun markMaterialsPurchased(materials: ArrayList<MaterialVip<Any?>>): Boolean {
        materials.forEach {
            val values = ContentValues().apply {
                put("hasPurchase", 1)
            }
            runCatching {
                database?.updateWithOnConflict(
                        "material_table",
                        values,
                        "_id = ?",
                        arrayOf(it.id.toString()),
                        SQLiteDatabase.CONFLICT_REPLACE
                )
            }.onFailure {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "MaterialManager_error:${it.message}")
                }
                return false
            }.onSuccess {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "MaterialManager_insert material success")
                }
            }
        }
        return true
    }

    /**
     * Clears the purchase flag on every row that has it set. Failures are only logged.
     */
    fun resetPurchasedStatus() {
        runCatching {
            val values = ContentValues().apply {
                put("hasPurchase", 0)
            }
            database?.updateWithOnConflict(
                    "material_table",
                    values,
                    "hasPurchase = ?",
                    arrayOf("1"),
                    SQLiteDatabase.CONFLICT_REPLACE
            );
        }.onFailure {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(
                        Log.ERROR,
                        null,
                        null,
                        "MaterialManager_resetMaterialsPurchasedStatus fail! error msg:${it.message}"
                )
            }
        }.onSuccess {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "MaterialManager_resetMaterialsPurchasedStatus success!")
            }
        }
    }

    /**
     * Emits all materials of one type whose status is PRODUCTION or HISTORY as a single list. The
     * query runs on the IO scheduler and the result is delivered on the Android main thread.
     */
    fun <T> getMaterialsByType(materialType: ThemeType): Observable<ArrayList<MaterialVip<T>>> {
        return Observable.create<ArrayList<MaterialVip<T>>> {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "MaterialManager_getMaterials materialType:${materialType.type}")
            }
            val sql =
                    "select * from material_table where type=? and (status=? or status=?)"
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "MaterialManager_ getMaterialsByType sql:$sql")
            }
            val materials = ArrayList<MaterialVip<T>>()
            val selectionArgs = arrayOf(
                materialType.type.toString(),
                ThemeStatus.PRODUCTION.status.toString(),
                ThemeStatus.HISTORY.status.toString()
            )
            var cursor: Cursor? = null
            try {
                cursor = database?.rawQuery(sql, selectionArgs)
                // A null cursor, as when the database is not open, yields an empty list instead of
                // an error.
                if (cursor == null) {
                    it.onNext(materials)
                    return@create
                } else {
                    while (cursor.moveToNext()) {
                        materials.add(parseMaterial(cursor, materialType))
                    }
                }
                it.onNext(materials)
            } catch (e: Exception) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(
                            Log.ERROR,
                            null,
                            null,
                            "MaterialManager_ getMaterialVersionInfoByType error:${e.message}"
                    )
                }
                // On a failure the rows parsed so far are still emitted before the error is
                // signalled.
                it.onNext(materials)
                it.onError(e)
            } finally {
                cursor?.close()
                it.onComplete()
            }
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Returns the stored list version for the type, or an empty string when no row exists or the
     * database is not open. The query runs synchronously on the caller's thread.
     */
    fun getMaterialListVersion(materialType: ThemeType): String {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "MaterialManager_ getMaterialVersionInfo")
        }
        val sql =
                "select * from material_list_version_table where material_type=?"
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "MaterialManager_ getMaterialVersionInfoByType sql:$sql")
        }
        val selectionArgs = arrayOf(materialType.type.toString())
        var cursor: Cursor? = null
        var version = ""
        cursor = database?.rawQuery(sql, selectionArgs)
        cursor?.use {
            // Only the first row is read, and the REPLACE in insertMaterials keeps one row per
            // type.
            if (it.moveToFirst()) {
                version =
                        it.getString(it.getColumnIndexOrThrow("material_list_version"))
            }
        }
        return version
    }

    /**
     * Looks up one material by type and code on the caller's thread. It returns null when the
     * database is not open, nothing matches, or the query or parsing throws. If several rows
     * match, only the first is used.
     */
    fun <T> getMaterialByCode(
            materialType: ThemeType,
            materialCode: String
    ): MaterialVip<T>? {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "MaterialManager_getMaterials materialType:${materialType.type}")
        }
        val sql = "select * from material_table where type=? and materialCode=?"
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "MaterialManager_ getMaterialByCode sql:$sql")
        }
        val selectionArgs = arrayOf(materialType.type.toString(), materialCode)
        var cursor: Cursor? = null
        var material: MaterialVip<T>? = null
        try {
            cursor = database?.rawQuery(sql, selectionArgs)
            if (cursor == null) {
                return null
            }
            if (!cursor.moveToFirst()) {
                return null
            }
            material = parseMaterial(cursor, materialType)
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "MaterialManager_ getMaterialByCode error:${e.message}")
            }
        } finally {
            cursor?.close()
        }
        return material
    }

    /**
     * Checks the same two locations getMaterialFilePath writes to, external root first and then
     * internal files. It falls back to the id when materialCode is null and returns an empty
     * string when neither file exists.
     */
    fun <T> findLocalMaterialPath(material: MaterialVip<T>, context: Context): String {
        val suffix = material.getAssetSuffix()
        var path =
                "${Global.file().rootDir}/Material_VIP/${AppUtils2.fromTypeId(material.materialType).name}/${material.materialCode
                        ?: material.id}${suffix}"
        var file = File(path)
        if (file.exists()) {
            return file.path
        }
        path =
                "${context.filesDir.path}/Material_VIP/${AppUtils2.fromTypeId(material.materialType).name}/${material.materialCode
                        ?: material.id}${suffix}"
        file = File(path)
        if (file.exists()) {
            return file.path
        }
        return ""
    }

    /**
     * Reads a per-type JSON file from app-private storage and emits it as a MaterialGroupData, off
     * the main thread, with the result observed on the main thread.
     */
    fun getMaterialGroupInfo(materialType: ThemeType, context: Context): Observable<MaterialGroupData> {
        return Observable.create<MaterialGroupData> {
            var fis: FileInputStream? = null
            var br: BufferedReader? = null
            try {
                // AppUtils2.getGroupInfoKey supplies the file name, so whatever writes this file
                // must use the same key.
                val filename = AppUtils2.getGroupInfoKey(materialType)
                fis = context.openFileInput(filename)
                br = BufferedReader(InputStreamReader(fis))
                // A JSON string that parses to null makes the non-null assertion throw. The
                // general catch below then reports it as an error.
                it.onNext(fromJson(br.readText(), MaterialGroupData::class.java)!!)
            } catch (e: java.io.FileNotFoundException) {
                // A missing file is logged as a warning rather than an error, but subscribers
                // still receive it through onError.
                if (Logger.isLoggable(Log.WARN, null)) {
                    Logger.log(Log.WARN, null, null, "MaterialManager_material groupInfo file not found!")
                }
                it.onError(e)
            } catch (e: Exception) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "MaterialManager_getMaterialGroupInfo error msg:${e.message}")
                }
                it.onError(e)
            } finally {
                try {
                    fis?.close()
                    br?.close()
                } catch (e: Exception) {
                    if (Logger.isLoggable(Log.ERROR, null)) {
                        Logger.log(Log.ERROR, null, null, "MaterialManager_close fis ro bw error:${e.message}")
                    }
                }
                it.onComplete()
            }
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

}
