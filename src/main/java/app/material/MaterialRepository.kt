/*
 * Exposes the local library_data table as RxJava Observables: each public method wraps one
 * database read or write, or a task object, in Observable.create, so nothing runs until something
 * subscribes. The inline builders catch their own exceptions and emit one fallback item before
 * onComplete: UNKNOWN, an empty list, false or -1. Subscribers of those builders therefore
 * normally see a single value and no error. Writes open a transaction on the current account's
 * writable database and end it whether the DAO call returns or throws. saveMaterial checks for a
 * row with the same resource hash and name before choosing to report a duplicate, reuse an
 * inactive row or insert, and loadDirtyMaterials tags each dirty row with the sync Operation it
 * needs.
 */
package app.material

import android.text.TextUtils
import com.evernote.util.AppComponents
import com.evernote.util.TextHighlightUtil
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.MaterialInfoBean
import com.obnevio.library.bean.Operation
import com.obnevio.lightnote.widget.calendar.CalendarUtils
import engine.EngineFlags
import app.prefs.getMaterialFilePath
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.schedulers.Schedulers
import constants.HttpResultCode
import com.obnevio.library.constants.SyncState
import logging.Logger
import java.io.File
import android.util.Log

/**
 * The object holds no state of its own; each inline query fetches the database helper from
 * AppComponents.accountManager() at subscription time, so results follow whichever account is
 * current then.
 */
object MaterialRepository {

    /**
     * Runs CheckMaterialExistsTask on the subscribing thread. An error is first given to
     * MaterialErrorHandler, and if that handler itself throws, the combined error is caught by
     * onErrorReturnItem and the stream emits false.
     */
    fun checkMaterialExists(material: Material?): Observable<Boolean> {
        return Observable.create(
            CheckMaterialExistsTask(material)
        ).onErrorReturn(MaterialErrorHandler(material)).onErrorReturnItem(false)
    }

    /**
     * Any error from the task becomes a single false, so a subscriber cannot tell a failure from a
     * false answer; no scheduler is set here.
     */
    fun isMaterialActive(material: Material?): Observable<Boolean> {
        return Observable.create(
            IsMaterialActiveTask(material)
        ).onErrorReturnItem(false)
    }

    /**
     * Same error handling as isMaterialActive: a failure in IsMaterialDeletedTask is reported as
     * false.
     */
    fun isMaterialDeleted(material: Material?):Observable<Boolean>{
        return Observable.create(
            IsMaterialDeletedTask(material)
        ).onErrorReturnItem(false)
    }

