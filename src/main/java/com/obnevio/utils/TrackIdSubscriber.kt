/*
 * Queries the app store's content provider for this package's install-attribution data and emits
 * it as one RequestADsParams, then completes. A thrown query, a null cursor or too few columns
 * leaves the fields unset, and one item is still emitted in each of these cases. The cursor is
 * closed in finally whether or not the read succeeded.
 */
package com.obnevio.utils

import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.obnevio.home.bean.RequestADsParams
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import logging.Logger
import android.util.Log

internal class TrackIdSubscriber(private val context: Context) : ObservableOnSubscribe<RequestADsParams> {
    override fun subscribe(emitter: ObservableEmitter<RequestADsParams>) {
        val pkgName = context.packageName
        val requestADsParams = RequestADsParams()
        val trackIdUri = Uri.parse("content://com.huawei.appmarket.commondata/item/5")
        val contentResolver = context.contentResolver
        var cursor: Cursor? = null
        try {
            // The package name is passed only as a selection argument, with a null projection,
            // selection and sort order.
            cursor = contentResolver.query(trackIdUri, null, null, arrayOf(pkgName), null)
            if (cursor != null) {
                cursor.moveToFirst()
                // Columns 1 to 4 are read and column 0 is skipped, so at least five columns are
                // needed. Fewer columns only logs that the store is unsupported.
                if (cursor.columnCount > 4) {
                    requestADsParams.enter_ag_time = cursor.getString(1)
                    requestADsParams.install_finish_time = cursor.getString(2)
                    requestADsParams.start_download_time = cursor.getString(3)
                    requestADsParams.iad = cursor.getString(4)
                } else {
                    if (Logger.isLoggable(Log.ERROR, null)) {
                        Logger.log(Log.ERROR, null, null, "HuaWeiAttributionUtils appgallery not support")
                    }
                }
            }
        } catch (exception: Exception) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "HuaWeiAttributionUtils getTrackId e = " + exception.message)
            }
        } finally {
            cursor?.close()
        }
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "HuaWeiAttributionUtils getTrackId requestADsParams = $requestADsParams")
        }
        // Emits even when nothing was read, so AdsUploader then sends 0 for each missing time.
        emitter.onNext(requestADsParams)
        emitter.onComplete()
    }

}
