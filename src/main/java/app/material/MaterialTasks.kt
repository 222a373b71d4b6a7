package app.material

import android.database.sqlite.SQLiteDatabase
import com.evernote.util.AppComponents
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.MaterialInfoBean
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Function
import logging.Logger
import android.util.Log

// The reads and writes of MaterialRepository's observables on the account's library table.

private fun database(): SQLiteDatabase = AppComponents.accountManager().account.databaseHelper.writableDatabase

/** Whether the material's row is active: null when it has no row. */
private fun activeFlag(material: Material?): Boolean? =
    database().rawQuery("SELECT `active` FROM library_data WHERE `guid` = ?", arrayOf(material?.materialId)).use {
        if (it.moveToFirst()) it.getInt(0) == 1 else null
    }

private fun <T : Any> ObservableEmitter<T>.emit(value: T) {
    onNext(value)
    onComplete()
}

/** Whether the material still has its row. */
class CheckMaterialExistsTask(private val material: Material?) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) = emitter.emit(activeFlag(material) != null)
}

/** A failed check is logged and counts as a missing material. */
class MaterialErrorHandler(private val material: Material?) : Function<Throwable, Boolean> {
    override fun apply(error: Throwable): Boolean {
        Logger.log(Log.ERROR, null, error, "check of material ${material?.materialId} failed")
        return false
    }
}

/** Whether the material's row is active. */
class IsMaterialActiveTask(private val material: Material?) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) = emitter.emit(activeFlag(material) ?: false)
}

/** Whether the material is gone: no row, or an inactive one. */
class IsMaterialDeletedTask(private val material: Material?) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) = emitter.emit(activeFlag(material) != true)
}

/** The materials stored under the guid, as found items, added to [infos]. */
class LoadMaterialInfosTask(
    private val guid: String?,
    private val infos: ArrayList<MaterialInfoBean>
) : ObservableOnSubscribe<List<MaterialInfoBean>> {
    override fun subscribe(emitter: ObservableEmitter<List<MaterialInfoBean>>) {
        database().rawQuery("SELECT `guid`, `name` FROM library_data WHERE `guid` = ?", arrayOf(guid)).use {
            while (it.moveToNext()) {
                infos.add(MaterialInfoBean(it.getString(0), it.getString(1)))
            }
        }
        emitter.emit(infos)
    }
}

/** Writes the material's row as it now stands; emits the number of rows written. */
class CountMaterialTask(private val material: Material) : ObservableOnSubscribe<Int> {
    override fun subscribe(emitter: ObservableEmitter<Int>) = emitter.emit(MaterialDao.updateMaterial(database(), material))
}