    /**
     * Emits one HttpResultCode and completes on the io scheduler. MATERIAL_EXISTS means an active
     * row with the same name and hash exists. SUCCESS follows an update of an inactive match or an
     * insert. UNKNOWN follows a negative DAO result or any exception.
     */
    fun saveMaterial(material: Material): Observable<HttpResultCode> {
        return Observable.create(
            ObservableOnSubscribe<HttpResultCode> { emitter ->
                try {
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(
                            4, null, null,
                            "material.name = ${material.name}, material.resourceHash = ${material.resourceHash}"
                        )
                    }
                    val databaseHelper =
                        AppComponents.accountManager().account.databaseHelper

                    val readableDatabase = databaseHelper.readableDatabase
                    // These hold values from the last row visited; after the loop they are only
                    // read when hasSameMaterialInDb is true, so they then describe the matching
                    // row.
                    var materialId: String? = ""
                    var hasSameMaterialInDb = false
                    var active = true

                    // Rows are selected by hash only, and the loop also compares names, so a file
                    // with the same content but a different name does not match and is inserted as
                    // a new row. use closes the cursor, and a null cursor skips straight to the
                    // insert branch.
                    readableDatabase.rawQuery(
                        "SELECT * FROM library_data WHERE `resource_hash` = ?",
                        arrayOf(material.resourceHash)
                    )?.use {
                        if (Logger.isLoggable(Log.INFO, null)) {
                            Logger.log(Log.INFO, null, null, "cursor count = ${it.count}")
                        }
                        while (it.moveToNext()) {
                            // A missing column makes getColumnIndexOrThrow throw; that reaches the
                            // outer catch and the result is UNKNOWN.
                            val materialIdCol = it.getColumnIndexOrThrow("guid")
                            val fileNameCol = it.getColumnIndexOrThrow("name")
                            val resourceHashCol = it.getColumnIndexOrThrow("resource_hash")
                            val activeCol = it.getColumnIndexOrThrow("active")

                            materialId = it.getString(materialIdCol)
                            val localFileName = it.getString(fileNameCol)
                            val localResourceHash = it.getString(resourceHashCol)
                            active = it.getInt(activeCol) == 1
                            if (Logger.isLoggable(Log.INFO, null)) {
                                Logger.log(
                                    4, null, null,
                                    "localMaterialId = $materialId, localFileName = $localFileName, " +
                                            "localResourceHash = $localResourceHash, active = $active"
                                )
                            }
                            // Example: incoming name a.pdf with hash H, and rows (guid 1, b.pdf,
                            // H, active 1) then (guid 2, a.pdf, H, active 0). The first fails the
                            // name test and the second matches, so the loop stops with materialId
                            // 2 and active false, and the reuse branch runs.
                            if (TextHighlightUtil.contentEquals(
                                    material.name,
                                    localFileName
                                ) &&
                                TextHighlightUtil.contentEquals(
                                    material.resourceHash,
                                    localResourceHash
                                )
                            ) {
                                hasSameMaterialInDb = true
                                break
                            }
                        }
                    }

                    if (hasSameMaterialInDb) {
                        // An active match is reported without writing anything.
                        if (active) {
                            emitter.onNext(HttpResultCode.MATERIAL_EXISTS)
                            emitter.onComplete()
                        } else {
                            // 复用已存在但未激活的记录
                            material.createTime = System.currentTimeMillis()
                            // updateTime takes its own clock reading, so it can be a millisecond
                            // past createTime; clientUpdateTime copies it, so those two always
                            // agree.
                            material.updateTime = System.currentTimeMillis()
                            material.clientUpdateTime = material.updateTime
                            // The material takes the guid of the matched row before it is passed
                            // to MaterialDao.updateMaterial.
                            material.materialId = materialId
                            // active and dirty both come from the same check,
                            // EngineFlags.getFlag(2) passed to CalendarUtils.isStateOne.
                            material.active = CalendarUtils.isStateOne(EngineFlags.getFlag(2))
                            material.dirty = CalendarUtils.isStateOne(EngineFlags.getFlag(2))
                            // Errors in this block are logged at ERROR and reported as UNKNOWN
                            // here; they do not reach the outer catch.
                            try {
                                val writableDatabase =
                                    AppComponents.accountManager().account.databaseHelper.writableDatabase
                                writableDatabase.beginTransaction()
                                // If the DAO throws, the transaction ends without
                                // setTransactionSuccessful, so SQLite rolls it back before the
                                // exception is rethrown.
                                val rowAffected = try {
                                    MaterialDao.updateMaterial(writableDatabase, material)
                                } catch (ex: Exception) {
                                    writableDatabase.endTransaction()
                                    throw ex
                                }
                                if (Logger.isLoggable(Log.INFO, null)) {
                                    Logger.log(Log.INFO, null, null, "updateMaterial rowsAffected = $rowAffected")
                                }

                                // Any count of zero or more, including 0, maps to SUCCESS; only a
                                // negative value maps to UNKNOWN.
                                val result = if (rowAffected > -1) {
                                    HttpResultCode.SUCCESS
                                } else {
                                    HttpResultCode.UNKNOWN
                                }
                                // The transaction is marked successful once the DAO call returns,
                                // whichever code was chosen.
                                writableDatabase.setTransactionSuccessful()
                                writableDatabase.endTransaction()

                                emitter.onNext(result)
                                emitter.onComplete()
                            } catch (ex: Exception) {
                                Logger.logThrowable(Log.ERROR, null, ex, null)
                                emitter.onNext(HttpResultCode.UNKNOWN)
                                emitter.onComplete()
                            }
                        }
                    } else {
                        // No row matches both name and hash: the insert runs in its own
                        // transaction, and a negative row id maps to UNKNOWN.
                        val writableDatabase =
                            AppComponents.accountManager().account.databaseHelper.writableDatabase
                        writableDatabase.beginTransaction()
                        val insertedRowId = try {
                            MaterialDao.insertMaterial(writableDatabase, material)
                        } catch (ex: Exception) {
                            writableDatabase.endTransaction()
                            throw ex
                        }
                        if (Logger.isLoggable(Log.INFO, null)) {
                            Logger.log(
                                4, null, null,
                                "insert materialId = ${material.materialId}, insertedRowId = $insertedRowId"
                            )
                        }
                        val result = if (insertedRowId > -1) {
                            HttpResultCode.SUCCESS
                        } else {
                            HttpResultCode.UNKNOWN
                        }
                        writableDatabase.setTransactionSuccessful()
                        writableDatabase.endTransaction()

                        emitter.onNext(result)
                        emitter.onComplete()
                    }
                } catch (ex: Exception) {
                    // Catches query failures and the DAO exceptions rethrown by the insert path,
                    // logging them only at INFO level.
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "insertMaterial ex = $ex")
                    }
                    emitter.onNext(HttpResultCode.UNKNOWN)
                    emitter.onComplete()
                }
            }
        ).subscribeOn(Schedulers.io())
    }

    /**
     * Emits every row with active = 1, built by MaterialDao.queryMaterials. An empty list can mean
     * either no active rows or a failure.
     */
    fun loadActiveMaterials(): Observable<ArrayList<Material>> {
        return Observable.create(
            ObservableOnSubscribe<ArrayList<Material>> { emitter ->
                try {
                    val databaseHelper =
                        AppComponents.accountManager().account.databaseHelper
                    val readableDatabase = databaseHelper.readableDatabase
                    val cursor = readableDatabase.rawQuery(
                        "SELECT * FROM library_data  WHERE `active` = 1", null
                    )
                    emitter.onNext(MaterialDao.queryMaterials(cursor))
                    emitter.onComplete()
                } catch (ex: Exception) {
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "loadAllMaterials catch ex = $ex")
                    }
                    emitter.onNext(arrayListOf())
                    emitter.onComplete()
                }
            }
        ).subscribeOn(Schedulers.io())
    }

    /**
     * A null guid makes the argument binding throw, which lands in the catch and yields an empty
     * list.
     */
    fun loadMaterial(guid: String?): Observable<ArrayList<Material>> {
        return Observable.create(
            ObservableOnSubscribe<ArrayList<Material>> { emitter ->
                try {
                    val databaseHelper =
                        AppComponents.accountManager().account.databaseHelper
                    val readableDatabase = databaseHelper.readableDatabase
                    // 查询指定GUID的Material
                    val cursor = readableDatabase.rawQuery(
                        "SELECT * FROM library_data WHERE `guid` = ?",
                        arrayOf(guid)
                    )
                    // Subscribers get a list, empty when no row has this guid or when the query
                    // failed.
                    val materialList = MaterialDao.queryMaterials(cursor)
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "loadMaterial materialList.size " + materialList.size)
                    }
                    emitter.onNext(materialList)
                    emitter.onComplete()
                } catch (ex: Exception) {
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "loadMaterial catch ex = $ex")
                    }
                    emitter.onNext(arrayListOf())
                    emitter.onComplete()
                }
            }
        ).subscribeOn(Schedulers.io())
    }

    /**
     * Each subscription creates LoadMaterialInfosTask with a new empty list. No scheduler or error
     * fallback is added, so errors reach the subscriber.
     */
    fun loadMaterialInfos(guid: String?): Observable<List<MaterialInfoBean>> {
        return Observable.create(
            LoadMaterialInfosTask(guid, arrayListOf())
        )
    }

    /**
     * Emits true only when the first row for material.materialId has sync_state equal to
     * SyncState.UN_SYNC.id, so true means the stored row is not yet synced. A missing row, a null
     * id or any error gives false.
     */
    fun getSyncState(material: Material): Observable<Boolean> {
        return Observable.create(
            ObservableOnSubscribe<Boolean> { emitter ->
                try {
                    var isSync = false
                    val readableDatabase =
                        AppComponents.accountManager().account.databaseHelper.readableDatabase
                    readableDatabase.rawQuery(
                        "SELECT * FROM library_data WHERE `guid` = ?",
                        arrayOf(material.materialId)
                    ).use {
                        if(it != null){
                            // Only the first matching row is read.
                            if(it.moveToFirst()){
                                isSync = it.getInt(
                                    it.getColumnIndexOrThrow(
                                        "sync_state"
                                    )
                                ) == SyncState.UN_SYNC.id
                            }
                        }
                    }

                    emitter.onNext(isSync)
                    emitter.onComplete()
                } catch (ex: Exception) {
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "getSyncState catch ex = $ex")
                    }
                    emitter.onNext(false)
                    emitter.onComplete()
                }
            }
        ).subscribeOn(Schedulers.io())
    }

    /**
     * Emits rows with dirty = 1, each tagged with an Operation. No subscribeOn is set, so the
     * query runs on the subscribing thread. onErrorReturnItem backs up the inner catch for errors
     * raised outside it.
     */
    fun loadDirtyMaterials(): Observable<List<Material>> {
        return Observable.create(
            ObservableOnSubscribe<List<Material>> { emitter ->
                try {
                    val databaseHelper =
                        AppComponents.accountManager().account.databaseHelper
                    val readableDatabase = databaseHelper.readableDatabase
                    val cursor = readableDatabase.rawQuery(
                        "SELECT * FROM library_data WHERE `dirty` = 1", null
                    )
                    val materialList = MaterialDao.queryMaterials(cursor)
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "sync-dirty materialList.size = ${materialList.size}")
                    }
                    // 根据 materialList 生成对应的 Operation
                    materialList.forEach { material ->
                        if (Logger.isLoggable(Log.INFO, null)) {
                            Logger.log(Log.INFO, null, null, "sync-dirty material = $material")
                        }
                        // syncTime at or below 0 with active gives CREATE, above 0 with active
                        // gives UPDATE, and above 0 while inactive gives DELETE. A dirty row with
                        // syncTime 0 and active false matches none, so it keeps whatever operation
                        // queryMaterials set.
                        if (material.syncTime <= 0L && material.active) {
                            material.operation = Operation.CREATE
                        } else if (material.syncTime > 0L && material.active) {
                            material.operation = Operation.UPDATE
                        } else if (material.syncTime > 0L && !material.active) {
                            material.operation = Operation.DELETE
                        }
                    }
                    emitter.onNext(materialList)
                    emitter.onComplete()
                } catch (ex: Exception) {
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "sync-dirty catch ex = $ex")
                    }
                    emitter.onNext(arrayListOf())
                    emitter.onComplete()
                }
            }
        ).onErrorReturnItem(arrayListOf())
    }

    /**
     * Emits the number of deleted rows: 0 when no guid matches, -1 on any exception. Runs on the
     * io scheduler.
     */
    fun deleteMaterial(material: Material): Observable<Int> {
        return Observable.create(
            ObservableOnSubscribe<Int> { emitter ->
                try {
                    val databaseHelper =
                        AppComponents.accountManager().account.databaseHelper
                    val writableDatabase = databaseHelper.writableDatabase

                    writableDatabase.beginTransaction()
                    val sql = "DELETE FROM library_data WHERE `guid` = ?"
                    val rowAffected = try {
                        val statement = writableDatabase.compileStatement(sql)
                        statement.use {
                            // With NULL bound, guid = NULL is never true in SQL, so a null
                            // materialId deletes nothing and emits 0.
                            if(material.materialId == null){
                                statement.bindNull(1)
                            } else {
                                statement.bindString(1, material.materialId)
                            }
                            // executeUpdateDelete returns the changed-row count, and use closes
                            // the compiled statement afterwards.
                            statement.executeUpdateDelete()
                        }
                    } catch (ex: Exception) {
                        // Ending without setTransactionSuccessful rolls the delete back before the
                        // error reaches the outer catch and becomes -1.
                        writableDatabase.endTransaction()
                        throw ex
                    }

                    writableDatabase.setTransactionSuccessful()
                    writableDatabase.endTransaction()

                    emitter.onNext(rowAffected)
                    emitter.onComplete()
                } catch (ex: Exception) {
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "deleteMaterial catch ex = $ex")
                    }
                    emitter.onNext(-1)
                    emitter.onComplete()
                }
            }
        ).subscribeOn(Schedulers.io())
    }

    /**
     * Both subscribeOn and observeOn use io, so CountMaterialTask runs and delivers its count on
     * io threads.
     */
    fun countMaterial(material: Material) : Observable<Int>{
        return Observable.create(
            CountMaterialTask(material)
        ).subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
    }

    /**
     * Updates material in place and returns nothing. localFilePath and hasLocalFile are only ever
     * set and never reset, so a stale true stays if the file later changes. A null material
     * returns at once.
     */
    @JvmStatic
    fun checkLocalFile(repository: MaterialRepository, material: Material?) {
        try {
            if (material == null) return
            val filePath: String = getMaterialFilePath(material)
            if (!TextUtils.isEmpty(filePath)) {
                val localFile = File(filePath)
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(
                        4, null, null,
                        "checkLocalFileExist localFile = " + localFile + ", exists = " + localFile.exists() + ", length = " + localFile.length() + ", resourceSize = " + material.resourceSize
                    )
                }
                // The file must be a regular file whose byte length equals resourceSize exactly.
                // Example: resourceSize 2048 with a 2047-byte file leaves both fields untouched,
                // and a directory fails isFile.
                if (localFile.isFile && localFile.exists() && localFile.length() == material.resourceSize) {
                    material.localFilePath = filePath
                    material.hasLocalFile = true
                }
            }
        } catch (ex: Exception) {
            // Errors, for example from getMaterialFilePath, are logged and swallowed, leaving the
            // material as it was.
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "checkLocalFileExist error")
            }
            Logger.logThrowable(Log.ERROR, null, ex, null)
        }
    }
}
